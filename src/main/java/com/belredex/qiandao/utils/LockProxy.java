/*
 * Keeps a process-wide map from a controlled key (a user uuid) to the token that first claimed it,
 * so that one controller at a time owns each key. Callers claim keys with checkControl or
 * checkControlBatch, and later free them with remove or clear. Every method synchronizes on the
 * single instance returned by getInstance.
 */
package com.belredex.qiandao.utils;

import android.text.TextUtils;

import com.belredex.entry.EventUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockProxy {

    /**
     * Maps each controlled id to its owning token; the map is static, so every LockProxy instance
     * shares it.
     */
    private static Map<String, String> LockPoolMap = new HashMap<>();
    
    private LockProxy() {
        
    }
    
    private static class LazyHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialization runs it once.
         */
        private static final LockProxy INSTANCE = new LockProxy();
    }
    
    public static final LockProxy getInstance() {
        return LazyHolder.INSTANCE;
    }
    
    /**
     * 检测控制
     * @param control
     * @param control2
     * @return 第一次控制或控制者相同时返回true,其他为false
     */
    public synchronized boolean checkControl(String control, String control2) {
        // Example: checkControl("a","t1") claims "a" and returns true; a later
        // checkControl("a","t2") returns false until "a" is removed.
        if (LockPoolMap.containsKey(control)) {
            if (LockPoolMap.get(control).equals(control2)) {
                return true;
            } else {
                return false;
            }
        } else {
            LockPoolMap.put(control, control2);
            return true;
        }
    }
    
    /**
     * 检测批量控制
     * @param userlists
     * @param token
     * @return 第一次控制或控制者相同时返回true ,其他返回false;
     */
    public synchronized boolean checkControlBatch(List<EventUser> userlists, String token) {
        boolean isFirstControl = true;
        List<String> tempList = new ArrayList<>();
        for (EventUser user : userlists) {
            if (!LockPoolMap.containsKey(user.uuid)) {
                // Null or empty uuids are never claimed, so they neither block the batch nor get
                // stored.
                if (!TextUtils.isEmpty(user.uuid)) {
                    tempList.add(user.uuid);
                    LockPoolMap.put(user.uuid, token);
                }
            } else {
                String tokenUuid = LockPoolMap.get(user.uuid);
                /**
                 * token 为空说明已经被删除或者不在控制列表里
                 */
                if (tokenUuid == null) {
                    isFirstControl = true;
                }else if (!tokenUuid.equals(token)) {
                    isFirstControl = false;
                    // Users after the conflicting one are not visited.
                    break;
                }
            }
        }

        if (isFirstControl) {
            return true;
        } else {
            /*
             * 删除之前放入的控制编号
             */
            for (String string : tempList) {
                // Rollback frees only the keys claimed during this call, so keys this token held
                // before stay held.
                LockPoolMap.remove(string);
            }

            return false;
        }
    }
    
    /**
     * 移除蒙版
     * @param userlist
     */
    public synchronized void remove(List<EventUser> userlist){
        for (EventUser user : userlist) {
            LockPoolMap.remove(user.uuid);
        }
        
    }
    
    public synchronized void remove(String uuid){
            LockPoolMap.remove(uuid);
    }
    
    /**
     * 清空控制池
     */
    public synchronized void clear(){
            LockPoolMap.clear();
    }
}
