/*
 * Builds SQL WHERE text from a tree of filter conditions: fitUserListSql ANDs the top-level
 * conditions, fitSingleSql renders one node and recurses into its children, compare turns one
 * key/value test into an expression, and bind appends arguments. The caller owns args and must run
 * the fragment with exactly that list, since "?" marks match by position. Column names are quoted
 * into the text; filter values reach the SQL only as arguments.
 */
package com.belredex.qiandao.utils;

import com.belredex.entry.FilterCondition;
import com.belredex.entry.FilterCondition.FilterCompareType;
import com.belredex.entry.FilterCondition.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns filter conditions into a WHERE fragment over the attendee table alias "A", with the same
 * meaning as AppDbHelper.eventUserFit/eventDataUserFit. Values become "?" placeholders; their
 * arguments are added to args in the order they appear in the fragment.
 */
public class FitUserSqlUtils {

    /**
     * All data-permission conditions, joined with AND; "" when there are none.
     */
    public static String fitUserListSql(List<FilterCondition> conditions, List<String> args) {
        // No conditions means no restriction, returned as an empty string.
        if (conditions == null || conditions.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (FilterCondition c : conditions) {
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            // Each fragment carries its own parentheses, so plain AND joining keeps precedence.
            sb.append(fitSingleSql(c, true, args));
        }
        return sb.toString();
    }

    /**
     * One condition with its sub-conditions. skipEmpty: an IsEmpty condition matches everyone (the
     * data-permission rule); the spot rule passes false.
     */
    public static String fitSingleSql(FilterCondition c, boolean skipEmpty, List<String> args) {
        // A null node or a skipped empty node renders as always true with no arguments, and its
        // sub-conditions are dropped with it.
        if (c == null || (skipEmpty && c.IsEmpty)) {
            return " 1 = 1 ";
        }
        // Double quotes inside the key are doubled so the name stays one quoted identifier; a
        // missing key makes the node's own test always true.
        String own = c.KeyName == null || c.KeyName.length() == 0 ? "1 = 1"
                : compare("A.\"" + c.KeyName.replace("\"", "\"\"") + "\"", c.Value == null ? null : String.valueOf(c.Value), c.CompareType, c.ValueType, args);
        if (c.SubFilterConditions == null || c.SubFilterConditions.isEmpty()) {
            return " (" + own + ") ";
        }
        StringBuilder or = new StringBuilder();
        StringBuilder and = new StringBuilder();
        // Separate argument lists are kept because the OR group is written before the AND group
        // whatever order the children came in.
        List<String> orArgs = new ArrayList<>(), andArgs = new ArrayList<>();
        for (FilterCondition sub : c.SubFilterConditions) {
            // Children with any other LogicType are left out.
            if (sub.LogicType == FilterCondition.FilterLogicType.FilterLogicTypeOr) {
                or.append(or.length() > 0 ? " or " : "").append(fitSingleSql(sub, skipEmpty, orArgs));
            } else if (sub.LogicType == FilterCondition.FilterLogicType.FilterLogicTypeAnd) {
                and.append(and.length() > 0 ? " and " : "").append(fitSingleSql(sub, skipEmpty, andArgs));
            }
        }
        // OR arguments first, then AND arguments, matching their order in the returned text.
        args.addAll(orArgs);
        args.addAll(andArgs);
        // Own test AND (OR group OR AND group); an empty OR group is written as 0 and an empty AND
        // group as 1.
        return " ((" + own + ") and ((" + (or.length() > 0 ? or : "0") + ") or (" + (and.length() > 0 ? and : "1") + "))) ";
    }

    /**
     * Any unsupported compare or value type yields "0", so that condition matches no row instead
     * of breaking the query.
     */
    private static String compare(String col, String value, int type, int valueType, List<String> args) {
        String v = value == null ? "" : value;
        if (valueType == ValueType.Number) {
            double n;
            try {
                // A value that isn't a number, null included, counts as 0; e.g. "abc" binds "0.0".
                n = Double.parseDouble(value);
            } catch (Exception e) {
                n = 0;
            }
            // Null columns count as 0 via ifnull, and both sides are cast to real, so "10" and
            // "10.0" compare equal.
            String num = "ifnull(cast(" + col + " as real), 0)", ns = String.valueOf(n);
            if (type == FilterCompareType.FilterCompareTypeEqual) return bind(args, num + " = cast(? as real)", ns);
            if (type == FilterCompareType.FilterCompareTypeNotEqual) return bind(args, num + " <> cast(? as real)", ns);
            if (type == FilterCompareType.FilterCompareTypeGreater) return bind(args, num + " > cast(? as real)", ns);
            if (type == FilterCompareType.FilterCompareTypeGreaterEqual) return bind(args, num + " >= cast(? as real)", ns);
            if (type == FilterCompareType.FilterCompareTypeLess) return bind(args, num + " < cast(? as real)", ns);
            if (type == FilterCompareType.FilterCompareTypeLessEqual) return bind(args, num + " <= cast(? as real)", ns);
            return "0";
        }
        if (valueType == ValueType.Bool) {
            // Only "true" or "1" in any letter case count as true; the wanted side is inlined as 1
            // or 0, never bound.
            String b = "(lower(ifnull(" + col + ", '')) in ('true', '1'))";
            String want = "true".equalsIgnoreCase(value) ? "1" : "0";
            if (type == FilterCompareType.FilterCompareTypeEqual) return b + " = " + want;
            if (type == FilterCompareType.FilterCompareTypeNotEqual) return b + " <> " + want;
            return "0";
        }
        if (valueType == ValueType.Date) {
            // Greater and greater-or-equal both use >=, and below less and less-or-equal both use
            // <=, comparing stored text; a null date fails the lower bound but passes the upper.
            if (type == FilterCompareType.FilterCompareTypeGreater || type == FilterCompareType.FilterCompareTypeGreaterEqual)
                return bind(args, col + " is not null and " + col + " >= ?", v);
            if (type == FilterCompareType.FilterCompareTypeLess || type == FilterCompareType.FilterCompareTypeLessEqual)
                return bind(args, col + " is null or " + col + " <= ?", v);
            return "0";
        }
        if (valueType != ValueType.Text && valueType != ValueType.TxtList
                && valueType != ValueType.IntList && valueType != ValueType.EmptyDate) {
            return "0";
        }
        // Equality ignores surrounding spaces on both sides and treats a null column as empty.
        if (type == FilterCompareType.FilterCompareTypeEqual) return bind(args, "trim(ifnull(" + col + ", '')) = ?", v.trim());
        // Not-equal to an empty value means the column has non-blank content, and then no argument
        // is bound.
        if (type == FilterCompareType.FilterCompareTypeNotEqual)
            return v.length() == 0 ? col + " is not null and trim(" + col + ") <> ''" : bind(args, "trim(ifnull(" + col + ", '')) <> ?", v.trim());
        if (type == FilterCompareType.FilterCompareTypeGreater) return bind(args, col + " > ?", v);
        if (type == FilterCompareType.FilterCompareTypeGreaterEqual) return bind(args, col + " >= ?", v);
        if (type == FilterCompareType.FilterCompareTypeLess) return bind(args, col + " < ?", v);
        if (type == FilterCompareType.FilterCompareTypeLessEqual) return bind(args, col + " <= ?", v);
        // instr gives a plain substring test, so % and _ in the value are not wildcards as with
        // LIKE.
        if (type == FilterCompareType.FilterCompareTypeLike) return bind(args, col + " is not null and instr(" + col + ", ?) > 0", v);
        if (type == FilterCompareType.FilterCompareTypeNotLike) return bind(args, col + " is null or instr(" + col + ", ?) = 0", v);
        // The value is bound twice here and three times for ends-with, once per "?" mark.
        if (type == FilterCompareType.FilterCompareTypeStartWith) return bind(args, "substr(" + col + ", 1, length(?)) = ?", v, v);
        // An empty value matches every row; otherwise the last length(value) characters are
        // compared.
        if (type == FilterCompareType.FilterCompareTypeEndsWith)
            return bind(args, "length(?) = 0 or substr(" + col + ", -length(?)) = ?", v, v, v);
        return "0";
    }

    /**
     * Appends the values in the same order as their "?" marks appear in sql.
     */
    private static String bind(List<String> args, String sql, String... values) {
        Collections.addAll(args, values);
        return sql;
    }
}
