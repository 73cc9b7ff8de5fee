/*
 * Decides whether the current user holds a permission by building a UserPermission from the enum's
 * name() and value() and testing it with contains against lists kept on the MyApp instance. The
 * event-level list takes precedence over the global UserPermissions list, and access is granted
 * when neither list has entries.
 */
package com.belredex.qiandao.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.UserPermission;
import com.belredex.entry.UserPermissionEnum;
import com.belredex.qiandao.MyApp;

public class CheckPermissionUtils {
    public static boolean checkPermission(EventAdminRole role) {
        MyApp app = MyApp.getInstance();

        Log.d("123", "=checkPermission22----->>" + new Gson().toJson(app.EventUserPermissions));
        if (null != app.EventUserPermissions && !app.EventUserPermissions.isEmpty()) {
            UserPermission ep = new UserPermission(role.name(), role.value());
            // A non-empty event list decides alone, so a role missing there yields false even when
            // the global list holds it.
            if (app.EventUserPermissions.contains(ep)) {
                return true;
            }
            return false;
        } else if (null != app.UserPermissions && !app.UserPermissions.isEmpty()) {
            UserPermission ep = new UserPermission(role.name(), role.value());
            if (app.UserPermissions.contains(ep)) {
                return true;
            }
            return false;
        }
        // With both lists null or empty nothing restricts the caller, so the check passes.
        return true;
    }

    /**
     * 检测全局权限
     *
     * @param upe
     * @return true =有权限，false=无权限
     */
    public static boolean checkPermission(UserPermissionEnum upe) {
        MyApp app = MyApp.getInstance();

        Log.d("123", "=checkPermission---1111-->>" + new Gson().toJson(app.EventUserPermissions));

        Log.d("123", "=checkPermission---1111-->>" + new Gson().toJson(upe));
        // Same precedence as the role overload: event list first, then the global list, else true.
        if (null != app.EventUserPermissions && !app.EventUserPermissions.isEmpty()) {
            UserPermission ep = new UserPermission(upe.name(), upe.value());
            if (app.EventUserPermissions.contains(ep)) {
                return true;
            }

            return false;
        } else if (null != app.UserPermissions && !app.UserPermissions.isEmpty()) {
            UserPermission ep = new UserPermission(upe.name(), upe.value());
            if (app.UserPermissions.contains(ep)) {
                return true;
            }

            return false;
        }

        return true;
    }
}
