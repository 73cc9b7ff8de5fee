package com.belredex.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.Gson;
import com.belredex.entry.CodeLog;
import com.belredex.entry.Event;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinAndType;
import com.belredex.entry.JoinField;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.utils.SharedPreferencesHelper;
import com.belredex.utils.TimesUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the local sign-in tables through the shared static sDBHelper. Table names are
 * public static fields, so every instance uses the same tables.
 */
public class AppDbHelper {
    /**
     * 签到点表
     */
    public static String _SpotTable = "SpotInfo";

    //扫码记录
    public static String _ScanTable = "scanlog";
    /**
     * 活动表
     */
    public static String _EventTable = "event";

    public static String _EventUserTableV2 = "eventuser_v2";
    public static String _ConsolveEventuserTableV2 = "consolve_eventuser_v2";

    private static DBHelper sDBHelper;
    private static String _CodeLogTable = "CodeLog";
    private Gson gson;
    public List<String> eventExtraFields;

    /**
     * 保存一个签到点
     *
     * @param model
     * @return
     */
    public long SaveOneSpot(Spot model) {
        // A null model writes nothing and returns 0.
        if (model == null) {
            return 0;
        }
        // Deleting by SpotId before the insert makes this a replace, so each SpotId keeps a single
        // row.
        sDBHelper.execute("delete from " + _SpotTable + " where SpotId=?", new String[]{String.valueOf(model.SpotId)});
        ContentValues initialValues = new ContentValues();
        initialValues.put("SpotId", model.SpotId);
        initialValues.put("EventId", model.EventId);
        initialValues.put("Position", model.Position);
        initialValues.put("LoginId", model.LoginId);
        initialValues.put("Password", model.Password);
        initialValues.put("Title", model.Title);
        initialValues.put("Names", model.Names);
        initialValues.put("Mobile", model.Mobile);
        initialValues.put("SignInTime", model.SignInTime);
        initialValues.put("SignInTimeMillisecond", model.SignInTimeMillisecond);
        initialValues.put("Address", model.Address);
        initialValues.put("PrintSetting", model.PrintSetting);
        initialValues.put("SpotType", model.SpotType);
        initialValues.put("RFIDReadType", model.RFIDReadType);

        initialValues.put("PrintType", model.PrintType);

        initialValues.put("SpotAction", model.SpotAction);
        initialValues.put("HasFiles", model.HasFiles);
        initialValues.put("HasFiles", model.HasFiles ? 1 : 0);
        initialValues.put("MaxScanCount", model.MaxScanCount);
        initialValues.put("ScanCount", model.ScanCount);
        initialValues.put("LastScanTime", model.LastScanTime);
        initialValues.put("UsersType", model.UsersType);
        // Lists and nested objects are stored as Gson JSON text in the columns with a "2" suffix.
        // Readers must parse them back with the same types.
        initialValues.put("UsersList2", gson.toJson(model.UsersList));
        initialValues.put("SignInDisplay", model.SignInDisplay);
        initialValues.put("SetDisplayDefault", model.SetDisplayDefault);
        initialValues.put("SignInDisplayFieldName", model.SignInDisplayFieldName);
        initialValues.put("Condition2", gson.toJson(model.Condition));
        initialValues.put("ShowNotPayMessage", model.ShowNotPayMessage ? 1 : 0);
        initialValues.put("NotPayMessageTemplate", model.NotPayMessageTemplate);
        initialValues.put("ShowUseDefineMessage", model.ShowUseDefineMessage ? 1 : 0);

        initialValues.put("UserDefineMessageTemplate", model.UserDefineMessageTemplate);

        initialValues.put("SpotUserLoginHideMobileMiddle4", model.SpotUserLoginHideMobileMiddle4 ? 1 : 0);
        initialValues.put("IsShowJoinList", model.IsShowJoinList ? 1 : 0);

        initialValues.put("DesignId", model.DesignId);
        initialValues.put("EnableVoiceBroadcast", model.EnableVoiceBroadcast ? 1 : 0);
        initialValues.put("MobileEnableSignature", model.MobileEnableSignature ? 1 : 0);
        // A start time beginning with "0001-01-01" is stored as an empty string, the same as no
        // start time. Null and empty values are stored as given.
        if (!TextUtils.isEmpty(model.SignInStartTime) && model.SignInStartTime.startsWith("0001-01-01")) {
            initialValues.put("SignInStartTime", "");
        } else {
            initialValues.put("SignInStartTime", model.SignInStartTime);
        }
        // Same rule as the start time: a "0001-01-01" prefix is stored as an empty string.
        if (!TextUtils.isEmpty(model.SignInEndTime) && model.SignInEndTime.startsWith("0001-01-01")) {
            initialValues.put("SignInEndTime", "");
        } else {
            initialValues.put("SignInEndTime", model.SignInEndTime);
        }

        // The positional format puts SpotId (argument 5) first, so reordering the arguments
        // changes the message without a compile error.
        Log.v(BaseConfig.LogKey, String.format("签到点(%5$d)%1$s ,类型：%2$d，名单排除类型：%3$d ,名单数据：%4$s", model.Title,
                model.SpotType, model.UsersType, model.UsersList, model.SpotId));

        return sDBHelper.insert(_SpotTable, initialValues);
    }

