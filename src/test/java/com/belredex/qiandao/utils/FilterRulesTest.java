/*
 * Checks attendee visibility against four fixed attendees. SearchUserList and GetSpotStatusV2 turn
 * permission filters and spot conditions into SQL through FitUserSqlUtils, while eventUserFit
 * judges one EventUser in memory. Each test starts from attendees(), which rebuilds the user table
 * for three extension fields and clears the app's permission state. Tests then set app() fields
 * through permission() before querying. The spot test requires both paths to pick the same JoinIds
 * for every condition, so any change to one evaluator has to be matched in the other.
 */
package com.belredex.qiandao.utils;

import com.belredex.api.AppDbHelper;
import com.belredex.entry.EventUser;
import com.belredex.entry.FilterCondition;
import com.belredex.entry.FilterCondition.FilterCompareType;
import com.belredex.entry.FilterCondition.FilterLogicType;
import com.belredex.entry.FilterCondition.ValueType;
import com.belredex.entry.JoinField;
import com.belredex.entry.Spot;
import com.belredex.qiandao.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Who a user may see: data-permission filters and spot conditions, as SQL (FitUserSqlUtils) and as the in-memory rules. */
public class FilterRulesTest extends AppTest {
    private AppDbHelper db;
    /**
     * The four attendees in JoinId order 3101 to 3104; inMemoryCompareRules picks them by index.
     */
    private final List<EventUser> users = new ArrayList<>();

    @Before
    public void attendees() {
        db = app().Api.db;
        List<JoinField> fields = new ArrayList<>();
        for (String f : new String[]{"Ext_Age", "Ext_Date", "Ext_Vip"}) {
            JoinField jf = new JoinField();
            jf.FieldName = f;
            fields.add(jf);
        }
        // The table is recreated for the Ext_Age, Ext_Date and Ext_Vip fields before the users are
        // saved.
        db.resetInitEventUserV2Table(fields);
        // Data chosen for edge cases: a quote in 3102's company; a null company, a non-numeric age
        // and no date or VIP on 3103; a decimal age on 3104; VIP spelt True, false and TRUE;
        // owners 5001 and 5002.
        users.add(user(3101, "张伟", "zhangwei", "华东设计院", "30", "2026-01-10", "True", 5001));
        users.add(user(3102, "王芳", "wangfang", "O'Brien & Co", "45", "2026-03-05", "false", 5002));
        users.add(user(3103, "李娜", "lina", null, "abc", null, null, 5001));
        users.add(user(3104, "刘洋", "liuyang", "设计之家", "12.5", "2025-12-31", "TRUE", 5002));
        db.saveUserList2EventUserV2(users, null);
        // -1 and null clear any data permission left by an earlier test.
        app().EventDataPermissionType = -1;
        app().UserEventDataFilters = null;
    }

    private static EventUser user(long joinId, String name, String py, String company, String age, String date, String vip, long owner) {
        EventUser u = new EventUser();
        u.JoinId = joinId;
        u.EventId = 1001;
        u.uuid = "u-" + joinId;
        u.RealName = name;
        u.FullPY = py;
        u.Mobile = "1380000" + joinId;
        u.Email = py + "@mail.example";
        u.Company = company;
        u.Status = 1;
        u.UserId = owner;
        u.ExtraFields.put("Ext_Age", age);
        // A null date or VIP leaves the key out of ExtraFields, unlike age, which is always put.
        if (date != null) u.ExtraFields.put("Ext_Date", date);
        if (vip != null) u.ExtraFields.put("Ext_Vip", vip);
        return u;
    }

    private static FilterCondition cond(String key, int compare, int valueType, Object value) {
        FilterCondition c = new FilterCondition();
        c.KeyName = key;
        c.CompareType = compare;
        c.ValueType = valueType;
        c.Value = value;
        // Only keys starting with Ext_ are flagged as extension fields; a null key gives false.
        c.IsExtendField = key != null && key.startsWith("Ext_");
        return c;
    }

    private static FilterCondition sub(FilterCondition c, int logic) {
        c.LogicType = logic;
        return c;
    }

    /**
     * Replaces the sub-condition list with a fresh mutable list.
     */
    private static FilterCondition with(FilterCondition c, FilterCondition... subs) {
        c.SubFilterConditions = new ArrayList<>(Arrays.asList(subs));
        return c;
    }

    private Set<Long> visible(String keyword, Spot spot) {
        Set<Long> ids = new TreeSet<>();
        com.belredex.entry.UserListResult r = db.SearchUserList(1001, -1, keyword, 1, 30, spot, "", false);
        for (EventUser u : r.data) ids.add(u.JoinId);
        // The total must equal the number of distinct ids returned, so the count and list queries
        // apply the same filter; duplicates would also fail, since the TreeSet collapses them.
        assertEquals(ids.size(), r.total);
        return ids;
    }

