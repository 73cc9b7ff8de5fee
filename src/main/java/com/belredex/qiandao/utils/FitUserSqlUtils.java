package com.belredex.qiandao.utils;

import com.belredex.entry.FilterCondition;
import com.belredex.entry.FilterCondition.FilterCompareType;
import com.belredex.entry.FilterCondition.ValueType;

import java.util.List;

/**
 * Turns filter conditions into a WHERE fragment over the attendee table alias "A", with the same
 * meaning as AppDbHelper.eventUserFit/eventDataUserFit. The callers append the fragment to SQL
 * whose arguments are already bound, so values are written as quoted SQL literals.
 */
public class FitUserSqlUtils {

    /**
     * All data-permission conditions, joined with AND; "" when there are none.
     */
    public static String fitUserListSql(List<FilterCondition> conditions) {
        if (conditions == null || conditions.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (FilterCondition c : conditions) {
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            sb.append(fitSingleSql(c, true));
        }
        return sb.toString();
    }

    /**
     * One condition with its sub-conditions. skipEmpty: an IsEmpty condition matches everyone (the
     * data-permission rule); the spot rule passes false.
     */
    public static String fitSingleSql(FilterCondition c, boolean skipEmpty) {
        if (c == null || (skipEmpty && c.IsEmpty)) {
            return " 1 = 1 ";
        }
        String own = c.KeyName == null || c.KeyName.length() == 0 ? "1 = 1"
                : compare("A.\"" + c.KeyName.replace("\"", "\"\"") + "\"", c.Value == null ? null : String.valueOf(c.Value), c.CompareType, c.ValueType);
        if (c.SubFilterConditions == null || c.SubFilterConditions.isEmpty()) {
            return " (" + own + ") ";
        }
        StringBuilder or = new StringBuilder();
        StringBuilder and = new StringBuilder();
        for (FilterCondition sub : c.SubFilterConditions) {
            if (sub.LogicType == FilterCondition.FilterLogicType.FilterLogicTypeOr) {
                or.append(or.length() > 0 ? " or " : "").append(fitSingleSql(sub, skipEmpty));
            } else if (sub.LogicType == FilterCondition.FilterLogicType.FilterLogicTypeAnd) {
                and.append(and.length() > 0 ? " and " : "").append(fitSingleSql(sub, skipEmpty));
            }
        }
        return " ((" + own + ") and ((" + (or.length() > 0 ? or : "0") + ") or (" + (and.length() > 0 ? and : "1") + "))) ";
    }

    private static String compare(String col, String value, int type, int valueType) {
        String v = quote(value == null ? "" : value);
        if (valueType == ValueType.Number) {
            double n;
            try {
                n = Double.parseDouble(value);
            } catch (Exception e) {
                n = 0;
            }
            String num = "ifnull(cast(" + col + " as real), 0)";
            if (type == FilterCompareType.FilterCompareTypeEqual) return num + " = " + n;
            if (type == FilterCompareType.FilterCompareTypeNotEqual) return num + " <> " + n;
            if (type == FilterCompareType.FilterCompareTypeGreater) return num + " > " + n;
            if (type == FilterCompareType.FilterCompareTypeGreaterEqual) return num + " >= " + n;
            if (type == FilterCompareType.FilterCompareTypeLess) return num + " < " + n;
            if (type == FilterCompareType.FilterCompareTypeLessEqual) return num + " <= " + n;
            return "0";
        }
        if (valueType == ValueType.Bool) {
            String b = "(lower(ifnull(" + col + ", '')) in ('true', '1'))";
            String want = "true".equalsIgnoreCase(value) ? "1" : "0";
            if (type == FilterCompareType.FilterCompareTypeEqual) return b + " = " + want;
            if (type == FilterCompareType.FilterCompareTypeNotEqual) return b + " <> " + want;
            return "0";
        }
        if (valueType == ValueType.Date) {
            if (type == FilterCompareType.FilterCompareTypeGreater || type == FilterCompareType.FilterCompareTypeGreaterEqual)
                return col + " is not null and " + col + " >= " + v;
            if (type == FilterCompareType.FilterCompareTypeLess || type == FilterCompareType.FilterCompareTypeLessEqual)
                return col + " is null or " + col + " <= " + v;
            return "0";
        }
        if (valueType != ValueType.Text && valueType != ValueType.TxtList
                && valueType != ValueType.IntList && valueType != ValueType.EmptyDate) {
            return "0";
        }
        String trimmed = quote(value == null ? "" : value.trim());
        if (type == FilterCompareType.FilterCompareTypeEqual) return "trim(ifnull(" + col + ", '')) = " + trimmed;
        if (type == FilterCompareType.FilterCompareTypeNotEqual)
            return value == null || value.length() == 0 ? col + " is not null and trim(" + col + ") <> ''" : "trim(ifnull(" + col + ", '')) <> " + trimmed;
        if (type == FilterCompareType.FilterCompareTypeGreater) return col + " > " + v;
        if (type == FilterCompareType.FilterCompareTypeGreaterEqual) return col + " >= " + v;
        if (type == FilterCompareType.FilterCompareTypeLess) return col + " < " + v;
        if (type == FilterCompareType.FilterCompareTypeLessEqual) return col + " <= " + v;
        if (type == FilterCompareType.FilterCompareTypeLike) return col + " is not null and instr(" + col + ", " + v + ") > 0";
        if (type == FilterCompareType.FilterCompareTypeNotLike) return col + " is null or instr(" + col + ", " + v + ") = 0";
        if (type == FilterCompareType.FilterCompareTypeStartWith) return "substr(" + col + ", 1, length(" + v + ")) = " + v;
        if (type == FilterCompareType.FilterCompareTypeEndsWith)
            return "length(" + v + ") = 0 or substr(" + col + ", -length(" + v + ")) = " + v;
        return "0";
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "''") + "'";
    }
}
