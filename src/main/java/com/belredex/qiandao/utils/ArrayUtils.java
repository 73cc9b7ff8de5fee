package com.belredex.qiandao.utils;

/**
 * Static helpers only; the private constructor below throws, so even a reflective instantiation
 * fails.
 */
public class ArrayUtils {
    private ArrayUtils() {
        throw new AssertionError();
    }

    /**
     * 数组是否为空.<br>
     *
     * @param sourceArray 源数组对象
     * @return <ul>
     *         <li>if sourceArray is null, return true</li>
     *         <li>if the length of sourceArray is 0, return true</li>
     *         <li>else return false</li>
     *         </ul>
     */
    public static <V> boolean isEmpty(V[] sourceArray) {
        return sourceArray == null || sourceArray.length == 0;
    }

    /**
     * 得到上一个对象.<br>
     *
     * @param sourceArray 源数组
     * @param target      目标对象
     * @param defaultValue 默认值
     * @param isLoop      是否循环滚动
     * @return <ul>
     *         <li>if sourceArray is null, return defaultValue</li>
     *         <li>if the length of sourceArray is 0, return defaultValue</li>
     *         <li>if target is not in the sourceArray, return defaultValue</li>
     *         <li>if target is the first element in the sourceArray, return the last element in the sourceArray if isLoop is true, or else return defaultValue</li>
     *         <li>else return the previous element</li>
     *         </ul>
     */
    public static <V> V getLast(V[] sourceArray, V target, V defaultValue, boolean isLoop) {
        if (isEmpty(sourceArray)) {
            return defaultValue;
        }

        int targetIndex = -1;
        // Linear scan that stops at the first index where ObjectUtils.isEquals matches; -1 means
        // no match.
        for (int i = 0; i < sourceArray.length; i++) {
            if (ObjectUtils.isEquals(target, sourceArray[i])) {
                targetIndex = i;
                break;
            }
        }

        int lastIndex = -1;
        if (targetIndex == -1) {
            return defaultValue;
        } else if (targetIndex == 0) {
            // Only index 0 can wrap, and it wraps to the final element.
            lastIndex = isLoop ? (sourceArray.length - 1) : targetIndex;
            return isLoop ? sourceArray[lastIndex] : defaultValue;
        } else {
            lastIndex = targetIndex - 1;
            return sourceArray[lastIndex];
        }
    }

    /**
     * 得到下一个对象.<br>
     *
     * @param sourceArray 源数组
     * @param target      目标对象
     * @param defaultValue 默认值
     * @param isLoop      是否循环滚动
     * @return <ul>
     *         <li>if sourceArray is null, return defaultValue</li>
     *         <li>if the length of sourceArray is 0, return defaultValue</li>
     *         <li>if target is not in the sourceArray, return defaultValue</li>
     *         <li>if target is the last element in the sourceArray, return the first element in the sourceArray if isLoop is true, or else return defaultValue</li>
     *         <li>else return the next element</li>
     *         </ul>
     */
    public static <V> V getNext(V[] sourceArray, V target, V defaultValue, boolean isLoop) {
        if (isEmpty(sourceArray)) {
            return defaultValue;
        }

        int targetIndex = -1;
        for (int i = 0; i < sourceArray.length; i++) {
            if (ObjectUtils.isEquals(target, sourceArray[i])) {
                targetIndex = i;
                break;
            }
        }

        int next = -1;
        if (targetIndex == -1) {
            return defaultValue;
        } else if (targetIndex == sourceArray.length - 1) {
            // Only the final index can wrap, and it wraps to index 0.
            next = isLoop ? 0 : targetIndex;
            return isLoop ? sourceArray[next] : defaultValue;
        } else {
            next = targetIndex + 1;
            return sourceArray[next];
        }
    }

    /**
     * Same as the four-argument form with null as the default, so a miss or an unlooped edge
     * returns null.
     */
    public static <V> V getLast(V[] sourceArray, V target, boolean isLoop) {
        return getLast(sourceArray, target, null, isLoop);
    }

    public static <V> V getNext(V[] sourceArray, V target, boolean isLoop) {
        return getNext(sourceArray, target, null, isLoop);
    }

    /**
     * Unlike the generic form, an empty array throws here instead of returning defaultValue, and a
     * null array fails on reading its length.
     */
    public static long getLast(long[] sourceArray, long target, long defaultValue, boolean isLoop) {
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        // Elements are boxed so the generic lookup can be reused; the result is unboxed on return.
        return getLast(ObjectUtils.transformLongArray(sourceArray), target, defaultValue, isLoop);
    }

    public static long getNext(long[] sourceArray, long target, long defaultValue, boolean isLoop) {
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformLongArray(sourceArray), target, defaultValue, isLoop);
    }

    public static int getLast(int[] sourceArray, int target, int defaultValue, boolean isLoop) {
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getLast(ObjectUtils.transformIntArray(sourceArray), target, defaultValue, isLoop);
    }

    public static int getNext(int[] sourceArray, int target, int defaultValue, boolean isLoop) {
        if (sourceArray.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }
        return getNext(ObjectUtils.transformIntArray(sourceArray), target, defaultValue, isLoop);
    }
}
