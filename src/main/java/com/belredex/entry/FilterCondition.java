/*
 * Serializable filter clause: a key name, a Value to compare against, and int fields for
 * comparison, value type and logic, plus flags for extended fields and emptiness. Nested classes
 * define code sets named for comparison, logic and value types, and SubFilterConditions lets a
 * clause contain further clauses, forming a tree.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterCondition implements Serializable {
    public String KeyName;
    public int CompareType;
    public int ValueType;
    /**
     * Declared as Object, so any kind of value can be stored; readers must check its type before
     * casting.
     */
    public Object Value;
    public int LogicType;
    public boolean IsExtendField;
    public boolean IsEmpty;
    /**
     * Child clauses of the same type, so a condition can nest to any depth; may be null when there
     * are none.
     */
    public ArrayList<FilterCondition> SubFilterConditions;

    public static final class FilterLogicType {
        public static int FilterLogicTypeAnd = 1;//逻辑与
        public static int FilterLogicTypeOr = 2;//逻辑或
    }

    /**
     * 比较方法
     */

    public static final class FilterCompareType {
        public static int FilterCompareTypeEqual = 0;//等于
        public static int FilterCompareTypeNotEqual = 1;// 不等于
        public static int FilterCompareTypeGreater = 2;//	大于
        public static int FilterCompareTypeGreaterEqual = 3;//	大于等于
        public static int FilterCompareTypeLess = 4;//	小于
        public static int FilterCompareTypeLessEqual = 5;//	小于等于
        public static int FilterCompareTypeLike = 6;//	包含
        public static int FilterCompareTypeNotLike = 7;//	不包含
        public static int FilterCompareTypeStartWith = 8;//	以...开始
        public static int FilterCompareTypeEndsWith = 9;//	以...结束
    }

    /**
     * 定义比较值的类型
     */

    public static final class ValueType {
        /**
         * Seven codes numbered 0 to 6; the code named EmptyDate is 0, the same as an unset int
         * field.
         */
        public static int EmptyDate = 0;
        public static int Text = 1;
        public static int Number = 2;
        public static int Date = 3;
        public static int Bool = 4;
        public static int TxtList = 5;
        public static int IntList = 6;
    }
}
