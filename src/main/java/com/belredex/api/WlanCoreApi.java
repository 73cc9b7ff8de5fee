/*
 * Talks to a sign-in server over HTTP and mirrors its answers into a local database, so screens
 * can read events, sign-in spots, attendees and scan logs from local tables. Each request URL
 * comes from formatting a WlanPrefDef template with a base address, usually the app object's
 * LoginName, which is why the context is cast to MyApp throughout. Replies are read with org.json
 * and the shared Gson instance and written through the shared AppDbHelper. Several read methods
 * first refresh a table from the server and then query it locally, so the returned data is what
 * was stored, not the raw reply. Most network and parse errors are caught and logged, and the
 * caller gets null, false, a default result or a failure string instead of an exception.
 */
package com.belredex.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belredex.entry.BusInfoBean;
import com.belredex.entry.ChestCardDesignResult;
import com.belredex.entry.DoAcionResult;
import com.belredex.entry.Event;
import com.belredex.entry.EventUser;
import com.belredex.entry.EventUsersBean;
import com.belredex.entry.ResultMessage;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.belredex.helper.StringUtils;
import com.belredex.net.HttpHelper;
import com.belredex.net.HyParameter;
import com.belredex.net.PrefDef;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.MyApp;
import com.belredex.utils.DevicesUtils;
import com.belredex.utils.IPUtils;
import com.belredex.utils.SharedPreferencesHelper;
import com.belredex.utils.TimesUtils;
import com.belredex.utils.UuidUtils;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the Gson and AppDbHelper that every method shares; each call returns only
 * after the HTTP reply has been read.
 */
public class WlanCoreApi {
    // 上下文
    private Context context;
    /**
     * Reassigned in the constructor from gsonBuilder, so every parse through this field uses the
     * date pattern set there.
     */
    public Gson gson;
    private GsonBuilder gsonBuilder;

    // 数据库操作类
    public AppDbHelper db;

    private static final String TAG = "CoreApi";

    // 默认第一页
    int page = 1;

    // 默认每页显示数量30
    int count = 30;

    /**
     * 根据会议编号获取文件名
     *
     * @param eventId 会议编号
     * @return 文件名
     */
    private String getEventFileName(long eventId) {
        // For eventId 42 this gives event_42; %d prints the whole long, with a minus sign for a
        // negative id.
        return String.format("event_%d", eventId);
    }

    /**
     * The context must be the MyApp application object, because most methods cast it to MyApp to
     * read LoginName and any other Context makes them throw ClassCastException.
     */
    public WlanCoreApi(Context context) {
        this.context = context;
        // This first Gson is discarded a few lines below when gson is rebuilt from the builder.
        gson = new Gson();
        gsonBuilder = new GsonBuilder();
        // Date fields in JSON parsed by the shared gson must follow this layout: unpadded month
        // and day, two-digit year, 12-hour clock and an AM/PM marker.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gson = gsonBuilder.create();
        db = new AppDbHelper(context);
    }
    /**
     * 检测局域网服务是否可用
     */
    public String wlanLogin(String url){
        // Probes the server with id=0 and no explicit timeout; returns the string true only when
        // the reply is JSON whose success is true, and false for a false or absent flag, a null or
        // non-JSON reply, or any other exception.
        String result = HttpHelper.getHyData(url+"/app?id=0",null);
        try {
            JSONObject jso = new JSONObject(result);
            if (jso.optBoolean("success")) {
                return "true";
            } else {
                return "false";
            }
        } catch (Exception e) {
            return "false";
        }
    }
    public String checkPrint(String url){
        // Same probe as wlanLogin but passes a 10000 ms timeout, so a server slower than that is
        // reported as false.
        String result = HttpHelper.getHyDataByTimeout(url+"/app?id=0",null,10000);
        try {
            JSONObject jso = new JSONObject(result);
            if (jso.optBoolean("success")) {
                return "true";
            } else {
                return "false";
            }
        } catch (Exception e) {
            return "false";
        }
    }
    public String scanPrint(String url){
        // Same probe with a 1000 ms timeout, so only a host that answers within about a second
        // reports true.
        String result = HttpHelper.getHyDataByTimeout(url+"/app?id=0",null,1000);
        try {
            JSONObject jso = new JSONObject(result);
            if (jso.optBoolean("success")) {
                return "true";
            } else {
                return "false";
            }
        } catch (Exception e) {
            return "false";
        }
    }