    /**
     * 保存一个活动信息
     *
     * @param model
     * @return
     */
    public long SaveOneEvent(Event model) {
        // A null model writes nothing and returns 0.
        if (model == null) {
            return 0;
        }
        // Deleting by EventId before the insert keeps one row per event. Every column not put
        // below is reset on each save.
        sDBHelper.delete(_EventTable, "EventId=?", new String[]{String.valueOf(model.EventId)});
        ContentValues initialValues = new ContentValues();
        initialValues.put("UserId", model.UserId);
        initialValues.put("EventId", model.EventId);
        initialValues.put("IsJoinConfirm", model.IsJoinConfirm ? 1 : 0);
        initialValues.put("Title", model.Title);
        initialValues.put("Logo", model.Logo);
        initialValues.put("Fields2", gson.toJson(model.Fields));
        initialValues.put("JoinCates2", gson.toJson(model.JoinCates));
        initialValues.put("SignInDisplay", model.SignInDisplay);
        initialValues.put("JoinCount", model.JoinCount);
        initialValues.put("Address", model.Address);
        initialValues.put("DateFrom", model.DateFrom);
        // DateFrom and DateTo are each stored twice, as given and as milliseconds from TimesUtils.
        // Change both together so they stay in step.
        initialValues.put("DateFromMillisecond", TimesUtils.formatTime2Millis(model.DateFrom));
        initialValues.put("DateTo", model.DateTo);
        initialValues.put("DateToMillisecond", TimesUtils.formatTime2Millis(model.DateTo));
        initialValues.put("EnableAutoPrintMaxPriorityDesign", model.EnableAutoPrintMaxPriorityDesign);
        initialValues.put("IsSignCodeEncrypt", model.IsSignCodeEncrypt ? 1 : 0);
        initialValues.put("Status", model.Status);
        return sDBHelper.insert(_EventTable, initialValues);
    }

