/*
 * Wraps the sign-in app's server calls in typed methods. Each call builds its query with params(),
 * sends it through HttpHelper and decodes the {success,data} envelope with json, payload, parse
 * and error. Failures come back as null, an error text or a flagged bean, except in the methods
 * documented as throwing. Downloads replace local rows only after an answer has decoded, so a
 * failed request leaves stored data as it was. Uploads take pending rows in batches, mark them
 * synced only after the server accepts them, and record each attempt as a JSON file under
 * historyDir. Incremental pulls advance timestamps kept on MyApp, and one downloaded log list is
 * cached per event and log id.
 */
package com.belredex.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.ApiResponse;
import com.belredex.entry.AuditOrderStatistics;
import com.belredex.entry.BusInfoBean;
import com.belredex.entry.CodeLog;
import com.belredex.entry.ConsoleBean;
import com.belredex.entry.CustomSearchBean;
import com.belredex.entry.Event;
import com.belredex.entry.EventDetails;
import com.belredex.entry.EventFiledBean;
import com.belredex.entry.EventSync;
import com.belredex.entry.EventTypeBean;
import com.belredex.entry.EventUser;
import com.belredex.entry.EventUsersBean;
import com.belredex.entry.HYJoinContact;
import com.belredex.entry.HYMessageBody;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.entry.HYSignInEventDevice;
import com.belredex.entry.JoinAndType;
import com.belredex.entry.JoinField;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.LiveBaoFengResultInfo;
import com.belredex.entry.LiveBaofengInfo;
import com.belredex.entry.LocalScanLog;
import com.belredex.entry.LoginUser;
import com.belredex.entry.MobileFaceScreenSeting;
import com.belredex.entry.OrderAndTicketBean;
import com.belredex.entry.OrderDetail;
import com.belredex.entry.PartScanLog;
import com.belredex.entry.PosterBean;
import com.belredex.entry.PosterTemplate;
import com.belredex.entry.QrCode;
import com.belredex.entry.ResultBean;
import com.belredex.entry.ResultMessage;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotGroup;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.SyncJoinModifyLogs;
import com.belredex.entry.TemplateBean;
import com.belredex.entry.UserAmountResult;
import com.belredex.entry.UserListResult;
import com.belredex.entry.VoiceSetting;
import com.belredex.entry.WaitOrder;
import com.belredex.entry.WxSignBean;
import com.belredex.entry.WxSignURLBean;
import com.belredex.net.HttpHelper;
import com.belredex.net.HyParameter;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.MyApp;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.SharedPreferencesHelper;
import com.belredex.utils.TimesUtils;
import com.belredex.utils.UuidUtils;
import com.techshino.eyekeysdk.api.CheckAPI;
import com.techshino.eyekeysdk.entity.Face;
import com.techshino.eyekeysdk.entity.FaceAttrs;
import com.techshino.eyekeysdk.entity.FaceIdentify;
import com.techshino.eyekeysdk.entity.MatchIdentify;
import com.techshino.eyekeysdk.entity.ResultIdentify;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote API (PrefDef URLs, OAuth-signed through HttpHelper). Answers are mirrored into the local
 * AppDbHelper tables; in SIGN_MODE 2 (offline) and 3 (smart) sign-in and attendee edits work on
 * the local tables and travel to the server through SynScanLog.
 */
public class CoreApi {
    /**
     * Tag for the Log.v lines that record parse, upload and file errors; those failures are logged
     * and never rethrown.
     */
    private static final String TAG = "CoreApi";
    /**
     * Returned or thrown when no readable JSON came back, so every transport or parse failure
     * shows this same text.
     */
    private static final String NET_ERROR = "网络连接失败，请稍后重试";
    /**
     * Last fallback of error() when a refused answer carries neither data.error nor message.
     */
    private static final String FAILED = "操作失败";
    // 参会人分页下载每页数量
    private static final int PAGE_SIZE = 2000;
    // 每次上传的签到记录数量
    private static final int UPLOAD_SIZE = 500;

    /**
     * Used only by historyDir to locate the upload-history directory.
     */
    private Context context;
    /**
     * Every decode and upload in this class goes through this instance, including the LocalScanLog
     * history files, so changing its settings changes all of them.
     */
    public Gson gson;
    // 数据库操作类
    public AppDbHelper db;
    // 最近一次按操作日志下载的签到记录
    private List<ScanLog> deviceLogs;
    // deviceLogs 所属的会议与操作日志
    private long deviceLogsEventId;
    private long deviceLogsLogId;

    public CoreApi(Context context) {
        this.context = context;
        // Dates in answers and uploads use the pattern M/d/yy hh:mm a; a date in another layout
        // makes Gson throw, which parse() turns into null.
        gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
        db = new AppDbHelper(context);
    }

    // ----请求与解析---------------------

    private static MyApp app() {
        // Global app state: sign mode, current event and spot, cached fields and sync timestamps
        // are read and written through it throughout.
        return MyApp.getInstance();
    }