    private static Set<Long> ids(long... joinIds) {
        Set<Long> s = new TreeSet<>();
        for (long id : joinIds) s.add(id);
        return s;
    }

    /**
     * A spot carrying c as its Condition, with the id 2004 that GetSpotStatusV2 is given below.
     */
    private static Spot conditionSpot(FilterCondition c) {
        Spot s = new Spot();
        s.SpotId = 2004;
        s.SpotType = 3;
        s.UsersType = 2;
        s.Condition = c;
        return s;
    }

    private void permission(int type, FilterCondition... filters) {
        app().EventDataPermissionType = type;
        // Replaces earlier filters; called with no filters, it leaves an empty list rather than
        // null.
        app().UserEventDataFilters = new ArrayList<>(Arrays.asList(filters));
    }

    @Test
    public void dataPermissionLimitsTheListAndItsCount() {
        assertEquals(ids(3101, 3102, 3103, 3104), visible(null, null));
        // Like 设计 matches 3101 (华东设计院) and 3104 (设计之家); 3102's company lacks it and 3103 has none.
        permission(2, cond("Company", FilterCompareType.FilterCompareTypeLike, ValueType.Text, "设计"));
        assertEquals(ids(3101, 3104), visible(null, null));
        assertEquals(ids(3104), visible("liu", null));          // keyword arguments bind after the filter's
        // Adding age above 20 keeps 3101 (30) and drops 3104 (12.5).
        permission(2, cond("Company", FilterCompareType.FilterCompareTypeLike, ValueType.Text, "设计"),
                cond("Ext_Age", FilterCompareType.FilterCompareTypeGreater, ValueType.Number, "20"));
        assertEquals(ids(3101), visible(null, null));            // every filter must hold
        FilterCondition empty = cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, "nobody");
        empty.IsEmpty = true;
        permission(2, empty);
        assertEquals(ids(3101, 3102, 3103, 3104), visible(null, null));   // an empty filter lets everyone through
        permission(1);
        // Under type 1, 3102 and 3104 are the attendees whose UserId is 5002.
        app().UserId = 5002;
        assertEquals(ids(3102, 3104), visible(null, null));      // only the user's own attendees
    }

    @Test
    public void filterValuesAreBoundNotQuoted() {
        List<String> args = new ArrayList<>();
        // The StartWith SQL holds only placeholders; the value is bound twice, so args holds it
        // twice.
        String sql = FitUserSqlUtils.fitSingleSql(cond("Company", FilterCompareType.FilterCompareTypeStartWith, ValueType.Text, "O'B"), false, args);
        assertFalse(sql, sql.contains("O'B"));
        assertEquals(Arrays.asList("O'B", "O'B"), args);
        permission(2, cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, "O'Brien & Co"));
        assertEquals(ids(3102), visible(null, null));
        // A value shaped like SQL is compared literally and matches no company.
        permission(2, cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, "x' or '1'='1"));
        assertEquals(ids(), visible(null, null));
    }

    /** The SQL of a spot's condition picks the same attendees as the in-memory rule the sign-in path uses. */
    @Test
    public void spotConditionSqlAgreesWithTheInMemoryRule() {
        // Covers padded and empty text, unusual value-type pairings (TxtList, IntList, Number with
        // Like, the unknown type 99), numbers against the non-numeric and decimal ages, boolean
        // case variants, dates on and around 3101's, missing dates, and nested sub-conditions
        // joined by Or and And, including one with no key of its own.
        List<FilterCondition> conditions = new ArrayList<>(Arrays.asList(
                cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, " 华东设计院 "),
                cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, ""),
                cond("Company", FilterCompareType.FilterCompareTypeNotEqual, ValueType.Text, "华东设计院"),
                cond("Company", FilterCompareType.FilterCompareTypeLike, ValueType.TxtList, "设计"),
                cond("Company", FilterCompareType.FilterCompareTypeNotLike, ValueType.Text, "设计"),
                cond("Company", FilterCompareType.FilterCompareTypeStartWith, ValueType.Text, "华东"),
                cond("Company", FilterCompareType.FilterCompareTypeEndsWith, ValueType.IntList, "之家"),
                cond("Ext_Age", FilterCompareType.FilterCompareTypeGreater, ValueType.Number, "20"),
                cond("Ext_Age", FilterCompareType.FilterCompareTypeLessEqual, ValueType.Number, "30"),
                cond("Ext_Age", FilterCompareType.FilterCompareTypeEqual, ValueType.Number, "0"),
                cond("Ext_Age", FilterCompareType.FilterCompareTypeLike, ValueType.Number, "3"),
                cond("Ext_Vip", FilterCompareType.FilterCompareTypeEqual, ValueType.Bool, "true"),
                cond("Ext_Vip", FilterCompareType.FilterCompareTypeNotEqual, ValueType.Bool, "true"),
                cond("Ext_Date", FilterCompareType.FilterCompareTypeGreaterEqual, ValueType.Date, "2026-01-01"),
                cond("Ext_Date", FilterCompareType.FilterCompareTypeLess, ValueType.Date, "2026-02-01"),
                cond("Ext_Date", FilterCompareType.FilterCompareTypeEqual, ValueType.Date, "2026-01-10"),
                cond("Company", FilterCompareType.FilterCompareTypeEqual, 99, "华东设计院"),
                with(cond("Company", FilterCompareType.FilterCompareTypeLike, ValueType.Text, "设计"),
                        sub(cond("Ext_Age", FilterCompareType.FilterCompareTypeGreater, ValueType.Number, "40"), FilterLogicType.FilterLogicTypeOr),
                        sub(cond("Ext_Vip", FilterCompareType.FilterCompareTypeEqual, ValueType.Bool, "true"), FilterLogicType.FilterLogicTypeAnd)),
                with(cond(null, 0, 0, null),
                        sub(cond("Ext_Age", FilterCompareType.FilterCompareTypeLess, ValueType.Number, "20"), FilterLogicType.FilterLogicTypeOr),
                        sub(cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, "华东设计院"), FilterLogicType.FilterLogicTypeOr))));
        FilterCondition emptyRule = cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, "华东设计院");
        emptyRule.IsEmpty = true;                                  // a spot rule still applies an empty-flagged condition
        conditions.add(emptyRule);
        for (FilterCondition c : conditions) {
            Set<Long> rule = new TreeSet<>();
            for (EventUser u : users) if (db.eventUserFit(u, c)) rule.add(u.JoinId);
            Spot spot = conditionSpot(c);
            // The gson JSON of c is the failure message, naming the condition on which SQL and
            // rule disagree; the spot's ShouldSignInUserCount must agree as well.
            assertEquals(new com.google.gson.Gson().toJson(c), rule, visible(null, spot));
            assertEquals(rule.size(), db.GetSpotStatusV2(1001, 2004, 0, 0, spot).ShouldSignInUserCount);
        }
    }

    @Test
    public void inMemoryCompareRules() {
        EventUser u = users.get(2);                                 // 李娜: no company, age "abc", no date
        // 3103's null company equals a null value and differs from "x" but counts as equal to "";
        // Like "" fails on it while passing 3101's non-null company.
        assertTrue(db.eventUserFit(u, cond("Company", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, null)));
        assertTrue(db.eventUserFit(u, cond("Company", FilterCompareType.FilterCompareTypeNotEqual, ValueType.Text, "x")));
        assertFalse(db.eventUserFit(u, cond("Company", FilterCompareType.FilterCompareTypeNotEqual, ValueType.Text, "")));
        assertFalse(db.eventUserFit(u, cond("Company", FilterCompareType.FilterCompareTypeLike, ValueType.Text, "")));
        assertTrue(db.eventUserFit(users.get(0), cond("Company", FilterCompareType.FilterCompareTypeLike, ValueType.Text, "")));
        // The non-numeric age abc compares as 0.
        assertTrue(db.eventUserFit(u, cond("Ext_Age", FilterCompareType.FilterCompareTypeEqual, ValueType.Number, "0")));
        // A missing date ranks before 2000-01-01 for both comparisons.
        assertTrue(db.eventUserFit(u, cond("Ext_Date", FilterCompareType.FilterCompareTypeLessEqual, ValueType.Date, "2000-01-01")));
        assertFalse(db.eventUserFit(u, cond("Ext_Date", FilterCompareType.FilterCompareTypeGreater, ValueType.Date, "2000-01-01")));
        assertTrue(db.eventUserFit(users.get(0), cond("Ext_Age", FilterCompareType.FilterCompareTypeLess, ValueType.Text, "4")));   // text order
        // As a number, 30 is not below 4.
        assertFalse(db.eventUserFit(users.get(0), cond("Ext_Age", FilterCompareType.FilterCompareTypeLess, ValueType.Number, "4")));
        // The unknown value type 42 makes the rule fail here even though the name matches.
        assertFalse(db.eventUserFit(users.get(0), cond("RealName", FilterCompareType.FilterCompareTypeEqual, 42, "张伟")));
        // A null condition accepts anyone, a null user is rejected, and an unknown field reads as
        // empty, so Equal "" holds.
        assertTrue(db.eventUserFit(users.get(0), null));
        assertFalse(db.eventUserFit(null, cond("RealName", 0, ValueType.Text, "张伟")));
        assertTrue(db.eventUserFit(users.get(0), cond("NoSuchField", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, "")));
        // 3101 is not the named attendee, so the Equal fails despite IsEmpty.
        FilterCondition empty = cond("RealName", FilterCompareType.FilterCompareTypeEqual, ValueType.Text, "王芳");
        empty.IsEmpty = true;
        assertFalse(db.eventUserFit(users.get(0), empty));         // the spot rule ignores IsEmpty
    }
}