    /**
     * 保存一个签到码
     *
     * @param model
     * @return
     */
    public long SaveOneCode(CodeLog model) {
        if (model == null) {
            return 0;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put("EventId", model.EventId);
        initialValues.put("SpotId", model.SpotId);
        initialValues.put("SignInCode", model.SignInCode);
        // New codes always start with SynCount -1, whatever the model holds.
        initialValues.put("SynCount", -1);
        initialValues.put("AddTime", model.AddTime);
        return sDBHelper.insert(_CodeLogTable, initialValues);
    }

    /**
     * 保存一个扫描记录
     *
     * @param scanLog
     * @return
     */
    public long SaveOneScan(ScanLog scanLog) {
        // There is no null check, so a null scanLog throws NullPointerException.
        ContentValues initialValues = new ContentValues();
        // AddTime must be an epoch-millisecond string. Null or non-numeric text throws
        // NumberFormatException before anything is written.
        initialValues.put("AddTime", TimesUtils.formatMills2NetDate(Long.parseLong(scanLog.AddTime)));
        // The raw millisecond string is kept here because is5sSigin and isCapture10sSigin parse it
        // back with Long.parseLong.
        initialValues.put("AddTimeMillisecond", scanLog.AddTime);
        initialValues.put("EventId", scanLog.EventId);
        initialValues.put("JoinId", scanLog.JoinId);
        initialValues.put("ScanCounting", scanLog.ScanCounting);
        initialValues.put("RealName", scanLog.RealName);
        initialValues.put("SendFiles", scanLog.SendFiles ? 1 : 0);
        initialValues.put("ShouldScan", scanLog.ShouldScan ? 1 : 0);
        initialValues.put("SignInCode", scanLog.SignInCode);
        initialValues.put("SpotId", scanLog.SpotId);
        initialValues.put("SynCount", scanLog.SynCount);
        initialValues.put("LogId", scanLog.LogId);
        initialValues.put("SpotTitle ", scanLog.SpotTitle);
        initialValues.put("IsRepeat", scanLog.IsRepeat ? 1 : 0);
        initialValues.put("UUId ", scanLog.UUId);
        initialValues.put("LogGUID", scanLog.LogGUID);
        initialValues.put("DeviceCode", scanLog.DeviceCode);
        initialValues.put("DeviceCode", scanLog.DeviceCode);
        initialValues.put("SignFromType", scanLog.SignFromType);

        return sDBHelper.insert(_ScanTable, initialValues);
    }


    /**
     * 取得一个活动的参会人员
     *
     * @param eventId
     * @return
     */
    public JoinAndType getAllEventUserListByEventId(long eventId) {
        // Only rows with a usable identity are returned: a real name other than the anonymous
        // placeholder, a mobile, or an email.
        String sql = "SELECT * FROM  " + _EventUserTableV2
                + " WHERE ((RealName <> '' AND RealName <> '匿名用户') OR Mobile <> '' OR Email <> '') AND EventId=?";
        // If the query returns null, sumCount and ids keep their defaults.
        List<EventUser> lsResult = sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, EventUser.class, true);
        System.gc();
        JoinAndType temp = new JoinAndType();
        temp.typeName = MyApp.getInstance().getString(R.string.all);
        temp.lsResult = lsResult;
        if (lsResult != null) {
            // ids is the JoinIds joined by commas with no trailing comma. For example, JoinIds 3
            // and 7 give "3,7", and an empty list gives "".
            temp.sumCount = lsResult.size();
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < lsResult.size(); i++) {
                s.append(lsResult.get(i).JoinId).append(",");
            }
            if (s.length() > 0)
                s.deleteCharAt(s.length() - 1);
            temp.ids = s.toString();
        }
        return temp;
    }


    /**
     * 取得活动下面的参会人员待签到
     *
     * @param eventId
     * @return
     */
    public JoinAndType getUnSignEventUserListByEvent(long eventId) {
        // Only JoinId and RealName are selected, so other EventUser fields stay at their defaults.
        // In SQL, IsSignIn!=1 is not true for NULL, so rows with a NULL IsSignIn are left out.
        String sql = "SELECT JoinId,RealName FROM " + _EventUserTableV2 + " WHERE  ((RealName <> '' "
                + "AND RealName <> '匿名用户') OR Mobile <> '' OR Email <> '') AND EventId=? AND IsSignIn!=1";

        List<EventUser> lsResult = sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, EventUser.class, true);

        System.gc();
        JoinAndType temp = new JoinAndType();
        temp.typeName = MyApp.getInstance().getString(R.string.nosign);
        temp.lsResult = lsResult;
        if (lsResult != null) {
            temp.sumCount = lsResult.size();
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < lsResult.size(); i++) {
                s.append(lsResult.get(i).JoinId).append(",");
            }
            if (s.length() > 0)
                s.deleteCharAt(s.length() - 1);
            temp.ids = s.toString();
        }
        return temp;
    }

    /**
     * 根据活动id, 与会人id取得单个与会人
     *
     * @param eventId
     * @param joinId
     * @return
     */
    public EventUser getSigleEventUser(long eventId, long joinId) {
        String sql = "select * from " + _EventUserTableV2 + " where eventid = ?    and  JoinId = ?";
        // Returns the first match, or null when nothing matches or the query returns null.
        List<EventUser> query = sDBHelper.query(sql, new String[]{eventId + "", joinId + ""}, EventUser.class);

        if (query != null && query.size() > 0) {
            return query.get(0);
        } else {
            return null;
        }
    }

    /**
     * 取得活动下面的参会人员已签到
     *
     * @param eventId
     * @return
     */
    public JoinAndType getSignedEventUserListByEvent(long eventId) {
        // Only JoinId and RealName are selected. The identity filter is the same as in
        // getAllEventUserListByEventId.
        String sql = "SELECT JoinId,RealName FROM " + _EventUserTableV2
                + " WHERE ((RealName <> '' AND RealName <> '匿名用户"
                + "') OR Mobile <> '' OR Email <> '') AND EventId=? AND IsSignIn=1";

        List<EventUser> lsResult = sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, EventUser.class, true);

        System.gc();
        JoinAndType temp = new JoinAndType();
        temp.typeName = MyApp.getInstance().getString(R.string.participant_sign);
        temp.lsResult = lsResult;
        if (lsResult != null) {
            temp.sumCount = lsResult.size();
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < lsResult.size(); i++) {
                s.append(lsResult.get(i).JoinId).append(",");
            }
            if (s.length() > 0)
                s.deleteCharAt(s.length() - 1);
            temp.ids = s.toString();
        }
        return temp;
    }


    /**
     * 取得活动下面未发送门票的参会人员
     *
     * @param eventId
     * @return
     */
    public JoinAndType getUnSendTicketEventUserListByEvent(long eventId) {

        // Only rows with Status 1 and SendSMSTimes below 1 are returned.
        String sql = "SELECT JoinId,RealName FROM " + _EventUserTableV2
                + " WHERE Status = 1 AND ((RealName <> '' AND RealName <> '匿名用户"
                + "') OR Mobile <> '' OR Email <> '') AND EventId=? AND SendSMSTimes<1";

        List<EventUser> lsResult = sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, EventUser.class, true);
        System.gc();
        JoinAndType temp = new JoinAndType();
        temp.typeName = MyApp.getInstance().getString(R.string.not_send_ticket);
        if (lsResult != null) {
            temp.sumCount = lsResult.size();
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < lsResult.size(); i++) {
                s.append(lsResult.get(i).JoinId).append(",");
            }
            if (s.length() > 0)
                s.deleteCharAt(s.length() - 1);
            temp.ids = s.toString();
        }
        return temp;
    }

    /**
     * 根据参会人id查找参会人
     *
     * @param eventId
     * @param join_id
     * @return
     */
    public EventUser getEventUserByJoinId(long eventId, String join_id) {
        // Returns the first row for this EventId and JoinId, or null if there is none.
        String sql = "select * from " + _EventUserTableV2 + " where EventId = " + eventId + " and JoinId = ?";
        List<EventUser> query = sDBHelper.query(sql, new String[]{"" + join_id}, EventUser.class);
        if (query != null && query.size() != 0) {
            return query.get(0);
        }
        return null;
    }

    /**
     * 查找虚拟房间号相同的参会人
     *
     * @param joinId
     * @param eventId
     * @return
     */
    public List<EventUser> querySameVirtualRoomNo(long joinId, long eventId, String
            virutalRoomNo, String roomName) {

        // The LIKE pattern wraps the room number in %, so it matches as a substring. For example,
        // "1" also matches "10" and "21". The user's own JoinId is excluded.
        String sql = "select * from " + _EventUserTableV2 + " where eventId = " + eventId + " and  "
                + "virtualRoomNo like ?  and JoinId !=" + joinId;

        Log.e("db", "updateSameVirtualRoomNo = " + sql);
        return sDBHelper.query(sql, new String[]{"%" + virutalRoomNo + "%"}, EventUser.class);
    }

    /**
     * 扫码的时候 5秒之后才能再次扫码
     *
     * @param user
     * @param spotId
     * @return
     */
    public boolean is5sSigin(EventUser user, long spotId) {
        boolean isfree = true;
        // Only the newest scan of this code at this spot and event decides the result. Rows are
        // sorted by AddTime descending.
        String sql = "select * from " + _ScanTable + "  where SpotId  = " + spotId + " and EventId = "
                + user.EventId + "  and SignInCode  = ? order by AddTime DESC";

        List<ScanLog> query = sDBHelper.query(sql, new String[]{"" + user.SignInCode}, ScanLog.class);
        if (query != null && query.size() != 0) {
            String addTimeMillisecond = query.get(0).AddTimeMillisecond;
            // 距上次扫码5秒之内不能再次扫码
            long AddTimeMillisecond = Long.parseLong(addTimeMillisecond);
            long currentTime = System.currentTimeMillis();
            // The window is inclusive. A scan at 12:00:00.000 still blocks at 12:00:05.000
            // (difference 5000), and the check is clear from 5001 ms on. A clock set back makes
            // the difference negative, which also blocks.
            if (currentTime - AddTimeMillisecond <= 5 * 1000) {
                isfree = false;
            }
        }
        return isfree;
    }

    /**
     * 扫码的时候 5秒之后才能再次扫码
     *
     * @param
     * @param spotId
     * @return
     */
    public boolean isCapture10sSigin(String SignInCode, long spotId, long eventId) {
        // Same check as is5sSigin, but keyed by a raw code and eventId instead of an EventUser.
        // The window is also 5000 ms.
        boolean isfree = true;
        String sql = "select * from " + _ScanTable + "  where SpotId  = " + spotId + " and EventId = "
                + eventId + "  and SignInCode  = ? order by AddTime DESC";

        List<ScanLog> query = sDBHelper.query(sql, new String[]{"" + SignInCode}, ScanLog.class);
        if (query != null && query.size() != 0) {
            String addTimeMillisecond = query.get(0).AddTimeMillisecond;
            // 距上次扫码5秒之内不能再次扫码
            long AddTimeMillisecond = Long.parseLong(addTimeMillisecond);
            long currentTime = System.currentTimeMillis();
            if (currentTime - AddTimeMillisecond <= 5 * 1000) {
                isfree = false;
            }
        }
        return isfree;
    }

    /**
     * 查找最近一条扫码记录
     *
     * @return
     */
    public ScanLog getOneScanLog(String joinId, long spotId, long eventId) {
        ScanLog temp = null;
        // Returns the newest scan by AddTime for this join, spot and event, or null if there is
        // none.
        String sql = "select * from " + _ScanTable + "  where SpotId  = " + spotId + " and EventId = "
                + eventId + "  and JoinId  = ?"
                + " order by AddTime DESC";

        List<ScanLog> query = sDBHelper.query(sql, new String[]{"" + joinId}, ScanLog.class);
        if (query != null && query.size() != 0) {
            temp = query.get(0);
        }

        return temp;
    }

    /**
     * 根据LogId查找扫码记录
     *
     * @param logId
     * @return
     */
    public ScanLog getOneScanLog(long logId, long eventId) {
        ScanLog temp = null;
        // Returns the first row with this LogId in the event, or null if there is none.
        String sql = "select * from " + _ScanTable + "  where LogId  = " + logId + " and EventId = "
                + eventId;
        List<ScanLog> query = sDBHelper.query(sql, null, ScanLog.class);
        if (query != null && query.size() != 0) {
            temp = query.get(0);
        }

        return temp;
    }

    /**
     * 删除一条签到记录
     *
     * @param logGuid
     */
    public void deteOneScanLog(String logGuid, long eventId) {
        // Removes every scan row with this GUID in the event, not only the first one.
        sDBHelper.delete(_ScanTable, "LogGUID=? and EventId = ? ",
                new String[]{logGuid + "", eventId + ""});
    }

    /**
     * 删除一条签到记录
     *
     * @param joinId
     */
    public void delScanLogByJoinAndSpot(String joinId, long eventId, String spotId) {
        // Removes all scans of this join at this spot in the event.
        sDBHelper.delete(_ScanTable, "JoinId=? and EventId = ? and SpotId=? ",
                new String[]{joinId + "", eventId + "", spotId + ""});
    }

    /**
     * Returns true only if at least one user row with this EventId and JoinId was updated. No row
     * is created when the user is missing.
     */
    public boolean saveMatcherTrackingCode(boolean isUpLoad, String trackingCode, long eventId, long joinId) {
        int updateCount = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put("TrackingCode", trackingCode);
        initialValues.put("NeedUpLoad", isUpLoad ? 1 : 0);
        updateCount = sDBHelper.update(_EventUserTableV2, initialValues, "EventId = ? AND JoinId = ?", new String[]{eventId + "", joinId + ""});
        return updateCount > 0;
    }

    /**
     * 初始化联系人相关表
     *
     * @param fields 删除eventuser_v2表，创建新的 eventuser_v2表
     */
    public void resetInitEventUserV2Table(List<JoinField> fields) {
        Log.d("123", "------>>>>init...");

        // Each join field whose name does not already appear in the template text becomes an extra
        // text column. The check is a substring match on the template string.
        StringBuffer args = new StringBuffer();
        eventExtraFields = new ArrayList<>();
        if (fields != null && !fields.isEmpty()) {
            for (int i = 0; i < fields.size(); i++) {
                JoinField joinField = fields.get(i);
                // V2 有的字段就不创建
                if (!CreateEventUserV2TableBuilder.contains(joinField.FieldName)) {
                    eventExtraFields.add(fields.get(i).FieldName);
                    args.append(quoteColumnName(fields.get(i).FieldName) + " text,");
                }

            }

            // Drops the last comma of the column list, so "a" text,"b" text, becomes "a" text,"b"
            // text.
            if (args.length() != 0 && args.lastIndexOf(",") != -1) {
                args.deleteCharAt(args.lastIndexOf(","));
            }
        }
        StringBuffer eventUserV2Sql = new StringBuffer(String.format(CreateEventUserV2TableBuilder,
                args.toString()));
        // With no extra columns, the template leaves ",)" at the end. Removing that comma keeps
        // the CREATE statement valid.
        if (eventUserV2Sql.toString().endsWith(",)")) {
            eventUserV2Sql.deleteCharAt(eventUserV2Sql.lastIndexOf(","));
        }
        Log.d("123", "------>>>>eventUserV2Sql= " + eventUserV2Sql);

        Log.d("123", "------>>>>execute...");

        // The old table and all its rows are dropped before the new one is created, so every
        // stored event user is lost on reset.
        sDBHelper.execute("drop table if EXISTS " + _EventUserTableV2);
        sDBHelper.execute(eventUserV2Sql.toString());

        // The index is dropped first because CREATE INDEX without IF NOT EXISTS fails if the name
        // already exists.
        sDBHelper.execute("drop INDEX if EXISTS index_EventId_JoinId_uuid_FullPY_SignInCode_Mobile");
        String index = "CREATE INDEX  index_EventId_JoinId_uuid_FullPY_SignInCode_Mobile ON  " + _EventUserTableV2 + " (  EventId,JoinId,uuid,FullPY,SignInCode,Mobile)";
        sDBHelper.execute(index);

        // The extra column names are saved before the console reset runs. That call reassigns
        // eventExtraFields from the console template, so afterwards the field and the saved
        // preference can differ.
        SharedPreferencesHelper.getInstance().putString("eventExtraFields", new Gson().toJson(eventExtraFields));
        resetInitConesloveEventUserV2Table(fields);
    }


    /**
     * 初始化控制台联系人表
     *
     * @param fields 删除consolve_eventuser_v2表，创建新的 consolve_eventuser_v2表
     */
    private void resetInitConesloveEventUserV2Table(List<JoinField> fields) {
        Log.d("123", "------>>>>init...");

        StringBuffer args = new StringBuffer();
        // eventExtraFields is rebuilt here from the console template's own check.
        eventExtraFields = new ArrayList<>();
        if (fields != null && !fields.isEmpty()) {
            for (int i = 0; i < fields.size(); i++) {
                JoinField joinField = fields.get(i);
                // 表中已有的字段就不创建
                if (!create_Console_userTableV2TableBuilder.contains(joinField.FieldName)) {
                    eventExtraFields.add(fields.get(i).FieldName);
                    args.append(quoteColumnName(fields.get(i).FieldName) + " text,");
                }

            }

            if (args.length() != 0 && args.lastIndexOf(",") != -1) {
                args.deleteCharAt(args.lastIndexOf(","));
            }
        }
        StringBuffer eventUserV2Sql = new StringBuffer(String.format(create_Console_userTableV2TableBuilder,
                args.toString()));
        if (eventUserV2Sql.toString().endsWith(",)")) {
            eventUserV2Sql.deleteCharAt(eventUserV2Sql.lastIndexOf(","));
        }
        Log.d("123", "------>>>>eventUserV2Sql= " + eventUserV2Sql);

        Log.d("123", "------>>>>execute...");

        // Drops and recreates the console table, so all of its rows are lost.
        sDBHelper.execute("drop table if EXISTS " + _ConsolveEventuserTableV2);
        sDBHelper.execute(eventUserV2Sql.toString());
    }

    private static String quoteColumnName(String name) {
        // Wraps the name in double quotes and doubles any inner quote, so it can be used as an
        // SQLite identifier. For example, a"b becomes "a""b". A null name becomes "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * 更新活动状态
     *
     * @param model
     */
    public void updateEvent(SpotStatus model) {
        // A null model changes nothing.
        if (model == null) {
            return;
        }
        // This updates the existing row for EventId only. If no row exists, nothing is inserted.
        ContentValues initialValues = new ContentValues();
        initialValues.put("SignInDisplay", model.SignInDisplay);
        initialValues.put("Fields2", gson.toJson(model.Fields));
        initialValues.put("JoinCates2", gson.toJson(model.JoinCates));

        initialValues.put("UserId", model.UserId);
        initialValues.put("EventId", model.EventId);
        initialValues.put("IsJoinConfirm", model.IsJoinConfirm ? 1 : 0);
        initialValues.put("Title", model.Title);
        initialValues.put("Logo", model.Logo);
        initialValues.put("SignInDisplay", model.SignInDisplay);
        initialValues.put("JoinCount", model.JoinCount);
        initialValues.put("Address", model.Address);
        initialValues.put("DateFrom", model.DateFrom);
        initialValues.put("DateFromMillisecond", TimesUtils.formatTime2Millis(model.DateFrom));
        initialValues.put("DateTo", model.DateTo);
        initialValues.put("DateToMillisecond", TimesUtils.formatTime2Millis(model.DateTo));
        initialValues.put("Status", model.Status);
        // The permission and filter fields are stored as Gson JSON text.
        initialValues.put("EventFiledsPermissions", new Gson().toJson(model.EventFiledsPermissions));
        initialValues.put("UserPermissions", new Gson().toJson(model.UserPermissions));
        initialValues.put("UserEventDataFilters", new Gson().toJson(model.UserEventDataFilters));
        initialValues.put("EventDataPermissionType", new Gson().toJson(model.EventDataPermissionType));
        initialValues.put("EnableAutoPrintMaxPriorityDesign", model.EnableAutoPrintMaxPriorityDesign ? 1 : 0);
        initialValues.put("IsSignCodeEncrypt", model.IsSignCodeEncrypt ? 1 : 0);
        sDBHelper.update(_EventTable, initialValues, "EventId = ?", new String[]{model.EventId + ""});
    }
}
