/*
 * Null-aware equality and boxed copies of primitive arrays.
 */
package com.belredex.qiandao.utils;

public class ObjectUtils {

    public static boolean isEquals(Object actual, Object expected) {
        // Two nulls are equal; otherwise actual's equals decides, so an asymmetric equals can
        // answer differently when the arguments swap.
        return actual == expected || (actual == null ? expected == null : actual.equals(expected));
    }

    public static Long[] transformLongArray(long[] source) {
        // A null source throws NullPointerException; an empty source gives an empty array.
        Long[] dest = new Long[source.length];
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
        return dest;
    }

    public static Integer[] transformIntArray(int[] source) {
        Integer[] dest = new Integer[source.length];
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
        return dest;
    }
}
