package com.belredex.api;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SyncEvent;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.utils.LockProxy;
import com.belredex.utils.TimesUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Writes scan logs and attendee lists into local tables, replacing earlier rows for the same keys
 * before each insert. The table names and sDBHelper are static, so every instance shares them.
 */
public class AppDbHelper {

    private static DBHelper sDBHelper;

    public static String _ConsolveEventuserTableV2 = "consolve_eventuser_v2";

    public static String _ScanTable = "scanlog";//扫码记录表

    public static String _ScanDeviceTable = "scanlogdevice";//扫码记录表

    public static String _EventUserTableV2 = "eventuser_v2";

    private Gson gson;

    /**
     * 拡展字段列表
     */
    public List<String> eventExtraFields;

    /**
     * Returns one page of rows, newest addTime first. The where text goes after "A where", so it
     * may use the alias A, and any values in it must be ? placeholders that match args. An offset
     * of 40 with a limit of 20 gives rows 41 to 60.
     */
    private List<EventUser> QueryConsloveEventUserList(String where, String[] args, int offset, int limit) {
        String sql = "select * from " + _ConsolveEventuserTableV2 + " A where " + where + " order by addTime DESC Limit "
                + String.valueOf(limit) + " Offset " + String.valueOf(offset);
        List<EventUser> list = sDBHelper.query(sql, args, EventUser.class);
        if (list == null) {
            return list;
        }
        return list;
    }

    /**
     * Each log goes through deteOneScanLog by LogGUID and EventId before the single insert. Logs
     * marked deleted also go through it but get no insert values.
     */
    public long SaveScanList(List<ScanLog> list) {
        ContentValues[] valuesArray = new ContentValues[list.size()];
        int index = 0;
        for (ScanLog log : list) {
            deteOneScanLog(log.LogGUID, log.EventId);
            ContentValues values = new ContentValues();
            values.put("AddTime", TimesUtils.formatNetDate2LocalDate(log.AddTime));
            long addTimeMillis = TimesUtils.formatTime2Millis(log.AddTime);
            // fall back to the current time when AddTime cannot be parsed
            values.put("AddTimeMillisecond",
                    addTimeMillis == 0L ? "" + System.currentTimeMillis() : "" + addTimeMillis);
            values.put("EventId", Long.valueOf(log.EventId));
            values.put("DeviceCode", log.DeviceCode);
            values.put("JoinId", Long.valueOf(log.JoinId));
            values.put("ScanCounting", Integer.valueOf(log.ScanCounting));
            values.put("RealName", log.RealName);
            values.put("SendFiles", Integer.valueOf(log.SendFiles ? 1 : 0));
            values.put("ShouldScan", Integer.valueOf(log.ShouldScan ? 1 : 0));
            values.put("SignInCode", log.SignInCode);
            values.put("SpotId", Long.valueOf(log.SpotId));
            values.put("SynCount", Integer.valueOf(log.SynCount));
            values.put("LogId", Long.valueOf(log.LogId));
            values.put("SpotTitle ", log.SpotTitle);
            values.put("IsRepeat", Integer.valueOf(log.IsRepeat ? 1 : 0));
            values.put("UUId", log.UUId);
            values.put("LogGUID", log.LogGUID);
            values.put("SignFromType", Integer.valueOf(log.SignFromType));
            // deleted logs are only removed, not inserted again
            if (log.IsDeleted) {
                // A null slot keeps valuesArray the same length as the list, so index stays in
                // step with the list position.
                valuesArray[index] = null;
            } else {
                valuesArray[index] = values;
            }
            index++;
        }
        return sDBHelper.insert(_ScanTable, valuesArray);
    }

