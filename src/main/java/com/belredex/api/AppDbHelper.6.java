package com.belredex.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.Event;
import com.belredex.entry.EventDetails;
import com.belredex.entry.EventUser;
import com.belredex.entry.FilterCondition;
import com.belredex.entry.HYJoinContact;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.Spot;
import com.belredex.qiandao.MyApp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the local event, spot, contact and attendee tables through the shared
 * sDBHelper, converting JSON text columns to and from object fields.
 */
public class AppDbHelper {
    public static String _EventUserTableV2 = "eventuser_v2";
    private Gson gson;

    public List<String> eventExtraFields;

    private static DBHelper sDBHelper;

    private static String _EventReleaseTable = "EventReleaseTable";


    /**
     * Only the first element of the list is written; any further users are ignored. Returns 0 for
     * a null or empty list, otherwise the result of the update matched on uuid.
     */
    public long UpdateUserListV2(List<EventUser> userList) {

        if (userList == null || userList.size() < 1) {
            return 0;
        }

        if (userList.size() > 0) {
            ContentValues cvUsers = new ContentValues();
            EventUser user = userList.get(0);

            // Trimming changes the caller's EventUser in place, so the trimmed values are kept
            // after this call returns.
            if (user.RealName != null) {
                user.RealName = user.RealName.trim();
            }
            if (user.Email != null) {
                user.Email = user.Email.trim();
            }
            if (user.SignInCode != null) {
                user.SignInCode = user.SignInCode.trim();
            }
            if (user.Company != null) {
                user.Company = user.Company.trim();
            }

            if (user.Mobile != null) {
                user.Mobile = user.Mobile.trim();
            }
            cvUsers.put("EventId", user.EventId);
            cvUsers.put("JoinCateId", user.JoinCateId);
            cvUsers.put("JoinId", user.JoinId);
            cvUsers.put("FullPY", user.FullPY);
            cvUsers.put("AddTime", user.AddTime);

            cvUsers.put("RealName", user.RealName);

            cvUsers.put("EventUserJoinImage", user.EventUserJoinImage);
            cvUsers.put("SignImagePath", user.SignImagePath);


            cvUsers.put("Email", user.Email);

            cvUsers.put("CardImagePath", user.CardImagePath);
            cvUsers.put("Company", user.Company);

            cvUsers.put("Mobile", user.Mobile);
            cvUsers.put("Status", user.Status);
            cvUsers.put("PrintCount", user.PrintCount);
            cvUsers.put("LastPrintTime", user.LastPrintTime);


            cvUsers.put("PrintBG", user.PrintBG);
            cvUsers.put("TicketId", user.TicketId);
            // Booleans are stored as 1/0 integers, so readers must compare against 1 rather than
            // expect a boolean column.
            cvUsers.put("IsPaid", user.IsPaid ? 1 : 0);
            cvUsers.put("IsSignIn", user.IsSignIn ? 1 : 0);
            cvUsers.put("SignInCode", user.SignInCode);

            cvUsers.put("IdCardNo", user.IdCardNo);
            cvUsers.put("TrackingCode", user.TrackingCode);

            cvUsers.put("SignInTime", user.SignInTime);


            cvUsers.put("UpdateTime", user.UpdateTime);
            cvUsers.put("PayTime", user.PayTime);
            cvUsers.put("__v", user.__v);


            cvUsers.put("FromSite", user.FromSite);

            cvUsers.put("NeedUpLoad", user.NeedUpLoad ? 1 : 0);

            cvUsers.put("ScanCounting", user.ScanCounting);

            cvUsers.put("LastCheckedTime", user.LastCheckedTime);
            cvUsers.put("LastScanId", user.LastScanId);

            cvUsers.put("PosStatusEx", user.PosStatusEx);
            cvUsers.put("DepartmentEx", user.DepartmentEx);

            cvUsers.put("SendSMSTimes", user.SendSMSTimes);
            cvUsers.put("CreateTime", user.CreateTime);
            cvUsers.put("WeiXin", user.WeiXin);

            cvUsers.put("ChangedColumns", user.ChangedColumns);


            // Extra field keys become column names directly, so only keys listed in
            // eventExtraFields are copied and unknown keys never reach the update.
            // eventExtraFields must be set before any user with extra fields is passed in.
            if (user.ExtraFields != null && !user.ExtraFields.isEmpty()) {
                for (Map.Entry<String, String> entry : user.ExtraFields.entrySet()) {
                    if (eventExtraFields.contains(entry.getKey())) {

                        cvUsers.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            Log.v(BaseConfig.LogKey, "更新用户" + user.RealName);

            long res = sDBHelper.update(_EventUserTableV2, cvUsers, " uuid=?", new String[]{user.uuid});

            return res;

        }

        return 0;
    }




    /**
     * Returns only the first row with this SpotId, or null when none exists. The JSON columns are
     * decoded for every row found.
     */
    public Spot GetSpotBySpotId(long spotId) {
        String sql = "select * from " + _SpotTable + " where SpotId=?";
        Log.v(BaseConfig.LogKey, sql);
        List<Spot> spots = (List<Spot>) sDBHelper.query(sql, new String[]{String.valueOf(spotId)}, Spot.class);

        Log.v(BaseConfig.LogKey, String.format("提取编号为%d的签到点数据接结果:%d", spotId, ((spots == null) ? 0 : spots.size())));

        if (spots != null && spots.size() >= 1) {

            for (Spot spot : spots) {


                // UsersList2 and Condition2 hold JSON text. A null column leaves the decoded field
                // null, which isMatchFilter treats as an empty user list.
                spot.UsersList = gson.fromJson(spot.UsersList2, new TypeToken<long[]>() {
                }.getType());
                spot.Condition = gson.fromJson(spot.Condition2, new TypeToken<FilterCondition>() {
                }.getType());
            }

            return spots.get(0);

        }
        return null;
    }

    public Event GetEventByEventId(long eventId) {
        String sql = "select * from " + _EventTable + " where EventId=? limit 1";

        List<Event> events = (List<Event>) sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, Event.class);
        Log.v(BaseConfig.LogKey, String.format("提取编号为%d的会议点数据接结果:%d", eventId, ((events == null) ? 0 : events.size())));

        if (events != null && events.size() >= 1) {

            for (Event event : events) {


                event.Fields = gson.fromJson(event.Fields2, new TypeToken<List<JoinField>>() {
                }.getType());
                event.JoinCates = gson.fromJson(event.JoinCates2, new TypeToken<List<JoinCate>>() {
                }.getType());


            }

            return events.get(0);

        }
        return null;
    }

    /**
     * A negative spotType drops both the type filter and the spotIds restriction. Otherwise
     * spotIds is a comma list such as "3, ,5", which becomes two bound ids, "3" and "5", behind
     * "?,?".
     */
    public List<Spot> QuerySpotList(long eventId, int spotType, String keyword, String spotIds) {

        String sql = "";
        List<Spot> spotList;
        if (spotType >= 0) {
            // Bind order must follow placeholder order: event id, spot type, optional title
            // pattern, then each spot id. The ids are appended after the keyword to match the SQL
            // text built below.
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(eventId));
            args.add(spotType + "");
            if (!TextUtils.isEmpty(keyword)) {
                // The keyword is wrapped in % for a substring match. A % or _ typed by the user
                // also acts as a wildcard.
                args.add("%" + keyword + "%");
            }
            List<String> spotIdList = TextUtils.isEmpty(spotIds) ? new ArrayList<String>() : splitIds(spotIds);
            String spotIdPlaceholders = placeholders(spotIdList.size());
            if (TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(spotIds)) {//存在限制点

                    sql = "select * from " + _SpotTable + " where EventId=?  and SpotType = ? and SpotId IN (" + spotIdPlaceholders + ")  order By SignInTimeMillisecond DESC ";
                } else {
                    sql = "select * from " + _SpotTable + " where EventId=?  and SpotType = ?  order By SignInTimeMillisecond DESC ";
                }


            } else {
                if (!TextUtils.isEmpty(spotIds)) {//存在限制点

                    sql = "select * from " + _SpotTable + " where EventId=?  and SpotType = ?  and Title like ? and SpotId IN (" + spotIdPlaceholders + ") order By SignInTimeMillisecond DESC ";
                } else {
                    sql = "select * from " + _SpotTable + " where EventId=?  and SpotType = ?  and Title like ? order By SignInTimeMillisecond DESC ";
                }

            }
            if (!TextUtils.isEmpty(spotIds)) {
                args.addAll(spotIdList);
            }
            spotList = (List<Spot>) sDBHelper.query(sql, args.toArray(new String[0]), Spot.class);
        } else {

            if (TextUtils.isEmpty(keyword)) {

                sql = "select * from " + _SpotTable + " where EventId=?    order By SignInTimeMillisecond DESC ";
                spotList = (List<Spot>) sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, Spot.class);
            } else {

                sql = "select * from " + _SpotTable + " where EventId=?  and Title like ? order By SignInTimeMillisecond DESC ";
                spotList = (List<Spot>) sDBHelper.query(sql, new String[]{String.valueOf(eventId), "%" + keyword + "%"}, Spot.class);
            }
        }
        if (spotList != null && spotList.size() > 0) {

            for (Spot spot : spotList) {


                spot.UsersList = gson.fromJson(spot.UsersList2, new TypeToken<long[]>() {
                }.getType());
                spot.Condition = gson.fromJson(spot.Condition2, new TypeToken<FilterCondition>() {
                }.getType());
            }


            return spotList;

        } else {

            return spotList;
        }


    }

    /**
     * Empty pieces from doubled or trailing commas are dropped, so ",7,,8," yields ["7","8"].
     */
    private static List<String> splitIds(String ids) {
        List<String> result = new ArrayList<>();
        for (String id : ids.split(",")) {
            String value = id.trim();
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Builds count comma-separated markers, for example 3 -> "?,?,?" and 0 -> "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Pages start at 1. The offset is (page - 1) * size, so page 3 with size 20 skips 40 rows and
     * returns rows 41 to 60.
     */
    public List<Event> QueryEventList(int currentPage, int pageSize) {
        int itemStart = (currentPage - 1) * pageSize;
        Log.e("log", "currentPage = " + currentPage + " " + itemStart + "  " + currentPage * pageSize);
        Log.v(BaseConfig.LogKey, "读取会议数据");
        String sql = "select * from " + _EventTable + " order By EventId desc limit ?,?";
        List<Event> eventList = (List<Event>) sDBHelper.query(sql, new String[]{String.valueOf(itemStart), String.valueOf(pageSize)}, Event.class, true);
        System.gc();

        return eventList;
    }

    public List<Event> QueryEventList() {

        String sql = "select * from " + _EventTable + " order By EventId desc";
        List<Event> eventList = (List<Event>) sDBHelper.query(sql,null, Event.class, true);
        System.gc();

        return eventList;
    }

    public List<Event> QueryEventListExpired(int currentPage, int pageSize) {


        Log.v(BaseConfig.LogKey, "读取会已过期的会议数据");
        long _dt = System.currentTimeMillis();
        // An event counts as expired once its DateToMillisecond is earlier than the current time.
        // The number is put into the SQL text, while the paging values are bound.
        String sql = "select * from " + _EventTable + " where DateToMillisecond < " + _dt + " order By EventId desc limit ?,?";
        List<Event> eventList = (List<Event>) sDBHelper.query(sql, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)}, Event.class, true);


        System.gc();

        return eventList;
    }

    public List<Event> QueryEventListExpired() {


        long _dt = System.currentTimeMillis();
        String sql = "select * from " + _EventTable + " where DateToMillisecond < " + _dt + " order By EventId desc";
        List<Event> eventList = (List<Event>) sDBHelper.query(sql, null, Event.class, true);


        System.gc();

        return eventList;
    }


    /**
     * @param queryType 1-表示所有、2-表示只查未过期、3-只查已过期
     */
    public List<Event> SearchEventListExpired(long queryType, int page, int pagesize, String keyword) {
        int itemStart = (page - 1) * pagesize;
        long currentUnixTime = System.currentTimeMillis();
        String timeRest = "";
        // queryType 1 adds no date condition. 2 keeps events ending now or later, and 3 keeps
        // those that ended earlier. Any other value leaves timeRest empty, so it behaves like 1.
        if (queryType == 1) {
            timeRest = " ";
        } else if (queryType == 2) {
            timeRest = "DateToMillisecond >=" + currentUnixTime + " and ";
        } else if (queryType == 3) {
            timeRest = " DateToMillisecond <" + currentUnixTime + " and ";
        }


        String sql = "select * from " + _EventTable + " where  " + timeRest + "  Title  like  ? and EventId order By EventId desc limit ?,?";

        List<Event> eventList = (List<Event>) sDBHelper.query(sql, new String[]{"%" + keyword + "%", String.valueOf(itemStart), String.valueOf(pagesize)}, Event.class, true);
        System.gc();

        return eventList;
    }

    public List<Event> QueryEventListUnExpired(int currentPage, int pageSize) {

        Log.v(BaseConfig.LogKey, "读取正在进行的会议数据");
        long _dt = System.currentTimeMillis();

        // Uses >= so an event ending at exactly the current millisecond still counts as not
        // expired. This is the complement of the < test in the expired queries.
        String sql = "select * from " + _EventTable + " where  DateToMillisecond >= " + _dt + " order By EventId desc limit ?,?";
        List<Event> eventList = (List<Event>) sDBHelper.query(sql, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)}, Event.class, true);

        System.gc();
        return eventList;
    }

    public List<Event> QueryEventListUnExpired() {

        long _dt = System.currentTimeMillis();

        String sql = "select * from " + _EventTable + " where  DateToMillisecond >= " + _dt + " order By EventId desc ";
        List<Event> eventList = (List<Event>) sDBHelper.query(sql, null, Event.class, true);

        System.gc();
        return eventList;
    }

    /**
     * Inserts all contacts in one call on the helper. Returns 0 for a null or empty list without
     * touching the database.
     */
    public long SaveContactList(List<HYJoinContact> contactList) {

        if (contactList == null || contactList.size() < 1) {
            return 0;
        }
        ContentValues[] cvContacts = new ContentValues[contactList.size()];
        for (int i=0; i<contactList.size(); i++) {
            HYJoinContact contact =contactList.get(i);
            ContentValues cvContact = new ContentValues();
            cvContact.put("Category", contact.Category);
            cvContact.put("Company", contact.Company);
            cvContact.put("Email", contact.Email);
            cvContact.put("Enabled", contact.Enabled ? 1 : 0);
            cvContact.put("EventId", contact.EventId);
            cvContact.put("IsForbbitFetchTickets", contact.IsForbbitFetchTickets);
            cvContact.put("JoinContactId", contact.JoinContactId);

            cvContact.put("MaxJoinCount", contact.MaxJoinCount);
            cvContact.put("MobilePhone", contact.MobilePhone);
            cvContact.put("Password", contact.Password);
            cvContact.put("RealName", contact.RealName);
            cvContact.put("Remarks", contact.Remarks);
            cvContact.put("WeiXinAppId", contact.WeiXinAppId);
            cvContact.put("WeiXinOpenId", contact.WeiXinOpenId);

            // ExtraInfo is stored as JSON text and has to be decoded with Gson when read back.
            cvContact.put("ExtraInfo", gson.toJson(contact.ExtraInfo));
            cvContacts[i]=cvContact;
        }


        return sDBHelper.insert(_ContactTable, cvContacts);
    }

    public static String _EventTable = "event";
    public static String _ContactTable = "contacts";
    public static String _SpotTable = "SpotInfo";

    /**
     * Checks whether the signed-in account's data permission covers this user. Deleted users never
     * match. A null or -1 permission type allows everything, and 1 allows only users whose UserId
     * equals the account's. 0 applies the filters, and any other value denies.
     */
    private boolean isMatchEventDataFilter(Spot spot, EventUser user) {

        if (user.IsDeleted) {
            return false;
        }

        Integer userEventDataPermissionType = MyApp.getInstance().EventDataPermissionType;

        List<FilterCondition> userEventDataFilters
                = MyApp.getInstance().UserEventDataFilters;
        Map<String, List<FilterCondition>> userEventDataFiltersMap = MyApp.getInstance().UserEventDataFiltersMap;

        long userId = MyApp.getInstance().UserId;

        if (userEventDataPermissionType == null || (userEventDataPermissionType != null && userEventDataPermissionType == -1)) {
            // -1 表示有所有数据权限
            return true;
        } else if (userEventDataPermissionType == 1) {
            // 1 表示只有个人数据权限
            return userId == user.UserId;
        } else if (userEventDataPermissionType == 0) {
            // 可能有多个过滤条件，需要全部满足
            if (userEventDataFiltersMap != null && !userEventDataFiltersMap.isEmpty()) {
                // The result is returned at the first map entry with a non-empty list. A map whose
                // lists are all empty falls through to the final false, while a null or empty map
                // allows the user.
                for (Map.Entry<String, List<FilterCondition>> entry : userEventDataFiltersMap.entrySet()) {

                    List<FilterCondition> filterList = entry.getValue();
                    if (filterList != null && !filterList.isEmpty()) {
                        boolean res = true;
                        // Conditions are combined with AND. The loop stops at the first condition
                        // the user does not fit.
                        for (FilterCondition condition : userEventDataFilters) {

                            boolean fit = eventDataUserFit(user, condition);
                            if (res && fit) {
                                res = true;
                            } else {
                                res = false;
                            }
                            if (!res) {
                                break;
                            }

                        }
                        return res;
                    }
                }
            } else {

                return true;
            }
        } else {
            return false;
        }


        return false;
    }


    /**
     * Spot restrictions apply only outside spot mode and only for SpotType 4. In every other case
     * a user who is not deleted matches.
     */
    private boolean isMatchFilter(Spot spot, EventUser user) {

        if (user.IsDeleted) {
            return false;
        }



        if (!MyApp.getInstance().isSpot && spot != null && spot.SpotType == 4) {
            // 用户是否在签到点的用户列表中
            boolean listed = false;
            if (spot.UsersList != null) {
                for (long joinId : spot.UsersList) {
                    // Membership is tested against JoinId, so UsersList must hold join ids rather
                    // than user ids.
                    if (joinId == user.JoinId) {
                        listed = true;
                        break;
                    }
                }
            }
            // UsersType 0 admits everyone. 1 admits only listed users, 2 admits users fitting the
            // spot's condition, and 3 admits only users not in the list. Any other value admits
            // nobody.
            if (spot.UsersType == 1) {

                if (listed) {
                    return true;
                } else {
                    return false;
                }


            } else if (spot.UsersType == 3) {
                if (!listed) {
                    return true;
                } else {
                    return false;
                }
            } else if (spot.UsersType == 0) {
                return true;
            } else if (spot.UsersType == 2) {

                return eventUserFit(user, spot.Condition);


            } else {
                return false;
            }

        }
        return true;
    }


    /**
     * Reads only the first row of the release table. An empty table, a missing column or a null or
     * non-numeric date, price or coordinate throws inside the try block. That exception is
     * swallowed, and null is returned.
     */
    public EventDetails getEventRelease() {
        EventDetails eventInfo = null;
        Cursor cursor = sDBHelper.query("select * from  " + _EventReleaseTable, null);
        if (cursor != null) {
            cursor.moveToFirst();

            try {
                if (cursor != null) {

                    String Logo = cursor.getString(cursor.getColumnIndex("Logo"));
                    String Title = cursor.getString(cursor.getColumnIndex("Title"));
                    String IntDateFrom = cursor.getString(cursor.getColumnIndex("IntDateFrom"));
                    String IntDateTo = cursor.getString(cursor.getColumnIndex("IntDateTo"));
                    String Summary = cursor.getString(cursor.getColumnIndex("Summary"));
                    String EventType = cursor.getString(cursor.getColumnIndex("EventType"));
                    String Price = cursor.getString(cursor.getColumnIndex("Price"));
                    String Address = cursor.getString(cursor.getColumnIndex("Address"));
                    String City = cursor.getString(cursor.getColumnIndex("City"));
                    String Province = cursor.getString(cursor.getColumnIndex("Province"));
                    String Latitude = cursor.getString(cursor.getColumnIndex("Latitude"));
                    String Longitude = cursor.getString(cursor.getColumnIndex("Longitude"));
                    int IsPrivate = cursor.getInt(cursor.getColumnIndex("IsPrivate"));
                    String eventFieldName = cursor.getString(cursor.getColumnIndex("EventFieldName"));

                    EventDetails mEventInfo = new EventDetails();
                    mEventInfo.setLogo(Logo);
                    mEventInfo.setTitle(Title);
                    // Dates, price and coordinates are stored as text and parsed here, so each of
                    // those columns must hold a parseable number.
                    mEventInfo.setIntDateFrom(Long.parseLong(IntDateFrom));

                    mEventInfo.setIntDateTo(Long.parseLong(IntDateTo));
                    mEventInfo.setSummary(Summary);
                    mEventInfo.setEventType(EventType);

                    mEventInfo.setPrice(Double.parseDouble(Price));
                    mEventInfo.setAddress(Address);
                    mEventInfo.setCity(City);
                    mEventInfo.setProvince(Province);
                    mEventInfo.setLatitude(Double.parseDouble(Latitude));
                    mEventInfo.setLongitude(Double.parseDouble(Longitude));
                    mEventInfo.setIsPrivate(IsPrivate == 1);
                    mEventInfo.setEventFieldName((ArrayList<String>) new Gson().fromJson(eventFieldName, new TypeToken<ArrayList<String>>() {
                    }.getType()));
                    Log.e("com.event.meet", "friends  =  " + mEventInfo.toString());
                    eventInfo = mEventInfo;
                    return eventInfo;
                } else {
                    return eventInfo;
                }

            } catch (Exception ex) {

            } finally {
                // The cursor is closed on every path through the try block, including a successful
                // return and a swallowed exception.
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        return eventInfo;
    }
}
