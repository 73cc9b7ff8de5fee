/*
 * Serializable permission that pairs a name with an integer value and is compared by value alone.
 */
package com.belredex.entry;

import java.io.Serializable;

public class UserPermission implements Serializable {
    private String PermissionName;
    private int PermissionValue;
    private String PermissionDescription;

    public UserPermission(String permissionName,int permissionValue){
        PermissionName = permissionName;
        PermissionValue = permissionValue;
    }

    /**
     * Equality ignores the name, so two permissions with value 3 are equal even if named
     * differently; hashCode returns the same value, so a hash set keeps only one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserPermission that = (UserPermission) o;

        return PermissionValue == that.PermissionValue;

    }

    @Override
    public int hashCode() {
        return PermissionValue;
    }
}