    /**
     * Unlike SaveScanList, nothing is removed first, IsDeleted is ignored and SignFromType is not
     * written. Every log in the list becomes a new row in the device table.
     */
    public long SaveDeviceScanList(List<ScanLog> list) {
        ContentValues[] valuesArray = new ContentValues[list.size()];
        int index = 0;
        for (ScanLog log : list) {
            ContentValues values = new ContentValues();
            values.put("AddTime", TimesUtils.formatNetDate2LocalDate(log.AddTime));
            long addTimeMillis = TimesUtils.formatTime2Millis(log.AddTime);
            // This uses the same fallback as SaveScanList: an AddTime that yields 0 millis is
            // stored as the current time, written as a decimal string.
            values.put("AddTimeMillisecond",
                    addTimeMillis == 0L ? "" + System.currentTimeMillis() : "" + addTimeMillis);
            values.put("EventId", Long.valueOf(log.EventId));
            values.put("DeviceCode", log.DeviceCode);
            values.put("JoinId", Long.valueOf(log.JoinId));
            values.put("ScanCounting", Integer.valueOf(log.ScanCounting));
            values.put("RealName", log.RealName);
            values.put("SendFiles", Integer.valueOf(log.SendFiles ? 1 : 0));
            values.put("ShouldScan", Integer.valueOf(log.ShouldScan ? 1 : 0));
            values.put("SignInCode", log.SignInCode);
            values.put("SpotId", Long.valueOf(log.SpotId));
            values.put("SynCount", Integer.valueOf(log.SynCount));
            values.put("LogId", Long.valueOf(log.LogId));
            values.put("SpotTitle ", log.SpotTitle);
            values.put("IsRepeat", Integer.valueOf(log.IsRepeat ? 1 : 0));
            values.put("UUId", log.UUId);
            values.put("LogGUID", log.LogGUID);
            valuesArray[index] = values;
            index++;
        }
        return sDBHelper.insert(_ScanDeviceTable, valuesArray);
    }

    /**
     * where is appended as is, so its values must come through args.
     */
    private List<EventUser> QueryEventUserList4EventUserV2(String where, String[] args) {
        String sql = "select * from " + _EventUserTableV2 + " where " + where + " ";
        return sDBHelper.query(sql, args, EventUser.class);
    }

    /**
     * The lookup uses the eventId argument, but the saved row takes its EventId from the user. The
     * spot argument is passed as null. A null user returns without writing.
     */
    public void SaveOneUser2EventUserV2(EventUser user, long eventId) {
        if (user == null) {
            return;
        }
        String sql = "select * from " + _EventUserTableV2 + "  where eventId = " + eventId + " and JoinId = " + user.JoinId;
        List<EventUser> list = sDBHelper.query(sql, null, EventUser.class);
        // only save the user when it is not stored yet
        if (list == null || list.size() == 0) {
            List<EventUser> users = new ArrayList<>();
            users.add(user);
            saveUserList2EventUserV2(users, null);
            users.clear();
        }
    }

