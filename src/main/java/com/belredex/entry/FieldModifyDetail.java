/*
 * Serializable record of one field change: key, old value, new value and a remark.
 */
package com.belredex.entry;

import java.io.Serializable;

public class FieldModifyDetail implements Serializable {
    public String Key;
    public String OldValue;
    public String Value;
    public String Remark;

    /**
     * Equal when the classes match and both Keys are equal or both null; OldValue, Value and
     * Remark are ignored, so a hashed set keeps one change per key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FieldModifyDetail that = (FieldModifyDetail) o;

        return !(Key != null ? !Key.equals(that.Key) : that.Key != null);

    }

    /**
     * Agrees with equals: a null Key hashes to 0.
     */
    @Override
    public int hashCode() {
        return Key != null ? Key.hashCode() : 0;
    }

    /**
     * Prints all four values, with null shown as null.
     */
    @Override
    public String toString() {
        return "FieldModifyDetail{" +
                "Key='" + Key + '\'' +
                ", OldValue='" + OldValue + '\'' +
                ", Value='" + Value + '\'' +
                ", Remark='" + Remark + '\'' +
                '}';
    }
}