    /** Name/value pairs as request parameters; a pair whose value is null is left out. */
    private static List<HyParameter> params(Object... kv) {
        // Walks key/value pairs two at a time and drops an odd trailing key, so params("eid", 5,
        // "sid", null, "c") gives just eid=5.
        List<HyParameter> list = new ArrayList<HyParameter>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                // Key and value both go through String.valueOf, so booleans and numbers travel as
                // their text, e.g. true or 12.
                list.add(new HyParameter(String.valueOf(kv[i]), String.valueOf(kv[i + 1])));
            }
        }
        return list;
    }

    private static String get(String url, Object... kv) {
        // Signed GET; any value the caller left null, such as a blank keyword mapped to null, is
        // simply not sent.
        return HttpHelper.getHyData(url, params(kv));
    }

    /** Signed POST: query in the URL, the name/value pairs form in the body. */
    private static String post(String url, List<HyParameter> query, String... form) {
        // Form fields pair up as in params(), but null values are kept as pairs and an unpaired
        // last name is ignored.
        List<NameValuePair> body = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        return HttpHelper.postFormAddOrEditData(url, query, body);
    }

    private static JSONObject json(String resp) {
        // Null or empty text and text that is not a JSON object, such as a top-level array, both
        // yield null; every decoder below treats null as a network failure.
        if (TextUtils.isEmpty(resp)) {
            return null;
        }
        try {
            return new JSONObject(resp);
        } catch (JSONException e) {
            Log.v(TAG, "无法解析的返回：" + resp);
            return null;
        }
    }

    private static boolean ok(String resp) {
        JSONObject jo = json(resp);
        // Only an explicit true counts; a missing success key reads as false.
        return jo != null && jo.optBoolean("success");
    }

    /** The data value of a {"success":true,"data":…} answer, else null. */
    private static Object payload(String resp) {
        JSONObject jo = json(resp);
        // A successful answer whose data is absent or JSON null also yields null, so callers
        // cannot tell it from a failure.
        if (jo == null || !jo.optBoolean("success") || jo.isNull("data")) {
            return null;
        }
        return jo.opt("data");
    }

    /** Text of a key, null when it is absent, JSON null or empty. */
    private static String text(JSONObject jo, String key) {
        // For {"message":""} this returns null, which lets error() fall through to its next
        // source.
        return jo == null || jo.isNull(key) || jo.optString(key).isEmpty() ? null : jo.optString(key);
    }

    /** null for a successful answer, else the server's error text. */
    private static String error(String resp) {
        JSONObject jo = json(resp);
        // No JSON at all is reported as a network failure rather than a refusal.
        if (jo == null) {
            return NET_ERROR;
        }
        if (jo.optBoolean("success")) {
            return null;
        }
        // Lookup order is data.error, then the top-level message, then FAILED:
        // {"success":false,"data":{"error":"X"},"message":"Y"} gives X, and {"success":false}
        // gives FAILED.
        String msg = text(jo.optJSONObject("data"), "error");
        if (msg == null) {
            msg = text(jo, "message");
        }
        return msg == null ? FAILED : msg;
    }

    private <T> T parse(String resp, Type type) {
        // Only the data member is decoded: it is turned back into text and handed to Gson, so type
        // must match its shape, object or array.
        Object data = payload(resp);
        if (data == null) {
            return null;
        }
        try {
            return gson.fromJson(data.toString(), type);
        } catch (RuntimeException e) {
            Log.v(TAG, e.toString());
            return null;
        }
    }

    private <T> List<T> parseList(String resp, Class<T> cls) {
        // Builds List<cls> at run time, so a data array becomes a typed list; an object in data
        // fails in Gson and gives null.
        return parse(resp, TypeToken.getParameterized(List.class, cls).getType());
    }

    /** The whole answer as one object (answers that carry their own success flag). */
    private <T> T whole(String resp, Type type) {
        // The JSON check rejects empty or malformed text before Gson sees it; the type here models
        // the envelope itself.
        if (json(resp) == null) {
            return null;
        }
        try {
            return gson.fromJson(resp, type);
        } catch (RuntimeException e) {
            Log.v(TAG, e.toString());
            return null;
        }
    }

    /** The data of a successful answer as JSON text, "" otherwise (console screens parse it). */
    private static String dataText(String resp) {
        // Console methods hand this text to the screen for parsing; failure and missing data both
        // give the empty string.
        Object data = payload(resp);
        return data == null ? "" : data.toString();
    }

    private static String join(List<String> list) {
        // Comma-joined, e.g. [a, b] gives "a,b"; a null list gives null so params() omits the
        // parameter, while an empty list sends an empty value.
        return list == null ? null : TextUtils.join(",", list);
    }

    private static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<T>();
        list.add(item);
        return list;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /** An attendee; ExtraFields sent as [{Key,Value}] become the Key to Value map. */
    private EventUser toUser(JSONObject jo) throws JSONException {
        // optJSONArray gives null when ExtraFields is absent or already an object, so such records
        // reach Gson unchanged.
        JSONArray fields = jo.optJSONArray("ExtraFields");
        if (fields != null) {
            JSONObject map = new JSONObject();
            for (int i = 0; i < fields.length(); i++) {
                // Rewrites the array into an object, e.g. [{"Key":"Dept","Value":"HR"}] becomes
                // {"Dept":"HR"}; a repeated Key keeps the last Value, a null Value leaves the key
                // out, and a missing Key throws JSONException.
                map.put(fields.getJSONObject(i).getString("Key"), fields.getJSONObject(i).opt("Value"));
            }
            // The caller's JSONObject is modified in place before it is serialized.
            jo.put("ExtraFields", map);
        }
        return gson.fromJson(jo.toString(), EventUser.class);
    }

    private List<EventUser> toUsers(JSONArray ja) throws JSONException {
        // One bad element throws and aborts the whole list; users() and the sign-in handler turn
        // that into null.
        List<EventUser> list = new ArrayList<EventUser>();
        for (int i = 0; i < ja.length(); i++) {
            list.add(toUser(ja.getJSONObject(i)));
        }
        return list;
    }

    /** Attendees of a successful answer, null on failure. */
    private List<EventUser> users(String resp) {
        Object data = payload(resp);
        try {
            // Only an array payload counts; an object payload, a refused answer or any conversion
            // failure gives null.
            return data instanceof JSONArray ? toUsers((JSONArray) data) : null;
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return null;
        }
    }

    private EventUser user(JSONObject jo) {
        try {
            // Missing object and conversion error both give null.
            return jo == null ? null : toUser(jo);
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return null;
        }
    }

    // ----帐号---------------------

    /** The account of an answer; a refused answer gives a LoginUser carrying error and code. */
    private LoginUser account(String resp) {
        // Three outcomes: no JSON gives null; success gives the decoded account, or an empty
        // LoginUser when data cannot be decoded; a refusal gives a LoginUser whose error comes
        // from error() and whose code is data.code, possibly null.
        JSONObject jo = json(resp);
        if (jo == null) {
            return null;
        }
        if (jo.optBoolean("success")) {
            LoginUser user = parse(resp, LoginUser.class);
            return user == null ? new LoginUser() : user;
        }
        LoginUser user = new LoginUser();
        user.setError(error(resp));
        user.setCode(text(jo.optJSONObject("data"), "code"));
        return user;
    }

    public LoginUser getLoginUser() {
        // Unlike checkUserStatus, exceptions from the request reach the caller.
        return account(get(PrefDef.GET_USER_INFO));
    }

    /** null when the status is unknown (no answer): that must not log the user out. */
    public LoginUser checkUserStatus() {
        try {
            // Throwable is caught so that any request or decode failure maps to the unknown
            // result.
            return account(get(PrefDef.CHECK_USER_STATUS));
        } catch (Throwable e) {
            Log.v(TAG, e.toString());
            return null;
        }
    }

    /** 签到点帐号登录，保存并返回签到点 */
    public Spot loginUser(String loginName, String password) {
        // The login answer's data is a spot object; it is stored through AutoSaveOneSpot with the
        // local event's start as fallback sign-in time, which is 0 when the event is not stored.
        Object data = payload(get(PrefDef.SIGNIN_USER_LOGIN_URL, "username", loginName, "password", password,
                "source", "access key"));
        // Refusals and failures both give null here; the server's error text is not passed on.
        if (!(data instanceof JSONObject)) {
            return null;
        }
        return AutoSaveOneSpot(data.toString(), eventStart(((JSONObject) data).optLong("EventId")));
    }

    /** 剩余签到次数; throws when unknown, so that no caller takes a failed request for 0. */
    public int getSignCount(long eventId, long scrmCompanyId) {
        UserAmountResult result = parse(get(PrefDef.GET_SIGN_COUNT_URL, "eid", eventId, "companyId", scrmCompanyId),
                UserAmountResult.class);
        // A total of 0 is returned as 0; only a failed or undecodable answer throws, with
        // NET_ERROR as message.
        if (result == null) {
            throw new IllegalStateException(NET_ERROR);
        }
        return result.total;
    }

    // ----会议---------------------

    public List<Event> GetUserEventList(long userId, boolean isNetAccessible, int page, int pageSize,
                                        boolean localFirst, long showType) {
        // With localFirst, a non-empty local page is returned without any request.
        if (localFirst) {
            List<Event> data = selectEvent(showType, page, pageSize);
            if (data != null && data.size() > 0) {
                return data;
            }
        }
        // Only page 1 refreshes from the server; localFirst forces the request even when
        // isNetAccessible is false, so an empty local table on page 1 still asks the server.
        if ((localFirst || isNetAccessible) && page == 1) {
            List<Event> events = parseList(get(PrefDef.MY_EVENTS_URL, "uid", userId), Event.class);
            if (events != null) {
                // Local events are cleared only after a list decoded, so a failed request leaves
                // the old rows in place.
                db.ClearAllEvent(userId);
                for (Event event : events) {
                    db.SaveOneEvent(event);
                }
            }
        }
        // The result always comes from the local table, filtered and paged by selectEvent.
        return selectEvent(showType, page, pageSize);
    }

    /** showType 1 所有会议 2 未结束的会议 3 已结束的会议 */
    private List<Event> selectEvent(long showType, int page, int pageSize) {
        if (showType == 2) {
            return db.QueryEventListUnExpired(page, pageSize);
        }
        // Any showType other than 2 or 3, including 1, lists every event.
        return showType == 3 ? db.QueryEventListExpired(page, pageSize) : db.QueryEventList(page, pageSize);
    }

    /** fromServer false reads the local copy only (UI thread). */
    public Event GetOneEvent(long eventId, boolean fromServer) {
        if (!fromServer) {
            return db.GetEventByEventId(eventId);
        }
        Event event = parse(get(PrefDef.EVENT_GetOne, "eid", eventId), Event.class);
        // A failed request falls back to the local copy, which may be null; the table rebuild
        // below runs only after a fresh answer.
        if (event == null) {
            return db.GetEventByEventId(eventId);
        }
        db.SaveOneEvent(event);
        // Saving the event and then checking its fields keeps the attendee table's columns in step
        // with this event.
        resetUserTable(event.Fields);
        return event;
    }

    /**
     * Rebuilds the local attendee table for the event's fields, only when they differ from the
     * fields it was last built for (the rebuild drops every attendee row).
     */
    private void resetUserTable(List<JoinField> fields) {
        MyApp app = app();
        String fieldsJson = gson.toJson(fields);
        // A null db.eventExtraFields forces a rebuild even when the JSON matches; otherwise equal
        // field JSON, compared as Gson text so order matters, skips it and keeps the attendee
        // rows.
        if (db.eventExtraFields == null || !fieldsJson.equals(app.pre_fields)) {
            db.resetInitEventUserV2Table(fields);
            // Stored both on the app object and through PrefDef.put under pre_fields, so the next
            // comparison has the value.
            app.pre_fields = fieldsJson;
            PrefDef.put("pre_fields", fieldsJson);
        }
    }

    /** Extra-field columns must be known before attendees with ExtraFields are written. */
    private void ensureUserTable() {
        // Called before every attendee write below, so writes use the cached app().fields when no
        // event answer has set up the table in this helper yet.
        if (db.eventExtraFields == null) {
            resetUserTable(app().fields);
        }
    }

    private long saveUsers(List<EventUser> list, Spot spot) {
        ensureUserTable();
        // The returned count is checked by getNewChangeEventJoin, which treats a negative value as
        // a failed save.
        return db.saveUserList2EventUserV2(list, spot);
    }

    private void updateUser(EventUser user) {
        ensureUserTable();
        db.UpdateUserListV2(listOf(user));
    }

    public SpotStatus GetEventManagerData(long eventId, long userId, boolean saveLocal) {
        SpotStatus data = parse(get(PrefDef.EVENT_MANAGER_URL, "eid", eventId, "uid", userId), SpotStatus.class);
        if (data != null && saveLocal) {
            // The local event row and attendee table change only when saveLocal is set and the
            // answer decoded.
            db.updateEvent(data);
            resetUserTable(data.Fields);
        }
        return data;
    }

    public EventDetails getEventDataBean(long eventId) {
        return parse(get(PrefDef.EVENT_DATA_URL, "eid", eventId), EventDetails.class);
    }

    /** 创建或编辑会议；成功时会议id写回event */
    public ResultBean CreateEventDataBean(EventDetails event, long userId, Context ctx) {
        // The event object itself is the POST body; only uid goes into the query.
        String resp = HttpHelper.getPostHyData(PrefDef.CREATE_EVENT_DATA_URL, params("uid", userId), event);
        // No readable answer gives null; any JSON answer gives a ResultBean whose success means
        // error() found nothing.
        if (json(resp) == null) {
            return null;
        }
        ResultBean result = new ResultBean();
        result.error = error(resp);
        result.success = result.error == null;
        Object data = payload(resp);
        // An answer without an EventId, or with 0, leaves the caller's event id unchanged.
        if (data instanceof JSONObject && ((JSONObject) data).optLong("EventId") > 0) {
            event.setEventId(((JSONObject) data).optLong("EventId"));
        }
        return result;
    }

    public EventDetails copyEvent(long eventId) {
        return parse(get(PrefDef.COPY_EVENT_URL, "eid", eventId), EventDetails.class);
    }

    /** null when deleted, else the error text */
    public String deteleEvent(long eventId) {
        return error(get(PrefDef.DELETE_EVENT_URL, "eid", eventId));
    }

    public EventTypeBean GetEventType() {
        return parse(get(PrefDef.EVENT_TYPE_URL), EventTypeBean.class);
    }

    public EventFiledBean GetEventField() {
        return parse(get(PrefDef.EVENT_FILED_URL), EventFiledBean.class);
    }

    public CustomSearchBean getCustomSearchField() {
        // Uses the app's current event, not a parameter.
        return parse(get(PrefDef.GET_CUSTOM_SEARCH_FIELD_URL, "eid", app().CurrentEventId), CustomSearchBean.class);
    }

    public boolean saveCustomSearchField(String tableFieldsJson) {
        // The field definitions travel as the form field fields, not in the query.
        return ok(post(PrefDef.SAVE_CUSTOM_SEARCH_FIELD_URL, params("eid", app().CurrentEventId),
                "fields", tableFieldsJson));
    }

    // ----签到点---------------------

    private long eventStart(long eventId) {
        // 0 when the event is not in the local table; AutoSaveOneSpot then stores that 0 as the
        // sign-in time of a spot that has none.
        Event event = db.GetEventByEventId(eventId);
        return event == null ? 0 : event.DateFromMillisecond;
    }

    /** Saves every spot of the array; the event start stands in for a missing sign-in time. */
    private List<Spot> saveSpots(JSONArray spots, long eventId) {
        long start = eventStart(eventId);
        List<Spot> list = new ArrayList<Spot>();
        for (int i = 0; i < spots.length(); i++) {
            // optString turns each array element back into JSON text; elements that fail to parse
            // are skipped, the rest are still saved.
            Spot spot = AutoSaveOneSpot(spots.optString(i), start);
            if (spot != null) {
                list.add(spot);
            }
        }
        return list;
    }

    public List<Spot> GetSpotList(long eventId, boolean isNetAccessible) {
        if (isNetAccessible) {
            Object data = payload(get(PrefDef.MY_SPOTS_URL, "eid", eventId));
            if (data instanceof JSONArray) {
                // Spots are cleared only once the data is an array, so offline or failed calls
                // return the last stored spots.
                db.ClearAllSpot(eventId);
                saveSpots((JSONArray) data, eventId);
            }
        }
        return db.QuerySpotList(eventId, -1, "", "");
    }

    public List<Spot> GetOneSpoInfo(long eventId, long spotId) {
        List<Spot> list = new ArrayList<Spot>();
        Object data = payload(get(PrefDef.MY_SPOTS_URL, "eid", eventId, "sid", spotId));
        if (data instanceof JSONArray) {
            // Every spot in the answer is saved, but only the one with the requested id is
            // returned; an empty array gives an empty list without reading the local table.
            for (Spot spot : saveSpots((JSONArray) data, eventId)) {
                if (spot.SpotId == spotId) {
                    list.add(spot);
                }
            }
        } else {
            // The local fallback applies only when the answer is not an array, i.e. on failure or
            // refusal.
            Spot spot = db.GetSpotBySpotId(spotId);
            if (spot != null) {
                list.add(spot);
            }
        }
        return list;
    }

    public Spot GetOneSpot(long spotId) {
        return db.GetSpotBySpotId(spotId);
    }

    /** 保存单个签到点数据；无法解析时返回null */
    public Spot AutoSaveOneSpot(String spotJson, long spotSignInTime) {
        if (TextUtils.isEmpty(spotJson)) {
            return null;
        }
        Spot data;
        try {
            data = gson.fromJson(spotJson, Spot.class);
            // 针对初次下载签到点处理，有部分会议没有签到点起始时间
            if (TextUtils.isEmpty(data.SignInTime) && data.SignInTimeMillisecond == 0) {
                data.SignInTimeMillisecond = spotSignInTime;
            } else if (!TextUtils.isEmpty(data.SignInTime)) {
                data.SignInTimeMillisecond = TimesUtils.formatSpotTime2Millis(data.SignInTime);
            }
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, "保存签到点数据失败：" + e.toString());
            return null;
        }
        // Saved only after the time fields are settled, so the stored row carries the final
        // millis.
        db.SaveOneSpot(data);
        return data;
    }

    public ResultMessage editSpot(Spot spot) {
        ResultMessage rm = new ResultMessage();
        // A spot without an event id is sent under the current event.
        long eventId = spot.EventId > 0 ? spot.EventId : app().CurrentEventId;
        String resp = HttpHelper.postFormAddOrEditSpotData(PrefDef.ADD_SPOT_URL, params("eid", eventId), gson.toJson(spot));
        rm.error = error(resp);
        if (rm.error == null) {
            Object data = payload(resp);
            // On success the server's spot replaces the caller's and is stored; when data is not
            // an object, the caller's spot is returned without being stored here.
            rm.spot = data instanceof JSONObject ? AutoSaveOneSpot(data.toString(), eventStart(eventId)) : spot;
        }
        return rm;
    }

    public List<SpotGroup> getSpotGroupList() {
        long eventId = app().CurrentEventId;
        List<SpotGroup> list = parseList(get(PrefDef.SPOT_GROUP_LIST, "eid", eventId), SpotGroup.class);
        if (list != null) {
            // The server list replaces the stored groups only when it decoded; the result is read
            // from the database either way, so offline calls get the last groups.
            db.saveSpotGroupList(eventId, list);
        }
        List<SpotGroup> groups = orEmpty(db.getSignGroupListFromDB(eventId));
        for (SpotGroup group : groups) {
            // Null names become "" so callers never receive a null Name.
            if (group.Name == null) {
                group.Name = "";
            }
        }
        return groups;
    }

    /** Online statistics in SIGN_MODE 1, the local count otherwise or when the request fails. */
    public SpotStatus GetSpotStatusV2(long eventId, long spotId, int allType, int spotType, String busName, Spot spot) {
        // Modes 2 and 3 skip the request entirely; in mode 1 a failed request falls back to the
        // database count.
        SpotStatus data = app().SIGN_MODE == 1 ? GetSpotStatus_OnineV2(eventId, spotId, allType, spotType, busName) : null;
        return data != null ? data : counts(db.GetSpotStatusV2(eventId, spotId, allType, spotType, spot));
    }

    public SpotStatus GetSpotStatus_OnineV2(long eventId, long spotId, int allType, int spotType, String busName) {
        return counts(parse(get(PrefDef.SCANSPOTSTATISTICS_URL, "eid", eventId, "sid", spotId, "c", allType,
                "spotType", spotType, "busName", busName), SpotStatus.class));
    }

    private static SpotStatus counts(SpotStatus data) {
        if (data != null) {
            // The long totals are copied into the int fields by a narrowing cast, so values beyond
            // int range wrap.
            data.AllUserCount = (int) data.EventJoinUserCount;
            data.AllSignInCount = (int) data.EventSignInUserCount;
            data.SpotScanCount = (int) data.ScanLogCount;
            data.SpotSigninCount = (int) data.SignInUserCount;
        }
        return data;
    }

    // ----参会人---------------------

    /**
     * Attendees from url page by page (only page pageNo when it is > 0), posting the running count
     * as EventSync. Throws when a page fails.
     */
    private List<EventUser> fetchUsers(String url, long eventId, long spotId, int showType, String keyWord,
                                       int pageNo, int pageSize) {
        List<EventUser> all = new ArrayList<EventUser>();
        // Starts at pageNo when positive, else at 1. With pageNo 0, pageSize 2000 and 4500
        // attendees it fetches pages of 2000, 2000 and 500 and stops at the short page; with
        // exactly 4000 a fourth, empty page ends the loop.
        for (int page = Math.max(pageNo, 1); ; page++) {
            // sid is left out for spotId of 0 or less, showType is sent as "2" only when it is 0,
            // and a blank keyword is left out while others are trimmed.
            List<EventUser> list = users(get(url, "eid", eventId, "sid", spotId > 0 ? spotId : null,
                    "showType", showType == 0 ? "2" : null, "key", TextUtils.isEmpty(keyWord) ? null : keyWord.trim(),
                    "page", page, "pageSize", pageSize));
            if (list == null) {
                // A failed page discards everything fetched so far; callers either catch this or
                // let it propagate.
                throw new IllegalStateException(NET_ERROR);
            }
            all.addAll(list);
            // The running total, e.g. 2000, 4000, 4500, is posted on the default EventBus after
            // every page.
            EventBus.getDefault().post(new EventSync(all.size(), 0));
            // A positive pageNo requests exactly one page.
            if (pageNo > 0 || list.size() < pageSize) {
                return all;
            }
        }
    }

    /** Reloads the attendees this login may see; false when the download failed. */
    private boolean reloadUsers(long eventId, Spot spot) {
        try {
            // With isSpot true the whole event is downloaded; otherwise the spot-account list for
            // CurrentSpotId.
            if (app().isSpot) {
                SynRemoteAllUser2Local(eventId);
            } else {
                GetUserListBySpotAccount(eventId, app().CurrentSpotId, spot);
            }
            return true;
        } catch (RuntimeException e) {
            Log.v(TAG, e.toString());
            return false;
        }
    }

    /**
     * Local list; refresh reloads it from the server first. Offline mode, and smart mode with
     * unsynced data, never reload.
     */
    public UserListResult SearchUserList(long eventId, int signType, String keyWord, int page, int pageSize,
                                         boolean refresh, Spot spot, String fieldName, boolean isSearchInc) {
        int mode = app().SIGN_MODE;
        // Blocking the reload while GetSyncDataCountV2 reports pending rows keeps a download from
        // replacing local changes that have not been sent yet.
        boolean canReload = mode == 1 || (mode == 3 && db.GetSyncDataCountV2(eventId) == 0);
        if (refresh && canReload) {
            reloadUsers(eventId, spot);
        }
        UserListResult data = db.SearchUserList(eventId, signType, keyWord, page, pageSize, spot, fieldName, isSearchInc);
        // Lazy first load: without refresh, an empty result on an empty local table triggers one
        // download and a repeat query; a keyword matching nobody in a filled table does not, since
        // the count is then positive.
        if (!refresh && canReload && (data == null || data.data == null || data.data.isEmpty())
                && db.getUserListCountV2(eventId) <= 0 && reloadUsers(eventId, spot)) {
            data = db.SearchUserList(eventId, signType, keyWord, page, pageSize, spot, fieldName, isSearchInc);
        }
        return data;
    }

    public UserListResult SearchUserList_Online(long eventId, int showType, String keyWord, int pageNo, int pageSize,
                                                boolean isSave, Spot spot) {
        UserListResult data = new UserListResult();
        try {
            List<EventUser> list = fetchUsers(PrefDef.ALLJOINUSERS_URL, eventId, app().CurrentSpotId, showType, keyWord,
                    pageNo, pageSize > 0 ? pageSize : PAGE_SIZE);
            if (isSave) {
                // The table is cleared only after every page arrived, so a failed download keeps
                // the old rows.
                db.ClearAllEventUserV2(eventId);
                saveUsers(list, spot);
            }
            data.data = list;
            data.total = list.size();
            data.success = true;
        } catch (RuntimeException e) {
            data.message = NET_ERROR;
        }
        return data;
    }

    public EventUsersBean getEventUserListData(long eventId, int showType, String keyWord, int pageNo, int pageSize,
                                               boolean isSave, Spot spot) {
        try {
            // spotId 0 means no sid parameter, so this lists the whole event.
            List<EventUser> list = fetchUsers(PrefDef.ALLJOINUSERS_URL, eventId, 0, showType, keyWord, pageNo,
                    pageSize > 0 ? pageSize : PAGE_SIZE);
            if (isSave) {
                db.ClearEventUserV2(eventId);
                saveUsers(list, spot);
            }
            EventUsersBean bean = new EventUsersBean();
            // The bean gets its own copy of the downloaded list.
            bean.list = new ArrayList<EventUser>(list);
            return bean;
        } catch (RuntimeException e) {
            Log.v(TAG, e.toString());
            return null;
        }
    }

    /** 下载会议全部参会人到本地（失败时抛出异常） */
    public void SynRemoteAllUser2Local(long eventId) {
        // pageNo 0 and showType -1 fetch every page with no showType filter; a throwing fetch
        // skips both the save and the contact reload.
        saveUsers(fetchUsers(PrefDef.ALLJOINUSERS_URL, eventId, 0, -1, null, 0, PAGE_SIZE), null);
        reloadContacts(eventId);
    }

    /** 签到点帐号：下载该签到点可见的参会人（失败时抛出异常） */
    public void GetUserListBySpotAccount(long eventId, long spotId, Spot spot) {
        // Unlike SynRemoteAllUser2Local, contacts are not reloaded here.
        saveUsers(fetchUsers(PrefDef.User_GetListBySpotAccont, eventId, spotId, -1, null, 0, PAGE_SIZE), spot);
    }

    /** 删除原有人员, unless local changes still wait for upload (the download replaces rows by uuid). */
    public void RemoveSameUser(long eventId) {
        if (db.GetSyncDataCountV2(eventId) == 0) {
            db.ClearAllEventUserV2(eventId);
        }
    }

    public EventUser getOneUserInfo(long eventId, long joinId) {
        List<EventUser> list = users(get(PrefDef.ALLJOINUSERS_URL, "eid", eventId, "jid", joinId));
        // Falls back to the local row when the request fails or finds nobody; only the first match
        // is used.
        return list == null || list.isEmpty() ? db.getSigleEventUser(eventId, joinId) : list.get(0);
    }

    public EventUser getUpdateUserInfo(long eventId, long joinId) {
        List<EventUser> list = users(get(PrefDef.ALLJOINUSERS_URL, "eid", eventId, "jid", joinId));
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Written locally before being returned, so the local table mirrors the server copy.
        updateUser(list.get(0));
        return list.get(0);
    }

    public List<EventUser> quickSearchEventJoins(int keyType, String keywords) {
        // The result is not stored locally and is null on failure.
        return users(get(PrefDef.QUICK_SEARCH_EVENT_JOINS, "eid", app().CurrentEventId, "keyType", keyType,
                "keywords", keywords));
    }

    /** 添加来宾：在线提交；离线/智能模式保存到本地待上传 */
    public ResultMessage addGuest(EventUser user, String deviceCode) {
        ResultMessage rm = new ResultMessage();
        long eventId = app().CurrentEventId;
        // Offline and smart modes: a uuid is generated only when the caller gave none, and
        // NeedUpLoad flags the row as pending upload.
        if (app().SIGN_MODE != 1) {
            if (TextUtils.isEmpty(user.uuid)) {
                user.uuid = UuidUtils.getUuid();
            }
            user.EventId = eventId;
            user.NeedUpLoad = true;
            saveUsers(listOf(user), null);
            rm.eventUser = user;
            rm.online = false;
            return rm;
        }
        // Online path: the attendee JSON is the body, while eid and deviceCode go into the signed
        // query.
        String resp = HttpHelper.postFormAddOrEditUserData(PrefDef.ADD_GUEST_URL,
                params("eid", eventId, "deviceCode", deviceCode), gson.toJson(user));
        rm.error = error(resp);
        if (rm.error == null) {
            Object data = payload(resp);
            // Only a decodable returned attendee is stored; success with no object leaves
            // rm.eventUser null while rm.error stays null.
            rm.eventUser = data instanceof JSONObject ? user((JSONObject) data) : null;
            if (rm.eventUser != null) {
                ensureUserTable();
                db.SaveOneUser2EventUserV2(rm.eventUser, eventId);
            }
        }
        return rm;
    }

    /**
     * 编辑来宾。SIGN_MODE 1: the server keeps the record (on a refusal rm.eventUser is its current
     * copy); smart mode with modify logs: logs applied locally and uploaded; otherwise the local row
     * is marked for upload.
     */
    public ResultMessage editGuest(EventUser user, String deviceCode, JoinModifyLogs logs) {
        ResultMessage rm = new ResultMessage();
        int mode = app().SIGN_MODE;
        // The logs are saved and applied to the row, then uploaded at once; a failed upload is
        // ignored here and the logs stay pending for the next SynScanLog.
        if (mode == 3 && logs != null) {
            db.saveJoinModifyLogs(logs);
            db.UpdateUserByFields(logs);
            uploadModifyLogs(app().CurrentEventId);
            rm.eventUser = user;
            return rm;
        }
        // Without logs, offline and smart modes update the whole row and flag it for upload.
        if (mode != 1) {
            user.NeedUpLoad = true;
            updateUser(user);
            rm.eventUser = user;
            rm.online = false;
            return rm;
        }
        String resp = HttpHelper.postFormAddOrEditUserData(PrefDef.USER_JOIN_URL,
                params("eid", app().CurrentEventId, "deviceCode", deviceCode), gson.toJson(user));
        rm.error = error(resp);
        JSONObject jo = json(resp);
        // On success data is the saved attendee; on refusal data.user, if present, is the server's
        // current record, returned next to rm.error.
        JSONObject data = jo == null ? null : jo.optJSONObject("data");
        if (data != null) {
            rm.eventUser = user(rm.error == null ? data : data.optJSONObject("user"));
        }
        // The local row changes only on success, so a refused edit never writes the server copy
        // locally.
        if (rm.error == null && rm.eventUser != null) {
            updateUser(rm.eventUser);
        }
        return rm;
    }

    /** null when deleted, else the error text */
    public String deteledUser(long joinId) {
        long eventId = app().CurrentEventId;
        // The local row is removed only after the server confirms the deletion.
        String err = error(get(PrefDef.DETELE_USER_URL, "eid", eventId, "jid", joinId));
        if (err == null) {
            db.deteEventUserByUserId(eventId, joinId);
        }
        return err;
    }

    /** 设置支付状态; what the server did not take stays marked for upload */
    public void setPayStatus(long id, boolean isPaid, long joinId, long eventId) {
        // In modes 2 and 3 no request is made, so sent stays false and the change is stored as
        // pending.
        boolean sent = app().SIGN_MODE == 1 && ok(get(PrefDef.EDIT_JOIN_FILED, "eid", eventId, "joinids", joinId,
                "key", "IsPaid", "value", isPaid));
        // !sent is passed as the pending flag; the local change time is recorded either way.
        db.updatePayStatus(!sent, "" + joinId, isPaid, TimesUtils.formatMillis2LocalTime(System.currentTimeMillis()));
    }

    /** 更新参会人图片字段; a local path (offline) or a failed request stays marked for upload */
    public void updateJoinFieldValue(boolean isSpot, String joinId, long eventId, String field, String value, long spotId) {
        // SignImagePath goes to the sign-image columns; every other field name updates the
        // join-image columns.
        boolean signImage = "SignImagePath".equals(field);
        // Offline modes skip the request and fall through to the pending branches below.
        if (app().SIGN_MODE == 1 && ok(get(PrefDef.EDIT_JOIN_FILED, "eid", eventId, "joinids", joinId, "key", field,
                "value", value, "sid", spotId, "isSpot", isSpot))) {
            if (signImage) {
                db.updateLocalSignImage2Url(joinId, eventId, value);
            } else {
                db.updateLocalJoinImage2Url(joinId, eventId, value);
            }
        } else if (signImage) {
            // The true argument is the same pending flag that setPayStatus passes for unsent
            // changes.
            db.updateSignImageUrl(true, joinId, eventId, value);
        } else {
            db.updateJoinImageUrl(true, joinId, eventId, value);
        }
    }

    public boolean batchEditEventUserJoin(long joinId, String imagePath) {
        long eventId = app().CurrentEventId;
        // Always asks the server, whatever SIGN_MODE is; on failure the local row is left
        // untouched.
        if (!ok(get(PrefDef.EDIT_JOIN_FILED, "eid", eventId, "joinids", joinId, "key", "EventUserJoinImage",
                "value", imagePath))) {
            return false;
        }
        db.updateLocalJoinImage2Url("" + joinId, eventId, imagePath);
        return true;
    }

    /** 短信接收人分组：全部、已签到、未签到、未发票 */
    public List<JoinAndType> getJoinListTypeList(long eventId) {
        // Online with an empty table, the attendees are downloaded first so the four groups are
        // not all empty.
        localUsers(eventId);
        List<JoinAndType> list = new ArrayList<JoinAndType>();
        // The order is fixed: index 0 all, 1 signed, 2 unsigned, 3 without a sent ticket.
        list.add(db.getAllEventUserListByEventId(eventId));
        list.add(db.getSignedEventUserListByEvent(eventId));
        list.add(db.getUnSignEventUserListByEvent(eventId));
        list.add(db.getUnSendTicketEventUserListByEvent(eventId));
        return list;
    }

    // ----签到---------------------

    /** SIGN_MODE 1 signs in on the server; offline and smart modes sign in on the local tables. */
    public UserListResult SignInByCodeHandler(long eventId, long spotId, int spotCounting, String code) {
        if (app().SIGN_MODE != 1) {
            // Offline and smart modes never reach the network here; the database does the
            // matching.
            return db.GetUserListByCode(eventId, spotId, spotCounting, code);
        }
        // For spotType 5 the spot's bus is read from SharedPreferencesHelper under the spot id as
        // text; a missing entry sends no busName.
        BusInfoBean bus = app().spotType == 5 ? (BusInfoBean) SharedPreferencesHelper.getInstance().getMap(spotId + "") : null;
        JSONObject jo = json(get(PrefDef.MY_SIGNIN_URL, "eid", eventId, "sid", spotId, "code", code,
                "deviceCode", DevicesUtils.getDeviceId(), "c", spotCounting, "busName", bus == null ? null : bus.BusName));
        // A missing or unreadable answer gives null, which callers can tell apart from a decoded
        // refusal.
        if (jo == null) {
            return null;
        }
        UserListResult data = new UserListResult();
        data.code = code;
        data.EventId = eventId;
        data.SpotId = spotId;
        data.IsRepeat = jo.optBoolean("IsRepeat");
        // ShouldScan defaults to true when absent; the other flags default to false or 0.
        data.ShouldScan = jo.optBoolean("ShouldScan", true);
        data.CanScan = jo.optBoolean("CanScan");
        data.MessageCode = jo.optInt("MessageCode");
        data.logId = jo.optLong("LogId");
        data.success = jo.optBoolean("IsSuccess");
        // Message wins over message; when both are missing on a failure, the fixed not-found text
        // is used.
        data.message = text(jo, "Message") != null ? text(jo, "Message") : text(jo, "message");
        try {
            if (data.success) {
                JSONArray ja = jo.optJSONArray("UserList");
                // Success without UserList gives an empty list, so data.data is non-null whenever
                // success is true.
                data.data = ja == null ? new ArrayList<EventUser>() : toUsers(ja);
                data.total = data.data.size();
            } else if (data.message == null) {
                data.message = "没有找到该用户";
            }
        } catch (Exception e) {
            // A malformed user entry makes the whole result null.
            Log.v(BaseConfig.LogKey, e.toString());
            return null;
        }
        // 针对未签到状态，返回数据改造，为了不显示签到结果界面
        if (!data.ShouldScan && data.total == 1 && data.logId > 0) {
            data.message = "用户不在名单内，请重新输入";
            data.logId = 0;
            data.success = false;
            data.total = 0;
        }
        // 扫码成功的操作都要保存在本地（已同步）
        if (data.success && data.data.size() == 1 && data.logId > 0 && !data.IsRepeat) {
            // Marking needs a single user, a real log id and a first scan, so repeats and
            // multi-user results are not stored; a local failure is only logged and the server
            // result is still returned.
            try {
                EventUser user = data.data.get(0);
                db.MarkOneSign(user, code, spotId, spotCounting, true, 0, false);
                user.IsSignIn = true;
                // IsSignIn is also set on the returned object, so callers see the signed state.
                updateUser(user);
            } catch (Exception e) {
                Log.v(BaseConfig.LogKey, e.toString());
            }
        }
        return data;
    }

    public boolean cancelSignIn(long joinId) {
        // Offline and smart modes report success without changing any local record.
        if (app().SIGN_MODE != 1) {
            return true;
        }
        return ok(get(PrefDef.CANCEL_SIGNIN_ACTION, "eid", app().CurrentEventId, "sid", app().CurrentSpotId,
                "jid", joinId));
    }

    /** The current event's chest-card (badge) designs; null when they cannot be read. */
    public List<com.belredex.entry.ChestCardDesign> getEventChestCardDesign() {
        // Any payload, object or array, is handed to Gson as a list; refused or empty answers give
        // null.
        Object data = payload(get(PrefDef.GET_EVENT_CHEST_CARD_DESIGN, "eid", app().CurrentEventId));
        return data == null ? null : gson.<List<com.belredex.entry.ChestCardDesign>>fromJson(data.toString(),
                new TypeToken<List<com.belredex.entry.ChestCardDesign>>() {
                }.getType());
    }

    /** Binds a spare code (QR or card) to an attendee; null when bound, else the server's text. */
    public String saveSignInBackupCode(long joinId, String uuid, String code) {
        return error(get(PrefDef.MY_SETMATCH_URL, "eid", app().CurrentEventId, "jid", joinId, "uuid", uuid, "code", code));
    }

    private boolean postScanData(long eventId, List<ScanLog> logs, List<CodeLog> codeLogs, List<EventUser> joins) {
        // LinkedHashMap keeps the JSON keys in insertion order: EventId, DeviceCode, ScanLogs,
        // CodeLogs, Joins.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("EventId", eventId);
        body.put("DeviceCode", DevicesUtils.getDeviceId());
        // Null lists are sent as [] so the body always carries all three arrays.
        body.put("ScanLogs", orEmpty(logs));
        body.put("CodeLogs", orEmpty(codeLogs));
        body.put("Joins", orEmpty(joins));
        // eid goes into the signed URL while the body is raw JSON.
        String url = HttpHelper.getHyUrl(PrefDef.POST_ALLSCANLOG_URL_BASE, params("eid", eventId));
        return ok(HttpHelper.postStrData(url, gson.toJson(body)));
    }

    private boolean postModifyLogs(long eventId, List<JoinModifyLogs> list) {
        JSONObject jo = json(HttpHelper.postFormHeaderData3(PrefDef.UPLOAD_JOIN_COMBINED_MODIFY_LOGS,
                params("eid", eventId), gson.toJson(list)));
        // Success here is code 0, not the success flag; a missing code reads as -1 and counts as
        // failure.
        return jo != null && jo.optInt("code", -1) == 0;
    }

    /** Uploads the pending attendee modify logs: how many were sent, or -1. */
    private int uploadModifyLogs(long eventId) {
        SyncJoinModifyLogs pending = db.queryAllJoinModifyLogs(eventId, null);
        // Nothing pending returns 0, which callers add to their counts.
        if (pending == null || pending.JoinModifyLogsList == null || pending.JoinModifyLogsList.isEmpty()) {
            return 0;
        }
        boolean sent = postModifyLogs(eventId, pending.JoinModifyLogsList);
        // History is written before any marking, for failed attempts too, so a failed batch is
        // kept with its contents.
        saveHistory(eventId, sent, null, null, null, pending.JoinModifyLogsList, pending.ids);
        if (!sent) {
            return -1;
        }
        // Rows are marked synced by id only after the server accepted them; on failure they stay
        // pending for the next call.
        db.UpdateJoinModifyLogsSynCountByIds(eventId, TextUtils.join(",", pending.ids));
        return pending.JoinModifyLogsList.size();
    }

    /** 上传离线签到数据：返回上传的记录数，失败返回-1 */
    public int SynScanLog(long eventId) {
        int count = 0;
        String lastBatch = null;
        while (true) {
            // Scan logs are taken UPLOAD_SIZE at a time, while code logs and attendee rows are
            // fetched whole on every pass, after the previous pass marked the ones it sent.
            List<ScanLog> logs = orEmpty(db.GetNeedSynScanLogList(eventId, UPLOAD_SIZE));
            List<CodeLog> codeLogs = orEmpty(db.GetNeedSyncCodeLogList(eventId));
            List<EventUser> joins = orEmpty(db.GetNeedUploadEventUsetList());
            // The first LogGUID identifies a batch: if marking did not take effect, the same batch
            // comes back and the loop stops instead of re-sending it endlessly.
            String batch = logs.isEmpty() ? null : logs.get(0).LogGUID;
            if ((logs.isEmpty() && codeLogs.isEmpty() && joins.isEmpty()) || (batch != null && batch.equals(lastBatch))) {
                break;
            }
            lastBatch = batch;
            boolean sent = postScanData(eventId, logs, codeLogs, joins);
            saveHistory(eventId, sent, logs, codeLogs, joins, null, null);
            // A failed batch returns -1 at once; batches sent before it stay marked.
            if (!sent) {
                return -1;
            }
            for (ScanLog log : logs) {
                db.UpdateScanLogSynCount(log.UUId);
            }
            for (CodeLog codeLog : codeLogs) {
                db.UpdateCodeLogSynCount((int) codeLog.Id);
            }
            for (EventUser join : joins) {
                db.UpdateEventUserSynCount(join.JoinId);
            }
            // E.g. 1200 pending logs and nothing else: passes of 500, 500 and 200 give counts 500,
            // 1000 and 1200, each posted as EventSync, and the short 200 batch ends the loop.
            count += logs.size() + codeLogs.size() + joins.size();
            EventBus.getDefault().post(new EventSync(0, count));
            if (logs.size() < UPLOAD_SIZE) {
                break;
            }
        }
        // Modify logs go after the scan data; their failure makes the whole call return -1 even
        // though the scan batches were marked.
        int modified = uploadModifyLogs(eventId);
        return modified < 0 ? -1 : count + modified;
    }

    /** 重新上传一条本地上传记录：返回记录数，失败返回-1 */
    public int resetUploadSynScanLog(long eventId, List<ScanLog> logs, List<CodeLog> codelogs, List<EventUser> joins,
                                     List<JoinModifyLogs> joinModifyLogsList, List<Long> ids) {
        // Re-sends exactly the lists given and changes no local sync marks.
        int count = orEmpty(logs).size() + orEmpty(codelogs).size() + orEmpty(joins).size();
        // The scan post is skipped when all three lists are empty, so an entry holding only modify
        // logs posts just those.
        if (count > 0 && !postScanData(eventId, logs, codelogs, joins)) {
            return -1;
        }
        if (joinModifyLogsList != null && !joinModifyLogsList.isEmpty()) {
            if (!postModifyLogs(eventId, joinModifyLogsList)) {
                return -1;
            }
            count += joinModifyLogsList.size();
        }
        return count;
    }

    private File historyDir(long eventId) {
        // External app storage when available, otherwise internal files, each with one
        // subdirectory per event.
        File base = context.getExternalFilesDir("scanlog_upload");
        if (base == null) {
            base = new File(context.getFilesDir(), "scanlog_upload");
        }
        File dir = new File(base, String.valueOf(eventId));
        // The mkdirs result is not checked; a missing directory shows up as a write error in
        // saveHistory or a null listFiles result.
        dir.mkdirs();
        return dir;
    }

    /** Keeps every upload attempt as a file (shown, re-sent and mailed by LocalScanLogListActivity). */
    private void saveHistory(long eventId, boolean success, List<ScanLog> logs, List<CodeLog> codeLogs,
                             List<EventUser> joins, List<JoinModifyLogs> modifyLogs, List<Long> ids) {
        LocalScanLog history = new LocalScanLog();
        history.eventId = eventId;
        history.uploaddate = TimesUtils.formatMillis2LocalTime(System.currentTimeMillis());
        history.success = success;
        history.logs = logs;
        history.codelogs = codeLogs;
        history.joins = joins;
        history.joinModifyLogsList = modifyLogs;
        history.ids = ids;
        // File names come from System.nanoTime(), and the path is also stored inside the record.
        File file = new File(historyDir(eventId), System.nanoTime() + ".json");
        history.filePath = file.getAbsolutePath();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(gson.toJson(history));
        } catch (IOException e) {
            Log.v(TAG, e.toString());
        }
    }

    /** 本地上传记录，最新的在前 */
    public List<LocalScanLog> getLocalScanLogList(long eventId) throws IOException {
        List<LocalScanLog> list = new ArrayList<LocalScanLog>();
        File[] files = historyDir(eventId).listFiles();
        if (files == null) {
            return list;
        }
        // Newest first by file modification time, not by the stored uploaddate.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            // Files that are not valid LocalScanLog JSON are skipped; read errors propagate as
            // IOException.
            LocalScanLog history = whole(new String(Files.readAllBytes(file.toPath()), "UTF-8"), LocalScanLog.class);
            if (history != null) {
                // The stored filePath is replaced by the path of the file actually read.
                history.filePath = file.getAbsolutePath();
                list.add(history);
            }
        }
        return list;
    }

    /** 从服务器同步签到流水到本地 (spotId 0: whole event); unsynced local logs stay. */
    public void SynScanLogToLocal(long eventId, long spotId, int spotCounting) {
        List<ScanLog> all = new ArrayList<ScanLog>();
        // All pages are collected before anything is cleared; a failed page returns early and
        // leaves the local logs intact.
        for (int page = 1; ; page++) {
            List<ScanLog> list = parseList(get(PrefDef.MY_SIGNEDUSERS_URL, "eid", eventId, "sid", spotId,
                    "page", page, "pageSize", PAGE_SIZE), ScanLog.class);
            if (list == null) {
                return;
            }
            all.addAll(list);
            if (list.size() < PAGE_SIZE) {
                break;
            }
        }
        // An empty server list also leaves local logs untouched, so this call never empties the
        // local logs.
        if (all.isEmpty()) {
            return;
        }
        // spotId above 0 replaces that spot's logs; otherwise the whole event's logs are replaced.
        if (spotId > 0) {
            db.ClearSpotScanBySpotId(spotId);
        } else {
            db.ClearSpotScan(eventId);
        }
        for (ScanLog log : all) {
            log.SynCount = 0;
            log.SendFiles = false;
        }
        db.SaveScanList(all);
        // The downloaded count goes in EventSync's second argument, the same slot SynScanLog uses
        // for its progress.
        EventBus.getDefault().post(new EventSync(0, all.size()));
    }

    public UserListResult getScanUserListBySpotIdV2(long eventId, long spotId, int spotCounting, int page, int pageSize,
                                                    String key, String beginTime, String endTime, boolean refresh) {
        // Offline mode never refreshes; other modes reload the scan logs and, when the attendee
        // table is empty, the attendees too.
        if (refresh && app().SIGN_MODE != 2) {
            SynScanLogToLocal(eventId, spotId, spotCounting);
            if (db.getUserListCountV2(eventId) <= 0) {
                reloadUsers(eventId, null);
            }
        }
        // The list is read from the database whether or not the refresh worked.
        return db.getScanLogListBySpotIdV2(eventId, spotId, 0, 0, page, pageSize, key, beginTime, endTime);
    }

    public List<PartScanLog> getPartScanLogListBySpotId(long eventId, long spotId, int page, int pageSize) {
        return db.getPartScanLogListBySpotId(eventId, spotId, page, pageSize);
    }

    public void uploadPartScanLogs(long eventId) {
        String lastBatch = null;
        while (true) {
            List<PartScanLog> logs = db.GetNeedSynPartScanLogList(eventId, UPLOAD_SIZE);
            // Stops when nothing is pending or the same first LogGuid comes back, which means the
            // previous marks did not take.
            if (logs == null || logs.isEmpty() || (lastBatch != null && lastBatch.equals(logs.get(0).LogGuid))) {
                return;
            }
            lastBatch = logs.get(0).LogGuid;
            JSONObject jo = json(HttpHelper.postFormHeaderData3(PrefDef.UPLOAD_PART_SCAN_LOGS, params("eid", eventId),
                    gson.toJson(logs)));
            if (jo == null || jo.optInt("code", -1) != 0) {
                // Unlike SynScanLog, failure throws IllegalStateException with the server's
                // message or NET_ERROR; batches sent earlier stay marked.
                throw new IllegalStateException(jo == null ? NET_ERROR : jo.optString("message", FAILED));
            }
            for (PartScanLog log : logs) {
                db.UpdatePartScanLogSynCount(log.LogGuid);
            }
            if (logs.size() < UPLOAD_SIZE) {
                return;
            }
        }
    }

    /** 二维码签到记录回调第三方（与RfidQRSignInActivity逐条回调同一格式） */
    public void uploadQrCodeLogs() {
        // At most 100 records per call; the rest wait for later calls.
        List<QrCode> list = db.GetNeedQrCodeLogList(100);
        if (list == null || list.isEmpty()) {
            return;
        }
        // A separate Gson serializes only @Expose fields, so the class-wide date format does not
        // apply here.
        String body = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(list);
        // A plain OkHttp POST to CALLBACK_URL that does not go through HttpHelper's signing.
        Request request = new Request.Builder().url(PrefDef.CALLBACK_URL)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx response or an unreadable body leaves the records pending.
            JSONObject jo = response.isSuccessful() ? json(response.body().string()) : null;
            // Records are marked only when the answer's code field equals this exact literal.
            if (jo != null && "000000".equals(jo.optString("code"))) {
                for (QrCode qrCode : list) {
                    db.UpdateQrCodeLogSynCount("" + qrCode.Id);
                }
            }
        } catch (IOException e) {
            Log.v(TAG, e.toString());
        }
    }

    /** 智能模式：拉取变更的参会人 */
    public EventJoinResult getNewChangeEventJoin() {
        EventJoinResult result = new EventJoinResult();
        MyApp app = app();
        // Asks only for attendees changed since app.userTime.
        String resp = get(PrefDef.NEW_EVNET_MODEL_URL, "eid", app.CurrentEventId, "updatetime", app.userTime);
        List<EventUser> list = users(resp);
        // A failed request or a negative save count returns an empty result and leaves userTime
        // unchanged, so the same changes are asked for again.
        if (list == null || saveUsers(list, null) < 0) {
            return result;
        }
        // The next cursor is the answer's updatetime, kept unchanged when absent; saveAllStatus is
        // then called on the app.
        app.userTime = json(resp).optLong("updatetime", app.userTime);
        app.saveAllStatus();
        result.changeEventJoins = list;
        result.joinCount = list.size();
        return result;
    }

    /** 智能模式：拉取变更的签到记录 */
    public ScanLogResult getNewChangeScanLog() {
        ScanLogResult result = new ScanLogResult();
        MyApp app = app();
        List<ScanLog> list = parseList(get(PrefDef.NEW_LOG_MODEL_URL, "eid", app.CurrentEventId, "updatetime", app.logTime),
                ScanLog.class);
        // Failure and no changes both return an empty result.
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (ScanLog log : list) {
            log.SynCount = 0;
            // logTime moves to the newest updatetime received, e.g. logs at 100 and 250 move it
            // from 90 to 250.
            app.logTime = Math.max(app.logTime, log.updatetime);
        }
        db.SaveScanList(list);
        app.saveAllStatus();
        result.changeScanLogs = list;
        result.logCount = list.size();
        return result;
    }

    /** 智能模式：联系人有变更时重新下载 */
    public void getNewChangeEventContacts() {
        MyApp app = app();
        // With contactsTime 0 the change check is skipped and a full reload always runs; otherwise
        // it runs only for a non-empty change list, and a failed check does nothing.
        if (app.contactsTime != 0) {
            List<HYJoinContact> changed = parseList(get(PrefDef.JOIN_CHANGED_CONTACTS_LIST, "eid", app.CurrentEventId,
                    "updatetime", app.contactsTime), HYJoinContact.class);
            if (changed == null || changed.isEmpty()) {
                return;
            }
        }
        reloadContacts(app.CurrentEventId);
    }

    private void reloadContacts(long eventId) {
        String resp = get(PrefDef.JOIN_CONTACT_LIST, "eid", eventId);
        List<HYJoinContact> list = parseList(resp, HYJoinContact.class);
        // Contacts are cleared only after a list decoded, so a failed request keeps the old ones.
        if (list == null) {
            return;
        }
        db.ClearAllContacts(eventId);
        db.SaveContactList(list);
        MyApp app = app();
        // json(resp) is non-null here because parseList succeeded; the timestamp is also written
        // through PrefDef under the key eventId_contacts.
        app.contactsTime = json(resp).optLong("updatetime", app.contactsTime);
        PrefDef.put(eventId + "_contacts", "" + app.contactsTime);
    }

    // ----报名审核与订单---------------------

    /** The same signed form POST as the audit save; its answer data is the count. */
    public int eventJoinWaitCount() {
        ApiResponse<Long> resp = HttpHelper.postAuditEventUser(PrefDef.WAIT_AUDIT_COUNT,
                params("eventId", app().CurrentEventId));
        // Any failure gives 0, the same as nothing waiting.
        return resp == null || resp.code != 0 || resp.data == null ? 0 : resp.data.intValue();
    }

    public ApiResponse<List<EventUser>> eventJoinWaitingAuditList(int pageIndex, int pageSize, String keyword,
                                                                  String fieldName) {
        ApiResponse<List<EventUser>> resp = HttpHelper.postWaitAuditList(PrefDef.WAIT_AUDIT_LIST,
                params("eventId", app().CurrentEventId, "pageIndex", pageIndex, "pageSize", pageSize,
                        "keyword", keyword, "fieldName", fieldName));
        // Never returns null: a failed request becomes code 1 with NET_ERROR, and data is always a
        // list.
        if (resp == null) {
            resp = new ApiResponse<List<EventUser>>();
            resp.code = 1;
            resp.message = NET_ERROR;
        }
        if (resp.data == null) {
            resp.data = new ArrayList<EventUser>();
        }
        return resp;
    }

    public ResultMessage saveAuditEventJoin(EventUser user) {
        ResultMessage rm = new ResultMessage();
        ApiResponse<Long> resp = HttpHelper.postAuditEventUser(PrefDef.SAVE_AUDIT_EVENT_JOIN,
                params("eventId", app().CurrentEventId, "joinId", user.JoinId, "joinUser", gson.toJson(user)));
        // No answer or a non-zero code is a refusal; the server message is used when it is not
        // empty.
        if (resp == null || resp.code != 0) {
            rm.error = resp == null || TextUtils.isEmpty(resp.message) ? NET_ERROR : resp.message;
            return rm;
        }
        rm.eventUser = user;
        // The local row is updated only after the audit was saved.
        updateUser(user);
        return rm;
    }

    public ApiResponse<AuditOrderStatistics> getAuditOrderStat(String orderIds, String keyword, String fieldName) {
        return HttpHelper.postAuditOrdersStatic(PrefDef.GET_AUDIT_ORDER_STATISTICS, params("eventId",
                app().CurrentEventId, "orderIds", orderIds, "keyword", keyword, "fieldName", fieldName));
    }

    public ApiResponse<Boolean> auditOrders(String orderIds, int auditStatus, String remark, String keyword,
                                            String fieldName) {
        return HttpHelper.postAuditOrders(PrefDef.AUDIT_ORDERS, params("eventId", app().CurrentEventId,
                "orderIds", orderIds, "auditStatus", auditStatus, "remark", remark, "keyword", keyword,
                "fieldName", fieldName));
    }

    public ApiResponse<WaitOrder> OrderDetailByOrderId(long orderId) {
        // The whole answer is decoded as the ApiResponse, not just its data.
        return whole(get(PrefDef.ORDER_DETAIL_BY_ORDERID, "eventId", app().CurrentEventId, "orderId", orderId),
                new TypeToken<ApiResponse<WaitOrder>>() {
                }.getType());
    }

    public OrderAndTicketBean getOrderAndTicket(long eventId, int orderType, String filter, int page, int pageSize) {
        String resp = get(PrefDef.ORDER_AND_TICKET_URL, "eid", eventId, "orderType", orderType, "key", filter,
                "page", page, "pageSize", pageSize);
        OrderAndTicketBean bean = parse(resp, OrderAndTicketBean.class);
        // A readable refusal becomes an empty bean carrying the error; no answer at all stays
        // null.
        if (bean == null && json(resp) != null) {
            bean = new OrderAndTicketBean();
            bean.error = error(resp);
        }
        return bean;
    }

    public OrderDetail getOrderAndTicketDetail(long eventId, long orderId) {
        String resp = get(PrefDef.ORDER_AND_TICKET_DETAIL_URL, "eid", eventId, "orderId", orderId);
        OrderDetail detail = parse(resp, OrderDetail.class);
        // Same split as getOrderAndTicket: a readable refusal gives a detail carrying the error,
        // no answer gives null.
        if (detail == null && json(resp) != null) {
            detail = new OrderDetail();
            detail.error = error(resp);
        }
        return detail;
    }

    // ----控制台：设备、操作日志、消息---------------------

    public ConsoleBean getConsoleSiginData(long eventId) {
        return parse(get(PrefDef.CONSOLE_SINGIN_URL, "eid", eventId), ConsoleBean.class);
    }

    public String getConsoleSheBeiData(long eventId, int page, int pageSize) {
        return dataText(get(PrefDef.CONSOLE_SHEBEI_URL, "eid", eventId, "page", page, "pageSize", pageSize));
    }

    public String getSearchConsoleData(List<String> deviceIds, List<String> spotIds, List<String> statuses, int page,
                                       int pageSize) {
        // Null filter lists leave the parameter out; an empty list sends an empty value.
        return dataText(get(PrefDef.CONSOLE_SEARCH_URL, "eid", app().CurrentEventId, "deviceIds", join(deviceIds),
                "spotIds", join(spotIds), "status", join(statuses), "page", page, "pageSize", pageSize));
    }

    public String getConsoleIFData(long eventId) {
        return dataText(get(PrefDef.CONSOLE_IF_URL, "eid", eventId));
    }

    public String getConsoleLogData(long eventDeviceId, long eventId, List<String> spotIds, List<String> deviceIds,
                                    String startTime, String endTime) {
        return dataText(get(PrefDef.CONSOLE_OPERATIONLOG_URL, "eid", eventId, "deviceId", eventDeviceId,
                "spotIds", join(spotIds), "deviceIds", join(deviceIds), "start", startTime, "end", endTime));
    }

    /** 某次操作日志期间签到的人员 (local attendees joined with the downloaded logs) */
    public UserListResult getUserListByLogId(long eventId, long logId, String search, boolean refresh) {
        // The cache is used when refresh is false, a list is cached and both event and log id
        // match; otherwise a download is tried.
        if (refresh || deviceLogs == null || eventId != deviceLogsEventId || logId != deviceLogsLogId) {
            List<ScanLog> logs = parseList(get(PrefDef.CONSOLE_SIGNEDUSERS_URL, "eid", eventId, "logId", logId),
                    ScanLog.class);
            // A decoded answer replaces both the device log table and the cache.
            if (logs != null) {
                db.ClearDeviceCodeLog();
                db.SaveDeviceScanList(logs);
                deviceLogs = logs;
            } else if (eventId != deviceLogsEventId || logId != deviceLogsLogId) {
                db.ClearDeviceCodeLog();
                deviceLogs = null;
            }
            // The key is updated even after a failure; the next call still retries because
            // deviceLogs is then null.
            deviceLogsEventId = eventId;
            deviceLogsLogId = logId;
        }
        localUsers(eventId);
        UserListResult result = db.getDeviceLogListBySpotId(eventId, search, deviceLogs);
        // The result's data list is never null.
        if (result.data == null) {
            result.data = new ArrayList<EventUser>();
        }
        return result;
    }

    /** Online, with no attendees stored for the event, fetches and stores them first (as the statistics screen does). */
    private void localUsers(long eventId) {
        // Runs only online, outside isWlanMode and with no stored attendees; SearchUserList_Online
        // swallows its own failures.
        if (app().SIGN_MODE == 1 && !app().isWlanMode && db.getUserListCountV2(eventId) <= 0) {
            // pageNo 0 and pageSize 0 download every page at PAGE_SIZE and store them after
            // clearing the event's rows.
            SearchUserList_Online(eventId, -1, "", 0, 0, true, null);
        }
    }

    public UserListResult SearchConsoleUserList(long logId, long eventId, String key, int page, int pageSize,
                                                boolean refresh, String fieldName) {
        if (refresh) {
            // Console attendees live in their own table, replaced only on a decoded answer;
            // ensureUserTable runs first because the rows may carry ExtraFields.
            List<EventUser> list = users(get(PrefDef.CONSOLE_EVENTUSER_URL, "eid", eventId, "logId", logId));
            if (list != null) {
                ensureUserTable();
                db.ClearConsolveAllEventUser(eventId);
                db.SaveConsloveUserList(list);
            }
        }
        return db.getConsolveUserList(eventId, key, page, pageSize, fieldName);
    }

    public List<HYSignInEventDevice> getDievceList(long eventId) {
        return parseList(get(PrefDef.CONSOLE_DEVICE_LIST_URL, "eid", eventId), HYSignInEventDevice.class);
    }

    /** operationStatus 1 进入会议 2 离开会议 4 退出登录 5 切换在线 6 切换离线/智能 */
    public HYSignInDeviceOperationLog saveOperationLog(long eventId, int operationStatus, long spotId) {
        // Sent with deviceType 1 and the app's edited device name; the decoded log, or null, is
        // returned.
        return parse(get(PrefDef.CONSOLE_SAVEOPERATIONLOG_URL, "eid", eventId, "status", operationStatus, "sid", spotId,
                "deviceCode", DevicesUtils.getDeviceId(), "deviceName", app().equipmentEditName, "deviceType", 1),
                HYSignInDeviceOperationLog.class);
    }

    public List<HYMessageBody> getMessageList(long eventId, int page, int pageSize, int tabType, int messageStatus,
                                              String search, int read) {
        return parseList(get(PrefDef.CONSOLE_MESSAGE_LIST_URL, "eid", eventId, "page", page, "pageSize", pageSize,
                "tabType", tabType, "messageStatus", messageStatus, "key", search, "read", read,
                "deviceCode", DevicesUtils.getDeviceId()), HYMessageBody.class);
    }

    public int getMessageCount() {
        Object data = payload(get(PrefDef.CONSOLE_COUNT_MESSAGE_URL, "eid", app().CurrentEventId,
                "deviceCode", DevicesUtils.getDeviceId()));
        // Only a numeric data value counts; anything else, including failure, gives 0.
        return data instanceof Number ? ((Number) data).intValue() : 0;
    }

    public boolean readMessage(long messageBodyId) {
        return ok(get(PrefDef.CONSOLE_REDA_MESSAGE_URL, "messageBodyId", messageBodyId,
                "deviceCode", DevicesUtils.getDeviceId()));
    }

    public boolean sendMessage(long eventId, String content, String deviceCodes) {
        return ok(post(PrefDef.CONSOLE_SEND_MESSAGE_URL, params("eid", eventId, "deviceCode", DevicesUtils.getDeviceId()),
                "content", content, "deviceCodes", deviceCodes));
    }

    // ----短信---------------------

    public TemplateBean getTicketTemplate(long eventId) {
        TemplateBean template = parse(get(PrefDef.GET_SIGN_CODEMESSAGE_HANDLER, "eid", eventId), TemplateBean.class);
        // Never null: a failure gives an empty template.
        return template == null ? new TemplateBean() : template;
    }

    /** null when sent, else the error text */
    public String sendSMSNotice(long eventId, String joinIds, String content) {
        return error(HttpHelper.getPostTicketHyData(PrefDef.SEND_SMS_NOTICE,
                params("eid", eventId, "ids", joinIds, "content", content)));
    }

    // ----接送车辆---------------------

    public List<BusInfoBean> GetBusList(long spotId) {
        return parseList(get(PrefDef.GET_BUS_INFO, "sid", spotId), BusInfoBean.class);
    }

    /** null when saved, else the error text */
    public String AddBusInfo(BusInfoBean bus) {
        return error(HttpHelper.postFormAddOrEditBusData(PrefDef.ADD_BUS_INFO, params("eid", app().CurrentEventId), bus));
    }

    // ----微信签到---------------------

    public WxSignBean getWxSignList(String searchWord) {
        // Decoded as a whole answer; null only when the text is not readable JSON or does not fit
        // the bean.
        return whole(get(PrefDef.GETWX_SIGNIN_LIST, "eid", app().CurrentEventId, "sid", app().CurrentSpotId,
                "key", searchWord), WxSignBean.class);
    }

    public boolean SaveWXSignIn(long wxSignId, int open) {
        return ok(get(PrefDef.SAVE_WX_SIGNIN, "eid", app().CurrentEventId, "sid", app().CurrentSpotId,
                "wxSignId", wxSignId, "open", open));
    }

    public WxSignURLBean getWXSignInURL() {
        return whole(get(PrefDef.SELF_HELP_WX_SIGNIN, "eid", app().CurrentEventId, "sid", app().CurrentSpotId),
                WxSignURLBean.class);
    }

    // ----海报---------------------

    public List<PosterBean> getMyPosterList(long eventId) {
        // Failure gives an empty list rather than null, as in getPosterTemplates.
        return orEmpty(parseList(get(PrefDef.GET_MY_POSTER_LIST, "eid", eventId), PosterBean.class));
    }

    public List<PosterTemplate> getPosterTemplates(long eventId) {
        return orEmpty(parseList(get(PrefDef.GET_POSTERTEMP_LATES, "eid", eventId), PosterTemplate.class));
    }

    /** null when saved, else the error text */
    public String savePosterTemplates(PosterBean poster) {
        // The poster JSON goes in the form field poster, with eid in the query.
        return error(post(PrefDef.SAVE_POSTER, params("eid", app().CurrentEventId), "poster", gson.toJson(poster)));
    }

    public String copyPoster(long posterId, String name) {
        return error(get(PrefDef.COPY_POSTER, "posterId", posterId, "name", name));
    }

    public String detelePoster(long posterId) {
        return error(get(PrefDef.DETELE_POSTER, "posterId", posterId));
    }

    // ----直播---------------------

    public LiveBaoFengResultInfo getRecordMediaAddress(long eventId) {
        String resp = get(PrefDef.RECORD_MEDIA_ADDRESS, "eid", eventId);
        LiveBaoFengResultInfo info = new LiveBaoFengResultInfo();
        // list is filled only on success and is then never null; on failure it keeps its default
        // value.
        info.error = error(resp);
        if (info.error == null) {
            info.list = orEmpty(parseList(resp, LiveBaofengInfo.class));
        }
        return info;
    }

    /** null when created, else the error text (PrefDef.GetNewLiveList is CreateLive.ashx) */
    public String createLiveBaoFeng(long eventId) {
        return error(get(PrefDef.GetNewLiveList, "eid", eventId));
    }

    public String openLiveBaoFengByLiveId(long liveId) {
        return error(get(PrefDef.OPEN_LIVE, "liveId", liveId));
    }

    // ----大屏设置（刷脸、语音）---------------------

    public MobileFaceScreenSeting getFaceOpti() {
        return parse(get(PrefDef.GET_SCREEN_SETING, "eid", app().CurrentEventId, "type", "face"),
                MobileFaceScreenSeting.class);
    }

    public boolean saveFaceOpti(MobileFaceScreenSeting setting) {
        return HttpHelper.postFaceOrders(PrefDef.SAVE_SCREEN_SETING,
                params("eid", app().CurrentEventId, "type", "face", "seting", gson.toJson(setting)));
    }

    public VoiceSetting getVoiceOpti(long spotId) {
        return parse(get(PrefDef.GET_SCREEN_SETING, "eid", app().CurrentEventId, "type", "voice", "sid", spotId),
                VoiceSetting.class);
    }

    public boolean saveVoiceOpti(VoiceSetting setting, long spotId) {
        return HttpHelper.postFaceOrders(PrefDef.SAVE_SCREEN_SETING,
                params("eid", app().CurrentEventId, "type", "voice", "sid", spotId, "seting", gson.toJson(setting)));
    }

    // ----人脸搜索（EyeKey）---------------------

    /** The JoinId (people name) of the best match of at least 75 in the crowd, null when none. */
    private String searchFace(String imageBase64, String crowd) {
        try {
            // First step detects faces in the image; a result code other than "0000", or no face,
            // ends the search.
            FaceAttrs attrs = CheckAPI.checkingImageData(imageBase64, null, null).execute().body();
            if (attrs == null || !"0000".equals(attrs.getRes_code()) || attrs.getFace() == null
                    || attrs.getFace().isEmpty()) {
                return null;
            }
            // Only the first detected face is matched against the crowd.
            Face face = attrs.getFace().get(0);
            MatchIdentify match = CheckAPI.matchIdentify(crowd, face.getFace_id()).execute().body();
            if (match == null || match.getFace() == null) {
                return null;
            }
            ResultIdentify best = null;
            for (FaceIdentify identify : match.getFace()) {
                for (ResultIdentify result : orEmpty(identify.getResult())) {
                    // Keeps the highest similarity of 75 or more across all results, and ties keep
                    // the first: 74.9, 80 and 80 give the first 80.
                    if (result.getSimilarity() >= 75.00 && (best == null || result.getSimilarity() > best.getSimilarity())) {
                        best = result;
                    }
                }
            }
            return best == null ? null : best.getPeople_name();
        } catch (Exception e) {
            // Network or decode errors count as no match.
            Log.v(TAG, e.toString());
            return null;
        }
    }

    public String searchImageUser(String imageBase64) {
        // Matches against the crowd id held on the app object.
        return searchFace(imageBase64, app().cowdId);
    }

    public String searchImageUser1(String imageBase64, long eventId) {
        // Here the event id itself is used as the crowd name.
        return searchFace(imageBase64, String.valueOf(eventId));
    }
}