    /**
     * Returns 0 for a null or empty list. RealName, Email, SignInCode, Company and Mobile are
     * trimmed on the caller's own objects, so the trimmed values remain after the call.
     */
    public long SaveConsloveUserList(List<EventUser> list) {
        if (list != null && list.size() >= 1) {
            ContentValues[] valuesArray = new ContentValues[list.size()];
            List<String> savedUuids = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                EventUser user = list.get(i);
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
                ContentValues values = new ContentValues();
                values.put("EventId", Long.valueOf(user.EventId));
                values.put("JoinCateId", Long.valueOf(user.JoinCateId));
                values.put("JoinId", Long.valueOf(user.JoinId));
                values.put("FullPY", user.FullPY);
                values.put("AddTime", user.AddTime);
                values.put("RealName", user.RealName);
                values.put("EventUserJoinImage", user.EventUserJoinImage);
                values.put("SignImagePath", user.SignImagePath);
                values.put("Email", user.Email);
                values.put("CardImagePath", user.CardImagePath);
                values.put("Company", user.Company);
                values.put("Mobile", user.Mobile);
                values.put("Status", Integer.valueOf(user.Status));
                values.put("PrintCount", Integer.valueOf(user.PrintCount));
                values.put("LastPrintTime", user.LastPrintTime);
                values.put("PrintBG", user.PrintBG);
                values.put("TicketId", Integer.valueOf(user.TicketId));
                values.put("IsPaid", Integer.valueOf(user.IsPaid ? 1 : 0));
                values.put("IsSignIn", Integer.valueOf(user.IsSignIn ? 1 : 0));
                values.put("SignInCode", user.SignInCode);
                values.put("IdCardNo", user.IdCardNo);
                values.put("TrackingCode", user.TrackingCode);
                values.put("SignInTime", user.SignInTime);
                values.put("UpdateTime", user.UpdateTime);
                values.put("PayTime", user.PayTime);
                values.put("__v", Integer.valueOf(user.__v));
                values.put("FromSite", Integer.valueOf(user.FromSite));
                values.put("NeedUpLoad", Integer.valueOf(user.NeedUpLoad ? 1 : 0));
                values.put("ScanCounting", Integer.valueOf(user.ScanCounting));
                values.put("LastCheckedTime", user.LastCheckedTime);
                values.put("LastScanId", Integer.valueOf(user.LastScanId));
                // Removing ExtraFields2 from the user's own map keeps it out of the extra-field
                // columns below and also drops it from the caller's object.
                if (user.ExtraFields != null && user.ExtraFields.containsKey("ExtraFields2")) {
                    user.ExtraFields.remove("ExtraFields2");
                }
                values.put("PosStatusEx", user.PosStatusEx);
                values.put("SendSMSTimes", Integer.valueOf(user.SendSMSTimes));
                values.put("CreateTime", user.CreateTime);
                values.put("TicketPrice", user.TicketPrice);
                values.put("TicketTitle", user.TicketTitle);
                values.put("JoinCateName", user.JoinCateName);
                values.put("uuid", user.uuid);
                values.put("CountryEx", user.CountryEx);
                values.put("CityEx", user.CityEx);
                values.put("SendCodeTimes", Long.valueOf(user.SendCodeTimes));
                values.put("UserGroup", user.UserGroup);
                values.put("MemberNumber", user.MemberNumber);
                values.put("WeiXinOpenId", user.WeiXinOpenId);
                values.put("EventTitle", user.EventTitle);
                values.put("UserId", Long.valueOf(user.UserId));
                values.put("AllowExchangeNameCard", user.AllowExchangeNameCard);
                values.put("ConfirmTime", user.ConfirmTime);
                values.put("PNOpenId", user.PNOpenId);
                values.put("TotalAwardMoney", user.TotalAwardMoney);
                values.put("LastAwardTime", user.LastAwardTime);
                values.put("AwardLotteryIds", user.AwardLotteryIds);
                values.put("JoinContactId", Long.valueOf(user.JoinContactId));
                values.put("SiteDiscountCode", user.SiteDiscountCode);
                values.put("AllowSendCodeTimes", Integer.valueOf(user.AllowSendCodeTimes));
                values.put("AllowSendSMSTimes", Integer.valueOf(user.AllowSendSMSTimes));
                values.put("IdCardType", user.IdCardType);
                values.put("ProvinceEx", user.ProvinceEx);
                values.put("AddIP", user.AddIP);
                values.put("UpdateIP", user.UpdateIP);
                values.put("Remarks", user.Remarks);
                values.put("WeiXin", user.WeiXin);
                values.put("BelongsUserId", Long.valueOf(user.BelongsUserId));
                // OrderIdList is stored as its Gson JSON text.
                values.put("OrderIdList", gson.toJson(user.OrderIdList));
                // only extra fields known to the event have a column
                if (user.ExtraFields != null && !user.ExtraFields.isEmpty()) {
                    for (Map.Entry<String, String> entry : user.ExtraFields.entrySet()) {
                        if (eventExtraFields.contains(entry.getKey())) {
                            values.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // skip duplicate uuids within the same batch
                if (!savedUuids.contains(user.uuid)) {
                    // A repeated uuid leaves its slot null, so only the first occurrence in the
                    // list is inserted.
                    valuesArray[i] = values;
                    savedUuids.add(user.uuid);
                }
                // This delete runs for every user, duplicates included. It matches JoinId or uuid
                // within the user's own EventId. All deletes finish before the single insert
                // below.
                sDBHelper.delete(_ConsolveEventuserTableV2, "EventId = ? and ( JoinId = ? or uuid = ? )",
                        new String[]{"" + user.EventId, "" + user.JoinId, user.uuid});
                Log.v("AppDbHelper", "\u65b0\u7684\u53c2\u4f1a\u4eba\u5217\u8868\uff0c\u7528\u6237" + user.RealName);
            }
            long insert = sDBHelper.insert(_ConsolveEventuserTableV2, valuesArray);
            Log.d("AppDbHelper", "\u53c2\u4f1a\u4eba\u5217\u8868\u63d2\u5165\u6210\u529f");
            return insert;
        }
        return 0L;
    }

    /**
     * Replaces the eventuser_v2 rows for every uuid in the list under the current event, then
     * removes the rows of users marked deleted. Returns 0 for a null or empty list, and -1 in sign
     * mode 3 when the batch lock cannot be taken.
     */
    public long saveUserList2EventUserV2(List<EventUser> list, Spot spot) {
        Log.d("AppDbHelper", "--->call saveUserList2EventUserV2 \u4fdd\u5b58\u53c2\u4f1a\u4eba\u5217\u8868");
        if (list != null && list.size() >= 1) {
            ContentValues[] valuesArray = new ContentValues[list.size()];
            StringBuffer uuidBuffer = new StringBuffer();
            List<String> savedUuids = new ArrayList<>();
            StringBuffer deletedUuidBuffer = new StringBuffer();
            int signMode = MyApp.getInstance().SIGN_MODE;
            Map<String, JoinModifyLogs> modifyLogsMap = null;
            // In sign mode 3 the batch has to be claimed through LockProxy under the current
            // thread id. The lock is released by remove(list) after all writes.
            if (signMode == 3) {
                String threadId = "" + Thread.currentThread().getId();
                boolean canNext = LockProxy.getInstance().checkControlBatch(list, "" + threadId);
                Log.d("AppDbHelper-lock", "--2222--->>>canNext = " + canNext + " :: threadid = " + threadId);
                // retry acquiring the batch lock up to three times
                if (!canNext) {
                    // After the first attempt there are up to three more, one second apart, so a
                    // blocked batch waits about three seconds before giving up. An interrupt only
                    // ends the current sleep early.
                    for (int retry = 0; retry != 3; retry++) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        canNext = LockProxy.getInstance()
                                .checkControlBatch(list, "" + Thread.currentThread().getId());
                        if (canNext) {
                            break;
                        }
                    }
                }
                // When the lock is still not held, a SyncEvent is posted and nothing is written.
                if (!canNext) {
                    SyncEvent event = new SyncEvent();
                    event.msg = "3\u6b21\u91cd\u8bd5\u83b7\u9501\u5931\u8d25\uff0c\u653e\u5f03\u540e\u53f0\u6b64\u6b21\u5165\u5e93";
                    EventBus.getDefault().post(event);
                    return -1L;
                }
                // Pending field edits for the current event, keyed by uuid, are loaded once per
                // batch.
                modifyLogsMap = queryAllJoinModifyLogsMap(MyApp.getInstance().CurrentEventId, null);
            }
            int index = 0;
            while (index < list.size()) {
                EventUser user = list.get(index);
                // Single quotes are doubled so the uuid can sit inside a literal IN list. For
                // example, ab'c becomes 'ab''c'. A null uuid becomes the text 'null'.
                String quotedUuid = "'" + String.valueOf(user.uuid).replace("'", "''") + "'";
                if (user.IsDeleted) {
                    // A comma follows every deleted uuid except at the last list position. So a
                    // trailing comma is left whenever the last user is not deleted, and it is
                    // stripped before the delete below.
                    if (index + 1 == list.size()) {
                        deletedUuidBuffer.append(quotedUuid);
                    } else {
                        deletedUuidBuffer.append(quotedUuid + ",");
                    }
                }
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
                ContentValues values = new ContentValues();
                values.put("EventId", Long.valueOf(user.EventId));
                values.put("JoinCateId", Long.valueOf(user.JoinCateId));
                values.put("JoinId", Long.valueOf(user.JoinId));
                values.put("FullPY", user.FullPY);
                values.put("AddTime", user.AddTime);
                values.put("RealName", user.RealName);
                values.put("EventUserJoinImage", user.EventUserJoinImage);
                values.put("SignImagePath", user.SignImagePath);
                values.put("Email", user.Email);
                values.put("CardImagePath", user.CardImagePath);
                values.put("Company", user.Company);
                values.put("Mobile", user.Mobile);
                values.put("Status", Integer.valueOf(user.Status));
                values.put("PrintCount", Integer.valueOf(user.PrintCount));
                values.put("LastPrintTime", user.LastPrintTime);
                values.put("PrintBG", user.PrintBG);
                values.put("TicketId", Integer.valueOf(user.TicketId));
                values.put("IsPaid", Integer.valueOf(user.IsPaid ? 1 : 0));
                values.put("IsSignIn", Integer.valueOf(user.IsSignIn ? 1 : 0));
                values.put("SignInCode", user.SignInCode);
                values.put("IdCardNo", user.IdCardNo);
                values.put("TrackingCode", user.TrackingCode);
                values.put("SignInTime", user.SignInTime);
                values.put("UpdateTime", user.UpdateTime);
                values.put("PayTime", user.PayTime);
                values.put("__v", Integer.valueOf(user.__v));
                values.put("FromSite", Integer.valueOf(user.FromSite));
                values.put("NeedUpLoad", Integer.valueOf(user.NeedUpLoad ? 1 : 0));
                values.put("ScanCounting", Integer.valueOf(user.ScanCounting));
                values.put("LastCheckedTime", user.LastCheckedTime);
                values.put("LastScanId", Integer.valueOf(user.LastScanId));
                if (user.ExtraFields != null && user.ExtraFields.containsKey("ExtraFields2")) {
                    user.ExtraFields.remove("ExtraFields2");
                }
                values.put("PosStatusEx", user.PosStatusEx);
                values.put("DepartmentEx", user.DepartmentEx);
                values.put("ChangedColumns", user.ChangedColumns);
                values.put("SendSMSTimes", Integer.valueOf(user.SendSMSTimes));
                values.put("CreateTime", user.CreateTime);
                values.put("TicketPrice", user.TicketPrice);
                values.put("TicketTitle", user.TicketTitle);
                values.put("JoinCateName", user.JoinCateName);
                values.put("uuid", user.uuid);
                values.put("CountryEx", user.CountryEx);
                values.put("CityEx", user.CityEx);
                values.put("SendCodeTimes", Long.valueOf(user.SendCodeTimes));
                values.put("UserGroup", user.UserGroup);
                values.put("MemberNumber", user.MemberNumber);
                values.put("WeiXinOpenId", user.WeiXinOpenId);
                values.put("EventTitle", user.EventTitle);
                values.put("UserId", Long.valueOf(user.UserId));
                values.put("AllowExchangeNameCard", user.AllowExchangeNameCard);
                values.put("ConfirmTime", user.ConfirmTime);
                values.put("PNOpenId", user.PNOpenId);
                values.put("TotalAwardMoney", user.TotalAwardMoney);
                values.put("LastAwardTime", user.LastAwardTime);
                values.put("AwardLotteryIds", user.AwardLotteryIds);
                values.put("JoinContactId", Long.valueOf(user.JoinContactId));
                values.put("SiteDiscountCode", user.SiteDiscountCode);
                values.put("AllowSendCodeTimes", Integer.valueOf(user.AllowSendCodeTimes));
                values.put("AllowSendSMSTimes", Integer.valueOf(user.AllowSendSMSTimes));
                values.put("IdCardType", user.IdCardType);
                values.put("ProvinceEx", user.ProvinceEx);
                values.put("AddIP", user.AddIP);
                values.put("UpdateIP", user.UpdateIP);
                values.put("Remarks", user.Remarks);
                values.put("WeiXin", user.WeiXin);
                values.put("BelongsUserId", Long.valueOf(user.BelongsUserId));
                values.put("OrderIdList", gson.toJson(user.OrderIdList));
                if (user.ExtraFields != null && !user.ExtraFields.isEmpty()) {
                    for (Map.Entry<String, String> entry : user.ExtraFields.entrySet()) {
                        if (eventExtraFields != null && eventExtraFields.contains(entry.getKey())) {
                            values.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                if (!savedUuids.contains(user.uuid)) {
                    valuesArray[index] = values;
                    savedUuids.add(user.uuid);
                }
                Log.d("AppDbHelper-log", "---->" + user.RealName);
                index++;
                // index has already moved on, so this checks whether the current user is the last
                // one, and the list gets no trailing comma.
                if (index == list.size()) {
                    uuidBuffer.append(quotedUuid);
                } else {
                    uuidBuffer.append(quotedUuid + ",");
                }
                // keep local field modifications that are not uploaded yet
                if (MyApp.getInstance().SIGN_MODE == 3 && modifyLogsMap != null && !modifyLogsMap.isEmpty()
                        && modifyLogsMap.containsKey(user.uuid)) {
                    JoinModifyLogs logs = modifyLogsMap.get(user.uuid);
                    if (logs != null && logs.FieldList != null) {
                        for (FieldModifyDetail detail : logs.FieldList) {
                            values.put(detail.Key, detail.Value);
                        }
                    }
                }
            }
            // The order matters. Existing rows for the batch are deleted first, then the insert
            // runs, then the deleted uuids are removed, so a user marked deleted is inserted and
            // taken out again rather than left behind. Both deletes use CurrentEventId, not each
            // user's EventId.
            sDBHelper.delete(_EventUserTableV2, "EventId = ?  and  uuid IN ( " + uuidBuffer.toString() + " ) ",
                    new String[]{"" + MyApp.getInstance().CurrentEventId});
            long insert = sDBHelper.insert(_EventUserTableV2, valuesArray);
            StringBuffer deletedUuids = deletedUuidBuffer.toString().endsWith(",")
                    ? deletedUuidBuffer.deleteCharAt(deletedUuidBuffer.lastIndexOf(","))
                    : deletedUuidBuffer;
            sDBHelper.delete(_EventUserTableV2, "EventId = ?  and  uuid IN ( " + deletedUuids.toString() + " ) ",
                    new String[]{"" + MyApp.getInstance().CurrentEventId});
            Log.d("AppDbHelper", "\u53c2\u4f1a\u4eba\u5217\u8868\u63d2\u5165\u6210\u529f");
            // The lock release and the completion event run only after all writes.
            if (MyApp.getInstance().SIGN_MODE == 3) {
                LockProxy.getInstance().remove(list);
                SyncEvent event = new SyncEvent();
                event.msg = "\u6570\u636e\u5165\u5e93\u5b8c\u6210,\u91ca\u653e\u9501...";
                EventBus.getDefault().post(event);
            }
            return insert;
        }
        return 0L;
    }
}