    /**
     * 获取当前会议详情，并按会议字段重建本地参会人表
     *
     * @return 会议详情，失败返回null
     */
    public Event getOneEvent() {
        Event data = null;
        // 设置参数
        String jsonStr = HttpHelper.getHyData(String.format(WlanPrefDef.MY_ONE_EVENTS_URL,
                ((MyApp) context).LoginName), null);
        // No eid is sent, so the server decides which event comes back; a null or empty body
        // returns null before any local change.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONObject jso = new JSONObject(jsonStr);
            JSONObject jo = jso.getJSONObject("data");
            data = gson.fromJson(jo.toString(), Event.class);
            if (data != null) {
                // Runs only after a successful parse; a missing data object throws JSONException
                // first, which is printed, and null is returned with the attendee table untouched.
                db.resetInitEventUserV2Table(data.Fields);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Asks for one event by eid and returns it without touching the database, unlike the
     * no-argument version, which also rebuilds the attendee table.
     */
    public Event getOneEvent(long eid) {
        List<HyParameter> params = new ArrayList<HyParameter>();
        params.add(new HyParameter("eid", eid + ""));
        String jsonStr = HttpHelper.getHyData(String.format(WlanPrefDef.MY_ONE_EVENTS_URL, ((MyApp) context).LoginName), params);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        // 解析会议详情
        try {
            JSONObject jso = new JSONObject(jsonStr);
            JSONObject jo = jso.getJSONObject("data");
            return gson.fromJson(jo.toString(), Event.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ----会议列表---------------------

    /**
     * 获取用户参与的会议列表[上次刷新时间]
     *
     * @param isNetAccessible 网络是否可用
     * @param showType        筛选类型 1:为我所有的会议 2:未结束的会议 3:已结束的会议
     * @return 我参与的会议，本地优先
     */
    public List<Event> GetUserEventList(boolean isNetAccessible, boolean localFirst, long showType) {
        // Three paths: with localFirst the local table is read and, only if it is null or empty,
        // refilled from the server and read again; otherwise a reachable network triggers a full
        // refresh first; either way the list comes from selectEvent, never from the reply itself.
        List<Event> data = null;
        // 不管是否能联网，如果localFirst==true 取本地数据库的
        if (localFirst) {
            data = selectEvent(showType);
            // 本地如果没有数据
            if (data == null || data.size() == 0) {
                // getAllEvent clears the table before its request, so when that request fails the
                // second read is still empty.
                getAllEvent();
                data = selectEvent(showType);
            }
            return data;
        } else if (isNetAccessible) {
            // 联网就 拉取
            getAllEvent();
        }
        Log.v(BaseConfig.LogKey, "导入完成，开始读取");
        // Without a network this path does no refresh, so the caller gets whatever was stored
        // earlier.
        data = selectEvent(showType);
        return data;
    }

    /**
     * 从本地数据库查询已参与的会议
     *
     * @param showType 筛选类型 1:所有会议 2:未结束的会议 3:已结束的会议
     * @return 会议实体类List 数据
     */
    private List<Event> selectEvent(long showType) {
        List<Event> data = null;
        // showType goes through its decimal string to an int; any value other than 1, 2 or 3
        // matches no case and returns null, and a long beyond int range throws
        // NumberFormatException.
        switch (Integer.valueOf(showType + "")) {
            case 1:
                data = db.QueryEventList();
                break;
            case 2:
                data = db.QueryEventListUnExpired();
                break;
            case 3:
                data = db.QueryEventListExpired();
                break;
        }
        return data;
    }

    /**
     * 获取所有会议
     */
    private void getAllEvent() {
        // 首次下载清空数据
        db.ClearAllEvent(0);
        // Runs after the clear, so a failed or empty reply leaves the event table empty until the
        // next refresh.
        getEventListByPage();
    }

    /**
     * 获取会议列表并保存到本地，返回会议数量
     *
     */
    private int getEventListByPage() {
        // An empty parameter list is sent, so one request returns every event; the method returns
        // how many entries the data array held, including any that Parse_Event turned into null,
        // or 0 when anything throws.
        ArrayList<HyParameter> parameter = new ArrayList<HyParameter>();
        String resp = HttpHelper.getHyData(String.format(WlanPrefDef.MY_EVENTS_URL, ((MyApp) context).LoginName), parameter);
        JSONArray events = null;
        try {
            JSONObject jo = new JSONObject(resp);

            // 如果成功就将数据写入表
            Log.v(BaseConfig.LogKey, "获取到会议信息");
            // optJSONArray gives null when data is missing, so the loop throws
            // NullPointerException; that, a null reply or bad JSON all end in the catch, and
            // events saved before the failure stay stored.
            events = jo.optJSONArray("data");
            for (int i = 0; i < events.length(); i++) {
                // With saveDb true each event is written to the local table as soon as it is
                // parsed, one row at a time rather than as a batch.
                Event event = Parse_Event(((JSONObject) events.get(i)).toString(), true);
                if (event != null)
                    Log.v(BaseConfig.LogKey, String.format("导入会议%1$s", event.Title + " date from" +
                            event.DateFrom + " date to" + event.DateTo));
                System.gc();
            }
            return events.length();
        } catch (Exception e) {
            Log.d(BaseConfig.LogKey, e.toString());
            return 0;
        }
    }

    /**
     * 接口返回会议实体类
     *
     * @param jsonData 会议存json串
     * @return 会议实体
     */
    private Event Parse_Event(String jsonData, boolean saveDb) {
        // Returns null for empty input without touching the database; otherwise the JSON is mapped
        // with the shared Gson, so Date fields follow the constructor's pattern, and it is saved
        // only when saveDb is true.
        if (StringUtils.isEmpty(jsonData)) {
            return null;
        }
        Log.d(TAG, "resp:::" + jsonData);
        // 1.解析jsonData
        Event data = null;
        data = gson.fromJson(jsonData, Event.class);
        Log.d("TAG", "resp:::" + data.Title);
        if (data == null) {
            return data;
        }
        if (saveDb) {
            // 2.保存jsonData
            db.SaveOneEvent(data);
        }
        return data;
    }

    // ------------------------
    // region 获取签到点
    public List<Spot> GetSpotList(long eventId, boolean isNetAccessible) {
        List<Spot> data = null;
        // 如果网络可用，则从在线获取
        if (isNetAccessible) {
            List<HyParameter> params = new ArrayList<HyParameter>();
            params.add(new HyParameter("eid", String.valueOf(eventId)));

            // Waits up to 5000 ms; on any failure the stored spots stay as they were and the
            // method still returns the local list.
            String resp = HttpHelper.getHyDataByTimeout(String.format(WlanPrefDef.MY_SPOTS_URL,
                    ((MyApp) context).LoginName), params, 5000);
            try {
                Log.e("CoreApi", "..局域网...... resp = " + resp);
                JSONObject jo = new JSONObject(resp);
                // getJSONArray throws when data is missing or not an array, so the clear below
                // runs only once a usable array has arrived.
                JSONArray spots = jo
                        .getJSONArray("data");
                // 删除本地签到点数据
                db.ClearAllSpot(eventId);
                // 本地编辑点获取所属会议时间
                Event eve = db.GetEventByEventId(eventId);
                // Fallback start time for spots that carry none; it stays 0 when no local event
                // with this id is found.
                long spotSignInTime = 0;
                if (eve != null) {
                    spotSignInTime = eve.DateFromMillisecond;
                }
                for (int i = 0; i < spots.length(); i++) {
                    // An exception thrown inside this loop stops it, keeping the spots saved so
                    // far and skipping the rest.
                    AutoSaveOneSpot(((JSONObject) spots.get(i)).toString(), spotSignInTime);
                }
            } catch (Exception e) {
                Log.d(BaseConfig.LogKey, e.toString());
            }
        }
        // 获取本地签到点
        data = db.QuerySpotList(eventId, -1, "", "");

        return data;
    }

    // ----保存签到点---------------------

    /**
     * 保存单个签到点数据
     *
     * @param jsonData 签到点实体存json串
     * @return 签到点实体
     */
    public Spot AutoSaveOneSpot(String jsonData, long spotSignInTime) {
        if (StringUtils.isEmpty(jsonData)) {
            return null;
        }

        Spot data = null;
        try {
            // Start-time rule: an empty SignInTime with a zero millisecond value takes
            // spotSignInTime, a non-empty SignInTime is parsed and overrides any incoming
            // millisecond value, and an empty SignInTime with a non-zero value keeps it; for
            // example SignInTime empty and 0 with spotSignInTime 5000 stores 5000.
            data = gson.fromJson(jsonData, Spot.class);
            // 针对初次下载签到点处理，有部分会议没有签到点起始时间
            if (TextUtils.isEmpty(data.SignInTime) && data.SignInTimeMillisecond == 0) {
                data.SignInTimeMillisecond = spotSignInTime;
            } else if (!TextUtils.isEmpty(data.SignInTime)) {
                data.SignInTimeMillisecond = TimesUtils.formatSpotTime2Millis(data.SignInTime);
            }
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, "保存签到点数据失败：" + e.toString());

        }
        // data is still non-null when Gson succeeded but the time parse threw, so such a spot is
        // saved with the millisecond value it arrived with.
        if (data == null) {
            return null;
        }
        // 保存签到点数据，时间
        long saveData = db.SaveOneSpot(data);
        Log.v(BaseConfig.LogKey,
                String.format("保存签到点数据(%1$d),数据为:%2$s", saveData, jsonData));
        return data;
    }

    // endregion

    // ----获取签到点统计---------------------
    public SpotStatus GetSpotStatus(long eventId, long spotId, int allType,
                                    int cancelType) {
        // 从网络获取
        return GetSpotStatus_Onine(eventId, spotId, allType);
    }

    /**
     * 从网络获取签到数据统计
     *
     */
    public SpotStatus GetSpotStatus_Onine(long eventId, long spotId, int allType) {
        // Stays null unless the reply has success true, so callers get null for a failed request,
        // a false flag or unreadable text.
        SpotStatus data = null;
        try {
            // allType is sent as parameter c next to the event and spot ids.
            String resp = HttpHelper.getHyData(String.format(WlanPrefDef.MY_SPOTS_STATUS_URL, ((MyApp) context).LoginName), new ArrayList<HyParameter>() {
                {
                    add(new HyParameter("eid", String.valueOf(eventId)));
                    add(new HyParameter("sid", String.valueOf(spotId)));
                    add(new HyParameter("c", String.valueOf(allType)));
                }
            });
            Log.v(BaseConfig.LogKey, " 局域网  签到点状态：" + resp);

            JSONObject jso = new JSONObject(resp);
            if (jso.optBoolean("success")) {
                data = new SpotStatus();
                JSONArray ja = jso.getJSONArray("data");
                // data is a list of Key/Value pairs: total, signIn, mytotal and mycount fill the
                // four counters and other keys are ignored; for example
                // [{Key:total,Value:50},{Key:signIn,Value:12}] gives AllUserCount 50 and
                // AllSignInCount 12, leaving the spot counters at their defaults.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = (JSONObject) ja.get(i);
                    String key = jo.getString("Key");
                    if (key.equals("total")) {
                        data.AllUserCount = jo.getInt("Value");
                    } else if (key.equals("signIn")) {
                        data.AllSignInCount = jo.getInt("Value");
                    } else if (key.equals("mytotal")) {
                        data.SpotScanCount = jo.getInt("Value");
                    } else if (key.equals("mycount")) {
                        data.SpotSigninCount = jo.getInt("Value");
                    }
                }
            }
        } catch (Exception e) {
            // An error inside the loop is caught after data was created, so the caller can receive
            // a partly filled object instead of null.
            Log.v(BaseConfig.LogKey, "读取统计数据错误：" + e.toString());
        }
        return data;
    }

    // ----执行扫码签到---------------------

    /**
     * 局域网执行签到
     *
     * @param spotId 签到点本地自增id
     * @param code   用户号
     * @return 签到结果
     */
    public UserListResult SignInByCodeHandler(long eventId, long spotId,
                                              int allType, String code) {
        UserListResult data = null;
        try {
            // A local record is added below only for a successful scan that matched exactly one
            // attendee in data.data.
            data = SignInByCodeHandler_Online(eventId, spotId, allType, code);
            // 签到成功且只有一个参会人
            if (data != null && data.success && data.data != null
                    && data.data.size() == 1) {
                // 扫码成功的操作都要保存在本地
                if (data.logId > 0 && !data.IsRepeat) {
                    // Reached only for a first-time scan with a positive logId; a result whose
                    // logId the online method reset to 0 is never stored, and a failure in
                    // MarkOneSign is logged while the online result is still returned.
                    try {
                        long saveDb = db.MarkOneSign(data.data.get(0), code,
                                spotId, allType, true, 0, data.IsRepeat);
                        if (BaseConfig.Debug) {
                            Log.v(BaseConfig.LogKey, "保存到本地的id值:"
                                    + saveDb);
                        }
                    } catch (Exception es) {
                        Log.v(BaseConfig.LogKey, es.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, "获取签到结果错误：" + e.toString());
        }
        if (BaseConfig.Debug && data != null) {
            Log.v(BaseConfig.LogKey, gson.toJson(data));
        }
        return data;
    }

    /**
     * Same request and result shaping as SignInByCodeHandler_Online, but the base address comes
     * from the caller instead of LoginName, no explicit timeout is passed, and nothing is saved
     * locally.
     */
    public UserListResult Print_SignInByCodeHandler_Online(String url, final long eventId,
                                                           final long spotId, final int allType, final String code) {
        String data_url = String.format(WlanPrefDef.SIGIN_URL, url);
        // 赋初始值
        UserListResult data = new UserListResult();
        // Defaults before the request: the scanned code is echoed back, and ShouldScan is true
        // unless the server sends a value.
        data.code = code;
        data.ShouldScan = true;
        List<HyParameter> params = new ArrayList<HyParameter>();
        params.add(new HyParameter("eid", String.valueOf(eventId)));
        params.add(new HyParameter("sid", String.valueOf(spotId)));
        params.add(new HyParameter("code", code));
        params.add(new HyParameter("deviceCode", DevicesUtils.getDeviceId()));
        if (MyApp.getInstance().spotType == 5) {
            BusInfoBean info = (BusInfoBean) SharedPreferencesHelper.getInstance().getMap(spotId + "");
        }
        try {
            // 局域网
            String resp = HttpHelper.getHyData(data_url, params);
            if (BaseConfig.Debug)
                Log.v("123", "签到API返回结果：" + resp);
            JSONObject jo = new JSONObject(resp);
            // Each flag is copied only when its key exists, so an absent key keeps the value set
            // above.
            if (jo.has("IsRepeat")) {
                data.IsRepeat = jo.optBoolean("IsRepeat");
            }
            if (jo.has("ShouldScan")) {
                data.ShouldScan = jo.optBoolean("ShouldScan");
            }
            if (jo.has("CanScan")) {
                data.CanScan = jo.optBoolean("CanScan");
                Log.e("123", "11111" + "result.CanScan = " + data.CanScan);
            }
            // 当前成功状态才处理签到数据
            if (jo.optBoolean("IsSuccess")) {
                data.success = true;
                JSONArray ja = jo.getJSONArray("UserList");
                // 提取用户数据到对象中
                EventUser[] tempUsers = new EventUser[ja.length()];

                for (int i = 0; i < ja.length(); i++) {
                    // 将ExtraFields的Key/Value列表放入用户的字段Map
                    JSONArray fields = (JSONArray) ja.getJSONObject(i).remove("ExtraFields");
                    tempUsers[i] = gson.fromJson(ja.getJSONObject(i).toString(), EventUser.class);
                    for (int j = 0; fields != null && j < fields.length(); j++) {
                        String fieldKey = fields.getJSONObject(j).getString("Key");
                        String fieldValue = fields.getJSONObject(j).getString("Value");
                        tempUsers[i].ExtraFields.put(fieldKey, fieldValue);
                    }
                }
                // Arrays.asList returns a fixed-size list backed by the array, so a later add or
                // remove on data.data throws UnsupportedOperationException.
                data.data = Arrays.asList(tempUsers);
                data.total = tempUsers.length;
                if (jo.has("LogId")) {
                    data.logId = jo.getLong("LogId");
                }
                // 针对特殊状态，变成未签到
                if (eventId <= 0) {
                    // 重新设置返回消息
                    data.message = jo.getString("Message");
                    // With eventId 0 or below a success still reports no users: total becomes 0
                    // and the server's Message is shown; if Message is absent, getString throws
                    // before this line and total keeps the user count.
                    data.total = 0;
                }
            } else {
                // 提供消息
                data.success = false;
                // 判断是否有Message字段
                if (jo.has("Message")) {
                    // A Message that is empty or the literal text null falls back to the fixed
                    // not-found text, otherwise it is shown as sent; the lowercase message key is
                    // checked only when Message is absent.
                    String msg = jo.getString("Message");
                    if (!TextUtils.isEmpty(msg) && !"null".equals(msg)) {
                        // 重新设置返回消息
                        data.message = msg;
                        data.total = 0;
                    } else {
                        // 重新设置返回消息
                        data.message = "没有找到该用户";
                        data.total = 0;
                    }
                } else if (jo.has("message")) {
                    // 重新设置返回消息
                    data.message = jo.getString("message");
                    data.total = 0;
                } else {
                    // 重新设置返回消息
                    data.message = "没有找到该用户";
                    data.total = 0;
                }
            }
        } catch (Exception e) {
            // A null or non-JSON reply or a missing UserList ends here, returning the object with
            // its defaults plus any flags already copied.
            Log.v(BaseConfig.LogKey, e.toString());
        }

        // 针对未签到状态，返回数据改造，为了不显示签到结果界面
        if (!data.ShouldScan && data.total == 1 && data.data != null
                && data.data.size() == 1 && data.logId > 0) {
            // A single match that the server logged but marks as not to be scanned becomes a
            // failure: the message is replaced, logId is cleared and total is 0, which also keeps
            // SignInByCodeHandler from saving it.
            data.message = "用户不在名单内，请重新输入";
            // 清空签到记录Id
            data.logId = 0;
            // 成功状态：失败
            data.success = false;
            data.total = 0;
        }
        return data;
    }

    /**
     * Sends eid, sid, code and the device id to the LoginName server with a 5000 ms timeout; the
     * reply is shaped exactly as in Print_SignInByCodeHandler_Online.
     */
    public UserListResult SignInByCodeHandler_Online(final long eventId,
                                                     final long spotId, final int allType, final String code) {
        String data_url = String.format(WlanPrefDef.SIGIN_URL, ((MyApp) context).LoginName);
        // 赋初始值
        UserListResult data = new UserListResult();
        data.code = code;
        data.ShouldScan = true;
        List<HyParameter> params = new ArrayList<HyParameter>();
        params.add(new HyParameter("eid", String.valueOf(eventId)));
        params.add(new HyParameter("sid", String.valueOf(spotId)));
        params.add(new HyParameter("code", code));
        params.add(new HyParameter("deviceCode", DevicesUtils.getDeviceId()));
        if (MyApp.getInstance().spotType == 5) {
            BusInfoBean info = (BusInfoBean) SharedPreferencesHelper.getInstance().getMap(spotId + "");
        }
        try {
            // 局域网
            String resp = HttpHelper.getHyDataByTimeout(data_url, params, 5000);
            if (BaseConfig.Debug)
                Log.v("123", "签到API返回结果：" + resp);
            JSONObject jo = new JSONObject(resp);
            if (jo.has("IsRepeat")) {
                data.IsRepeat = jo.optBoolean("IsRepeat");
            }
            if (jo.has("ShouldScan")) {
                data.ShouldScan = jo.optBoolean("ShouldScan");
            }
            if (jo.has("CanScan")) {
                data.CanScan = jo.optBoolean("CanScan");
                Log.e("123", "11111" + "result.CanScan = " + data.CanScan);
            }
            // 当前成功状态才处理签到数据
            if (jo.optBoolean("IsSuccess")) {
                data.success = true;
                JSONArray ja = jo.getJSONArray("UserList");
                // 提取用户数据到对象中
                EventUser[] tempUsers = new EventUser[ja.length()];

                for (int i = 0; i < ja.length(); i++) {
                    // 将ExtraFields的Key/Value列表放入用户的字段Map
                    JSONArray fields = (JSONArray) ja.getJSONObject(i).remove("ExtraFields");
                    tempUsers[i] = gson.fromJson(ja.getJSONObject(i).toString(), EventUser.class);
                    for (int j = 0; fields != null && j < fields.length(); j++) {
                        String fieldKey = fields.getJSONObject(j).getString("Key");
                        String fieldValue = fields.getJSONObject(j).getString("Value");
                        tempUsers[i].ExtraFields.put(fieldKey, fieldValue);
                    }
                }
                // data.data holds every matched user, and SignInByCodeHandler acts only when it
                // holds exactly one.
                data.data = Arrays.asList(tempUsers);
                data.total = tempUsers.length;
                if (jo.has("LogId")) {
                    data.logId = jo.getLong("LogId");
                }
                // 针对特殊状态，变成未签到
                if (eventId <= 0) {
                    // 重新设置返回消息
                    data.message = jo.getString("Message");
                    data.total = 0;
                }
            } else {
                // 提供消息
                data.success = false;
                // 判断是否有Message字段
                if (jo.has("Message")) {
                    String msg = jo.getString("Message");
                    if (!TextUtils.isEmpty(msg) && !"null".equals(msg)) {
                        // 重新设置返回消息
                        data.message = msg;
                        data.total = 0;
                    } else {
                        // 重新设置返回消息
                        data.message = "没有找到该用户";
                        data.total = 0;
                    }
                } else if (jo.has("message")) {
                    // 重新设置返回消息
                    data.message = jo.getString("message");
                    data.total = 0;
                } else {
                    // 重新设置返回消息
                    data.message = "没有找到该用户";
                    data.total = 0;
                }
            }
        } catch (Exception e) {
            // Timeouts also land here, leaving success and message as this method had them before
            // the request.
            Log.v(BaseConfig.LogKey, e.toString());
        }

        // 针对未签到状态，返回数据改造，为了不显示签到结果界面
        if (!data.ShouldScan && data.total == 1 && data.data != null
                && data.data.size() == 1 && data.logId > 0) {
            data.message = "用户不在名单内，请重新输入";
            // 清空签到记录Id
            data.logId = 0;
            // 成功状态：失败
            data.success = false;
            data.total = 0;
        }
        return data;
    }

    // ----签到流水---------------------

    /**
     * 获取签到流水
     *
     * @return 签到流水，先从服务器同步到本地再从本地读取
     */
    public UserListResult getScanUserListBySpotId(long eventId, long spotId,
                                                  int saveType, int isSendFile, int isReapeat, String keyword,
                                                  String order, String order2) {
        // 1、先从服务器同步到本地数据库
        SynScanLogToLocal(eventId, spotId, 0);
        // 2、从本地数据库获取本地签到流水数据
        // 针对第一次进入接待页面，需要刷新出参与者列表
        if (db.getUserListCountV2(eventId) <= 0) {
            // 签到点事件都清空
            db.ClearAllEventUserV2(eventId);
            // 刷新参与者列表数据
            SearchUserList_Online(eventId, -1, "", 0, 0, true, null);
        }
        // The attendee table is refilled only when it has no rows for the event, using the online
        // list with no keyword, no showType and no spot, so later calls reuse what was stored; the
        // scan rows are then read locally with the caller's filters and sort keys, passing 0 in
        // the fourth position.
        return db.getScanLogListBySpotIdV2(eventId, spotId, saveType, 0, isSendFile, isReapeat,
                keyword, order, order2);
    }

    /**
     * 从服务器同步签到流水日志到本地
     *
     * @param spotId   签到点编号
     */
    public void SynScanLogToLocal(long eventId, long spotId, int showType) {
        UserListResult scanListOnline = null;
        // SearchScanList_Online sends only the event id, so the spot, showType and page values
        // passed here do not narrow the request and the whole event's log comes back.
        try {
            // 获取服务器端的流水日志
            scanListOnline = SearchScanList_Online(eventId, spotId, showType, 1,
                    1000);
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, e.toString());
        }
        // 服务器没有流水数据则不处理
        if (scanListOnline == null || scanListOnline.data == null
                || scanListOnline.data.size() < 1) {
            // An empty or failed fetch returns here, before the clear, keeping the local log; past
            // this point the log is cleared by event id, so rows for every spot of the event are
            // replaced, not only those of spotId.
            return;
        }
        // 清空签到列表
        db.ClearSpotScan(eventId);
        Log.v(BaseConfig.LogKey,
                String.format("清空签到点编号为%1$d的数据", spotId));
        // 做一遍数据校验
        if (scanListOnline.data.size() < 1) {
            return;
        }
        // 上面条件不成立，则新增数据
        for (EventUser temp : scanListOnline.data) {
            // Each server row is copied field by field into a ScanLog; SendFiles false and
            // SynCount 0 are set on every copied row instead of being taken from the server.
            ScanLog data = new ScanLog();
            data.AddTime = temp.AddTime;
            data.EventId = temp.EventId;
            data.JoinId = temp.JoinId;
            data.ScanCounting = temp.ScanCounting;
            data.RealName = temp.RealName;
            data.SendFiles = false;
            data.SignInCode = temp.SignInCode;
            data.SpotId = temp.SpotId;
            data.SynCount = 0;
            data.SpotTitle = temp.SpotTitle;
            data.IsRepeat = temp.IsRepeat;
            data.UUId = temp.UUId;
            data.LogGUID = temp.LogGUID;
            // 保存
            long saveData = db.SaveOneScan(data);
            if (BaseConfig.Debug) {
                Log.v(BaseConfig.LogKey,
                        "签到记录" + String.valueOf(saveData) + ":("
                                + temp.RealName + "," + spotId + ")"
                                + temp.AddTime);
            }
        }
    }

    /**
     * 获取从网络获取签到流水
     *
     * @param spotId 签到点编号
     */
    private UserListResult SearchScanList_Online(final long eventId,
                                                 final long spotId, int showType, int pageNo, int pageSize) {
        // spotId, showType, pageNo and pageSize are accepted but not sent; the data array is
        // mapped straight to EventUser[] with the shared Gson.
        List<HyParameter> params = new ArrayList<HyParameter>();
        params.add(new HyParameter("eid", String.valueOf(eventId)));
        String resp = HttpHelper.getHyData(String.format(WlanPrefDef.SCANLIST_URL, ((MyApp) context).LoginName), params);
        UserListResult data = new UserListResult();
        try {
            JSONObject jo = new JSONObject(resp);
            // On a null reply, a missing data key or a mapping error, data.data is never assigned,
            // and SynScanLogToLocal treats a null or empty list as nothing to sync.
            data.data = Arrays.asList(gson.fromJson(jo.get("data").toString(), EventUser[].class));
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, e.toString());
        }
        return data;
    }

    // ----从网络获取参与者列表---------------------

    /**
     * 从网络获取参与者列表，可保存到本地
     */
    public UserListResult SearchUserList_Online(long eventId, int showType, String keyWord, int pageNo,
                                                int pageSize, boolean isSave, Spot spot) {
        List<HyParameter> params = new ArrayList<HyParameter>();
        UserListResult data = new UserListResult();
        params.add(new HyParameter("eid", String.valueOf(eventId)));
        // The spot id comes from the app's CurrentSpotId, not from the spot argument, which is
        // used only when saving.
        params.add(new HyParameter("sid", MyApp.getInstance().CurrentSpotId + ""));
        // showType 0 is sent as showType=2; any other value sends no showType at all, for example
        // the -1 used by getScanUserListBySpotId.
        if (showType == 0) {
            params.add(new HyParameter("showType", "2"));
        }
        if (!StringUtils.isEmpty(keyWord)) {
            // Only a keyword that passes the isEmpty check is sent, with surrounding spaces
            // trimmed.
            params.add(new HyParameter("key", keyWord.trim()));
        }
        try {
            String resp = HttpHelper.getHyData(String.format(WlanPrefDef.SCAN_USER_LIST_URL,
                    ((MyApp) context).LoginName), params);
            JSONArray ja = new JSONObject(resp).getJSONArray("data");
            // 提取用户数据到对象中
            EventUser[] tempUsers = new EventUser[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                // 将ExtraFields的Key/Value列表放入用户的字段Map
                JSONArray fields = (JSONArray) ja.getJSONObject(i).remove("ExtraFields");
                tempUsers[i] = gson.fromJson(ja.getJSONObject(i).toString(), EventUser.class);
                for (int j = 0; fields != null && j < fields.length(); j++) {
                    String fieldKey = fields.getJSONObject(j).getString("Key");
                    String fieldValue = fields.getJSONObject(j).getString("Value");
                    tempUsers[i].ExtraFields.put(fieldKey, fieldValue);
                }
            }
            data.data = Arrays.asList(tempUsers);
            // success is set only after every user was mapped, so one bad entry discards the whole
            // reply and skips the save below.
            data.success = true;
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, e.toString());
            e.printStackTrace();
        }
        // When the request failed, the local table is left as it was.
        if (isSave && data.success) {
            // 清空本地参与者
            db.ClearAllEventUserV2(eventId);
            // 保存到本地
            db.saveUserList2EventUserV2(data.data, spot);
        }
        System.gc();
        return data;
    }

    // ----获取参与者列表（优先本地）---------------------

    /**
     * 获取会议参与者列表，网络可用时先刷新本地数据，否则本地为空时才刷新
     *
     * @param isAccessible 网络是否可用
     */
    public UserListResult SearchUserList(long eventId, int saveType,
                                         String keyWord, int pageNo, int pageSize, boolean isAccessible,
                                         Spot tempSpot, String order) {
        // Returns null when anything throws, including a null result from the local query, whose
        // data field is read right away.
        UserListResult data = null;
        MyApp app = MyApp.getInstance();
        try {
            if (isAccessible) {
                // With a network the table is refreshed on every call before querying;
                // getEventUserListData sends only the event id, so the refresh replaces the
                // event's whole attendee list and saveType, keyword, paging and order filter only
                // the local query.
                this.getEventUserListData(eventId, saveType, keyWord, pageNo, pageSize, true, tempSpot);
                data = db.SearchUserList(eventId, saveType, keyWord, pageNo,
                        pageSize, tempSpot, order, false);
            } else {
                // 从本地获取
                data = db.SearchUserList(eventId, saveType, keyWord, pageNo,
                        pageSize, tempSpot, order, false);
                // Offline, an empty local result still triggers a refresh attempt; if that request
                // fails it does so quietly and the second query returns the same empty result.
                if (data.data == null || data.data.size() == 0) {
                    this.getEventUserListData(eventId, saveType, keyWord,
                            pageNo, pageSize, true, tempSpot);
                    data = db.SearchUserList(eventId, saveType, keyWord, pageNo,
                            pageSize, tempSpot, order, false);
                }
            }
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, e.toString());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取参会人列表 并保存到本地
     *
     * @param eventId 会议编号
     * @param isSave  是否保存到本地
     */
    public EventUsersBean getEventUserListData(final long eventId, int showType,
                                           String keyWord, int pageNo, int pageSize, boolean isSave,
                                           Spot spot) {
        HyParameter param = new HyParameter();
        List<HyParameter> params = new ArrayList<HyParameter>();
        // Only eid is sent; showType, keyWord, pageNo and pageSize have no effect on the request.
        params.add(new HyParameter("eid", String.valueOf(eventId)));
        UserListResult data = new UserListResult();
        try {
            String resp = HttpHelper.getHyData(String.format(WlanPrefDef.SCAN_USER_LIST_URL, ((MyApp) context).LoginName),
                    params);
            WeakReference<String> wr = new WeakReference<String>(resp);
            Log.v(BaseConfig.LogKey, "网络参会人列表：" + resp);
            JSONObject jo = new JSONObject(resp);
            JSONArray jaArray = jo.getJSONArray("data");
            // 循环用户列表，组装ExtraFields
            for (int i = 0; jaArray != null && i < jaArray.length(); i++) {
                JSONObject userJson = null;
                userJson = jaArray.getJSONObject(i);
                // 创建用于存放ExtraFields的JsonObject
                JSONObject extObj = new JSONObject();
                // Here ExtraFields is required: getJSONArray throws for a user without it, which
                // aborts the whole parse so nothing is saved; the array is rewritten in place as
                // an object keyed by Key, so [{Key:Company,Value:X}] becomes {Company:X} before
                // Gson maps it.
                JSONArray fieldArray = userJson.getJSONArray("ExtraFields");
                for (int index = 0; fieldArray != null
                        && index < fieldArray.length(); index++) {
                    extObj.put(fieldArray.getJSONObject(index).getString("Key"),
                            fieldArray.getJSONObject(index).getString("Value"));
                }
                userJson.put("ExtraFields", extObj);
            }
            data.data = Arrays.asList(gson.fromJson(jaArray.toString(), EventUser[].class));
            // success is set only when every user mapped; the clear that follows uses
            // ClearEventUserV2, not the ClearAllEventUserV2 used by SearchUserList_Online.
            data.success = true;
            System.gc();
        } catch (Exception e) {
            Log.v(BaseConfig.LogKey, e.toString());
            e.printStackTrace();
        }
        // The local clear and save run only when the request succeeded.
        if (isSave && data.success) {
            // 先清空本地参与者
            db.ClearEventUserV2(eventId);
            // 保存到本地
            db.saveUserList2EventUserV2(data.data, spot);
        }
        // 及时回收内存
        System.gc();
        return null;
    }

    // ----编辑参与者图片---------------------
    public String editImage(byte[] byteArray, String fileName) {
        ResultMessage message = new ResultMessage();
        try {
            List<org.apache.http.NameValuePair> d = new ArrayList<org.apache.http.NameValuePair>();
            // The event id comes from the app's CurrentEventId, not from a parameter.
            d.add(new BasicNameValuePair("eventId", MyApp.getInstance().CurrentEventId + ""));
            d.add(new BasicNameValuePair("fileName", fileName));
            // ISO-8859-1 maps each byte to the char with the same value from 0 to 255, so the
            // image bytes travel unchanged inside a form string; byte 0xFF, for example, becomes
            // U+00FF.
            d.add(new BasicNameValuePair("fileData", new String(byteArray, StandardCharsets.ISO_8859_1)));
            String resp = HttpHelper.getImagePostData(String.format(WlanPrefDef.Edit_USER_IMAGE_URL, ((MyApp) context).LoginName), d);
            Log.e("CoreApi", "  编辑来宾 = " + resp + "   ");
            JSONObject jsonObject = new JSONObject(resp);
            // Returns the server's UploadFileResult string; a reply that is not JSON or lacks that
            // key is caught as JSONException and gives the empty string.
            return jsonObject.getString("UploadFileResult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    // ----局域网打印---------------------

    /**
     * 局域网打印
     */
    public String getOnlinePrint(long eventId, long joinId, long spotId) {
        try {
            List<HyParameter> d = new ArrayList<HyParameter>();
            d.add(new HyParameter("eventId", eventId + ""));
            d.add(new HyParameter("joinId", joinId + ""));
            d.add(new HyParameter("spotId", spotId + ""));
            d.add(new HyParameter("uuid", UuidUtils.getUuid()));
            /**
             *   访问局域网
             */
            String ip = PrefDef.get("pIpURL", null);
            String url = "";
            // A saved pIpURL host is reached directly on port 51985 under /qd; without one the
            // request goes to the LoginName server.
            if (ip != null) {
                url = "http://" + ip + ":51985/qd";
            } else {
                url = ((MyApp) context).LoginName;
            }
            String resp = HttpHelper.getHyData(String.format(WlanPrefDef.PRINT_URL, url), d);
            Log.e("CoreApi", "  d打印 = " + resp);
            // Result convention shared with getPrint: null means printed, the server's msg is
            // returned when it refuses, and a fixed failure text covers a missing reply or
            // unreadable JSON.
            if (resp == null) return "失败";
            JSONObject jsonObject = new JSONObject(resp);
            // getBoolean throws when success is missing or not convertible to a boolean, which
            // also ends in the failure text.
            Boolean isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                return null;
            } else {
                return jsonObject.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "失败";
    }

    // ----WEB打印---------------------

    /**
     * WEB打印
     */
    public String getPrint(long eventId, long joinId, long spotId) {
        try {
            List<HyParameter> d = new ArrayList<HyParameter>();
            d.add(new HyParameter("eventId", eventId + ""));
            d.add(new HyParameter("joinId", joinId + ""));
            d.add(new HyParameter("spotId", spotId + ""));
            d.add(new HyParameter("uuid", UuidUtils.getUuid()));
            /**
             *   访问局域网
             */
            String ip = PrefDef.get("printIPAddress", null);
            /**
             *   访问线上地址
             */
            String url = "";
            if (ip != null) {
                // Uses the printIPAddress preference with the port that IPUtils.getPort returns
                // for LoginName, instead of the fixed port used by getOnlinePrint.
                url = "http://" + ip + ":" + IPUtils.getPort(((MyApp) context).LoginName) + "/qd";
            } else {
                url = ((MyApp) context).LoginName;
            }
            // Same PRINT_URL template and parameters as getOnlinePrint, including a UUID from
            // UuidUtils on each call; only the base address differs.
            String resp = HttpHelper.getHyData(String.format(WlanPrefDef.PRINT_URL, url), d);
            Log.e("CoreApi", "  d打印 = " + resp);
            if (resp == null) return "失败";
            JSONObject jsonObject = new JSONObject(resp);
            Boolean isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                return null;
            } else {
                return jsonObject.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "失败";
    }

    // ----设置支付状态---------------------

    /**
     * 设置支付状态
     */
    public boolean setPayStatus(boolean status, long joinId, long eventId, String key_word) {
        // The timestamp is taken before the request, so the stored pay time is when the change was
        // sent, not when the server confirmed it.
        String time = TimesUtils.formatMillis2LocalTime(System.currentTimeMillis());
        List<HyParameter> lst = new ArrayList<HyParameter>();
        lst.add(new HyParameter("eid", String.valueOf(eventId)));
        // joinids carries a single id here; key_word names the field to change, and value is the
        // boolean as the text true or false.
        lst.add(new HyParameter("joinids", joinId + ""));
        lst.add(new HyParameter("key", key_word));
        lst.add(new HyParameter("value", status + ""));
        String resp = HttpHelper.postApiData(String.format(WlanPrefDef.Edit_USER_URL, ((MyApp) context).LoginName), lst);
        if (BaseConfig.Debug) {
            Log.v(BaseConfig.LogKey, String.format("UploadScanLog_Base同步返回结果:%s", resp));
        }
        // 判断是否转换成功
        DoAcionResult resultFromGson = !StringUtils.isEmpty(resp) ? gson
                .fromJson(resp, DoAcionResult.class) : null;
        // A null or empty reply skips Gson, leaving resultFromGson null, so saved becomes false
        // and the local row is not touched.
        Log.d(TAG, "管理员更新用户字段[支付状态]：" + resultFromGson);
        // The local pay status is updated with the current time only when the server took the
        // change; the return value tells the caller whether it did.
        boolean saved = resultFromGson != null && resultFromGson.success;
        if (saved) db.updatePayStatus(false, joinId + "", status, time);
        return saved;
    }

    // ----更新单个参与者---------------------
    /**
     * key 更新字段 value 数值（false，true）
     */
    public ResultMessage editGuest(long joinId, String key, long sid, String tValue) {
        ResultMessage message = new ResultMessage();
        try {
            List<HyParameter> lst = new ArrayList<HyParameter>();
            // source is a fixed string and eid comes from the app's CurrentEventId; joinId, key,
            // sid and tValue are sent as given.
            lst.add(new HyParameter("source", "access key"));
            lst.add(new HyParameter("eid", MyApp.getInstance().CurrentEventId + ""));
            lst.add(new HyParameter("joinids", joinId + ""));
            lst.add(new HyParameter("key", key + ""));
            lst.add(new HyParameter("sid", sid + ""));
            lst.add(new HyParameter("value", tValue + ""));
            /**
             *   访问局域网
             */
            String resp = HttpHelper.getHyData(String.format(WlanPrefDef.Edit_USER_URL, ((MyApp) context).LoginName),lst);
            Log.e("CoreApi", "  编辑FILE来宾 = " + resp);
            // A null reply and a false success both return with error set and no user; a
            // JSONException, such as a missing data object, returns the message with neither set.
            if (resp == null) {
                message.error = "编辑失败";
                return message;
            }
            JSONObject jsonObject = new JSONObject(resp);
            Boolean isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                JSONObject json = jsonObject.getJSONObject("data");
                // A new default Gson parses the user here, so the date pattern configured on the
                // shared gson field does not apply to this object.
                message.eventUser = new Gson().fromJson(json.toString(), EventUser.class);
                if (message.eventUser != null) {
                    List<EventUser> lstE = new ArrayList<EventUser>();
                    lstE.add(message.eventUser);
                    // The edited user is written back through UpdateUserListV2 as a one-element
                    // list, so the local table follows the change without a full reload.
                    db.UpdateUserListV2(lstE);
                }
            } else {
                message.error = "编辑失败";
                return message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    //获取会议胸卡设计
    public ChestCardDesignResult getEventChestCardDesign(int designId) {
        // Starts as an empty result, so every failure path can return an object with success false
        // instead of null.
        ChestCardDesignResult data = new ChestCardDesignResult();
        try {
            List<HyParameter> lst = new ArrayList<HyParameter>();
            // The event id comes from the app's CurrentEventId; designId selects the design.
            lst.add(new HyParameter("eid", MyApp.getInstance().CurrentEventId + ""));
            lst.add(new HyParameter("designId", designId + ""));
            String resp = HttpHelper.getHyData(String.format(WlanPrefDef.GET_EVENT_CARD_DESIGNS_URL,
                    ((MyApp) context).LoginName), lst);
            Logger.d(resp);
            if (resp == null) {
                data.success = false;
                return data;
            }
            // The whole reply body is mapped onto ChestCardDesignResult with a default Gson, so
            // its fields must match the top-level JSON keys; if mapping throws, the assignment
            // never happens and the earlier empty object is returned with success false.
            data = new Gson().fromJson(resp,
                    ChestCardDesignResult.class);

        } catch (Exception e) {
            e.printStackTrace();
            data.success = false;
        }
        return data;
    }
}
