/*
 * Describes one form field (its type code, names, sort key, options and flags) and treats two
 * fields as equal when they share a non-null FieldName, so sets and lookups match fields by name
 * alone. When FieldName is null, both equals and hashCode fall back to identity, which keeps the
 * two consistent.
 */
package com.belredex.entry;

import java.io.Serializable;

public class JoinField implements Serializable
{
    public int FieldType;
    public String FieldName;
    public String DisplayName;
    public long SortId;
    public String Options;
    public String ExtraObject;
    public boolean IsNeeded;
    /**
     * 1 有此数据也可以修改，用于表单更新
     * 0 只有为空才能修改，用于补充身份证或手机号
     */
    public boolean editabled;

    public boolean selected;

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (o == this)
        {
            return true;
        }

        JoinField joinField = (JoinField) o;
        String fieldname = joinField.FieldName;

        // Example: two instances with FieldName "Mobile" but different SortId or DisplayName are
        // equal and hash alike, so a HashSet keeps only one of them.
        if (FieldName != null && FieldName.equals(fieldname))
        {
            return true;
        }
        else
        {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode()
    {
        if (FieldName != null)
        {
            return FieldName.hashCode();
        }

        return super.hashCode();
    }

    @Override
    public String toString()
    {
        return "JoinField{" +
                "FieldType=" + FieldType +
                ", FieldName='" + FieldName + '\'' +
                ", DisplayName='" + DisplayName + '\'' +
                ", SortId=" + SortId +
                ", Options='" + Options + '\'' +
                ", ExtraObject='" + ExtraObject + '\'' +
                ", IsNeeded=" + IsNeeded +
                ", editabled=" + editabled +
                ", selected=" + selected +
                '}';
    }
}
