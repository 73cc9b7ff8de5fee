package com.belredex.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.EventUser;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.HYSignInEventDevice;
import com.belredex.entry.ImageUrl;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.PartScanLog;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotGroup;
import com.belredex.entry.SyncJoinModifyLogs;
import com.belredex.entry.UserListResult;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.utils.LockProxy;
import com.belredex.utils.TimesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppDbHelper {
    private static DBHelper sDBHelper = null;
    public static String _EventUserTableV2 = "eventuser_v2";// 保存往本地数据库中的参会人表
    private static String _SignInDeviceSyncLog = "SignInDeviceSyncLog";//签到设备表
    public static  String _PartScanLogTable = "partscanlog";// 部分扫码签到记录表
    public static String _JoinModifyLogsTable = "JoinModifyLogs";//表单修改记录表

    public static  String _SpotGroupTable= "spotgroup";//签到组
    public static  String _QrCodeLogTable = "qrcode_log";// 保存往二维码签到记录
    private Gson gson;
    public List<String> eventExtraFields;

    //保存签到设备数据
    public  void saveEventDevice(List<HYSignInEventDevice> devices){
        if (devices==null) return;
        sDBHelper.delete(_SignInDeviceSyncLog,null,null);

        ContentValues[] awardContentValues = new ContentValues[devices.size()];
        int i=0;
        for(HYSignInEventDevice device:devices){
            ContentValues cv = new ContentValues();
            cv.put("SpotName",device.SpotName);
            cv.put("LoginName",device.LoginName);
            cv.put("DeviceStatus",""+device.DeviceStatus);
            cv.put("DeviceType",""+device.DeviceType);
            cv.put("LastOperationTime",device.LastOperationTime);
            cv.put("LastSpotId",""+device.LastSpotId);
            cv.put("EventDeviceCode",""+device.EventDeviceCode);
            cv.put("EventDeviceName",device.EventDeviceName);
            cv.put("EventId",""+device.EventId);
            cv.put("EventDeviceId",""+device.EventDeviceId);
            awardContentValues[i] = cv;
            i++;
        }
        sDBHelper.insert(_SignInDeviceSyncLog,awardContentValues );
    }

    //保存签到组数据
    public void saveSpotGroupList(long eventId, List<SpotGroup> list) {

        if (list==null||list.size()<=0) return;
        sDBHelper.delete(_SpotGroupTable, " EventId = ? ", new String[]{""+eventId});

        ContentValues[] awardContentValues = new ContentValues[list.size()];
        int i=0;
        for(SpotGroup device:list){
            ContentValues cv = new ContentValues();
            cv.put("EventId",device.EventId);
            cv.put("GroupId",device.GroupId);
            cv.put("Name",""+device.Name);
            cv.put("SpotType",""+device.SpotType);
            cv.put("SpotIdList2",new Gson().toJson(device.SpotIdList));
            awardContentValues[i] = cv;
            i++;
        }
        sDBHelper.insert(_SpotGroupTable,awardContentValues );
    }

    //根据EventId查询签到组列表
    public List<SpotGroup> getSignGroupListFromDB(long eventId){
        String sql = "select * from " + _SpotGroupTable + "  where EventId  = " + eventId;

        List<SpotGroup> list = sDBHelper.query(sql, null, SpotGroup.class);

        Type typeSpotFieldList = new TypeToken<List<String>>() {
        }.getType();
        if (list!=null){
            for(SpotGroup g:list){
                g.SpotIdList = gson.fromJson(g.SpotIdList2,typeSpotFieldList);
            }
        }else {
            list =new ArrayList<>();
        }
        return list;
    }

    //根据eventId查询参会人头像的链接地址
    public List<ImageUrl> loadAllUserImageUrl(long eventId) {
        String sql = "select EventUserJoinImage from " + _EventUserTableV2 + "  where EventId  = " + eventId;
        List<ImageUrl> imageUrl = sDBHelper.query(sql, null, ImageUrl.class);
        return imageUrl;
    }
    //根据EventId 和 签到码，查询参会人信息
    public EventUser getEventUserBySignCode(long eventId, String signCode) {
        String sql = "select * from " + _EventUserTableV2 + " where EventId = " + eventId +
                " and SignInCode =  '" + String.valueOf(signCode).replace("'", "''") + "'";

        List<EventUser> user = sDBHelper.query(sql, null, EventUser.class);
        if (user == null || user.size() == 0) {
            return null;
        }
        return user.get(0);
    }

    //保存参会人修改记录
    public  boolean  saveJoinModifyLogs(JoinModifyLogs logs){
        Log.d("1234","save : " + (logs != null && logs.FieldList != null && !logs.FieldList.isEmpty()) );
        if (logs != null && logs.FieldList != null && !logs.FieldList.isEmpty()) {

            ContentValues cv = new ContentValues();
            cv.put("EventId", logs.EventId);//活动Id
            cv.put("LogGuid", logs.LogGuid);//操作Guid标识
            cv.put("LogId", logs.LogId);
            cv.put("JoinId", logs.JoinId);
            cv.put("JoinUuid", logs.JoinUuid);//参会人的唯一标识
            cv.put("JoinCateId", logs.JoinCateId);
            cv.put("JoinCateName", logs.JoinCateName); //参会人分类名称
            cv.put("TicketId", logs.TicketId); //票种Id
            cv.put("Status", logs.Status);
            cv.put("FieldList", new Gson().toJson(logs.FieldList));
            cv.put("FromStackTrace", logs.FromStackTrace); //上一步的StackTrace
            boolean isSuccess = sDBHelper.insert(_JoinModifyLogsTable, cv) > 0;
            return isSuccess;
        } else {
            return false;
        }
    }

    //查询参会人修改记录
    public  SyncJoinModifyLogs queryAllJoinModifyLogs(long eventId, String joinUuids) {
        //查询参会人是否被修改
        List<Long> ids = new ArrayList<>();
        String sql = "select * from " + _JoinModifyLogsTable + " where EventId  = " + eventId;
        sql += " and Status = 0";
        if (!TextUtils.isEmpty(joinUuids)) {
            sql += " and JoinUuid in ( " + joinUuids + " )";
        }
        SyncJoinModifyLogs syncJoinModifyLogs = new SyncJoinModifyLogs();
        List<JoinModifyLogs> dataList = sDBHelper.query(sql, null, JoinModifyLogs.class);
        Map<String,JoinModifyLogs> joinModifyLogMap=new HashMap<>();
        for (JoinModifyLogs join : dataList) {
            JoinModifyLogs mJoinModifyLogs=null;
            ids.add(join.Id);
            if(joinModifyLogMap.containsKey(join.JoinUuid)){
                mJoinModifyLogs=joinModifyLogMap.get(join.JoinUuid);

            }else{
                mJoinModifyLogs=join;
                joinModifyLogMap.put(join.JoinUuid,join);
            }

            for (FieldModifyDetail field : join.FieldList) {
                if(mJoinModifyLogs==join){
                    continue;
                }else{
                    if(mJoinModifyLogs.FieldList.contains(field)){
                        mJoinModifyLogs.FieldList.remove(field);
                    }
                    mJoinModifyLogs.FieldList.add(field);
                }
            }
        }
        List<JoinModifyLogs> modifyLogsList=new ArrayList<>();
        for(Map.Entry<String,JoinModifyLogs> entry:joinModifyLogMap.entrySet()){
            modifyLogsList.add(entry.getValue());
        }

        syncJoinModifyLogs.JoinModifyLogsList = modifyLogsList;
        syncJoinModifyLogs.ids = ids;
        return syncJoinModifyLogs;
    }
    //查询参会人修改记录
    public  Map<String,JoinModifyLogs> queryAllJoinModifyLogsMap(long eventId, String joinUuids) {
        //查询参会人是否被修改
        String sql = "select * from " + _JoinModifyLogsTable + " where EventId  = " + eventId;
        sql += " and Status = 0";
        if (!TextUtils.isEmpty(joinUuids)) {
            sql += " and JoinUuid in ( " + joinUuids + " )";
        }
            List<JoinModifyLogs> dataList = sDBHelper.query(sql, null, JoinModifyLogs.class);
        Map<String,JoinModifyLogs> joinModifyLogMap=new HashMap<>();
        for (JoinModifyLogs join : dataList) {
            JoinModifyLogs mJoinModifyLogs=null;
            if(joinModifyLogMap.containsKey(join.JoinUuid)){
                mJoinModifyLogs=joinModifyLogMap.get(join.JoinUuid);

            }else{
                mJoinModifyLogs=join;
                joinModifyLogMap.put(join.JoinUuid,join);
            }

            for (FieldModifyDetail field : join.FieldList) {
                if(mJoinModifyLogs.FieldList.contains(field)){
                    mJoinModifyLogs.FieldList.remove(field);
                }
                mJoinModifyLogs.FieldList.add(field);
            }
        }
        return joinModifyLogMap;
    }

    // 批量更新修改记录的上传状态
    public void UpdateJoinModifyLogsSynCountByUUids(long eventId, String joinUuids, String ids) {
        String cur_time = TimesUtils.getStandardTime();
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(_JoinModifyLogsTable)
                .append(" set Status=").append(2)
                .append(",UploadBatchNo='").append(cur_time)
                .append("',UploadTime='").append(cur_time)
                .append("' where EventId=").append(eventId)
                .append(" and JoinUuid in (").append(joinUuids).append(") ")
                .append(TextUtils.isEmpty(ids) ? " " : " and Id in (" + ids + ") ");
        sDBHelper.execute(sb.toString(), new Object[0]);
    }

    // 批量更新修改记录的上传状态
    public void UpdateJoinModifyLogsSynCountByIds(long eventId, String ids) {
        String cur_time = TimesUtils.getStandardTime();
        StringBuilder sb = new StringBuilder();
        sb.append("update ").append(_JoinModifyLogsTable)
                .append(" set Status=").append(2)
                .append(",UploadBatchNo='").append(cur_time)
                .append("',UploadTime='").append(cur_time)
                .append("' where EventId=").append(eventId)
                .append(" and Id in (").append(ids).append(")");
        sDBHelper.execute(sb.toString(), new Object[0]);
    }

    //根据uuid 更新修改记录用户信息
    public  void  UpdateUserByFields(JoinModifyLogs joinModifyLogs){
        if(joinModifyLogs!=null&&joinModifyLogs.FieldList!=null&&!joinModifyLogs.FieldList.isEmpty()){
            ContentValues cv=new ContentValues();
            for(FieldModifyDetail field:joinModifyLogs.FieldList){
                if ("IsPaid".equals(field.Key)||"IsSignIn".equals(field.Key)){//判断是否签到、已付款的修改
                    cv.put(field.Key,"true".equals(field.Value)?"1":"0");
                }
                else {
                    cv.put(field.Key, field.Value);
                }
            }
            String whereClause = " EventId=? and uuid=? ";
            String[] whereArgs = new String[]{"" + joinModifyLogs.EventId, joinModifyLogs.JoinUuid};
            sDBHelper.update(_EventUserTableV2, cv, whereClause, whereArgs);
        }

    }

    //根据Uuid查询参会人
    public EventUser getEventUserByUuId(long eventId, String uuid) {
        String sql = "select * from " + _EventUserTableV2 + " where EventId = " + eventId +
                " and uuid =  '" + String.valueOf(uuid).replace("'", "''") + "'" ;
        List<EventUser> eventUser = sDBHelper.query(sql, null, EventUser.class);
        if (eventUser == null || eventUser.size()==0) {
            return null;
        }else {
            return eventUser.get(0);
        }
    }

    //删除当前活动中同uuid的参会人，再插入传入的参会人列表
    public  long saveUserList2EventUserV2FromResultUi(List<EventUser> userList, Spot currentSpot) {
        Log.d("AppDbHelper","--->call saveUserList2EventUserV2 保存参会人列表");
        if (userList == null || userList.size() < 1) {
            return 0;
        }
        ContentValues[] user_contentValues = new ContentValues[userList.size()];
        int i = 0;
        StringBuffer scannedUuids = new StringBuffer();
        List<String> scannedUuidArgs = new ArrayList<>();

        //过滤重复的uuid
        List<String> doQueryJoinUuiD=new ArrayList<>();
        Map<String, JoinModifyLogs> queryAllJoinModifyLogsMap=null;
        //查询
        if(MyApp.getInstance().SIGN_MODE==3){
            String ThreadId = Thread.currentThread().getId()+"";
            boolean b= LockProxy.getInstance().checkControlBatch(userList,""+ThreadId);
            if(!b){
                for(int j=0;j!=3;j++){
                    try{
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    b=LockProxy.getInstance().checkControlBatch(userList,""+Thread.currentThread().getId());
                    if(b){
                        break;
                    }
                }
            }
            if(b){
                queryAllJoinModifyLogsMap = queryAllJoinModifyLogsMap(MyApp.getInstance().CurrentEventId,  null);
            }else{
                return -1;
            }
        }

        for (EventUser user : userList) {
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
            ContentValues cv = new ContentValues();
            cv.put("EventId", user.EventId);
            cv.put("JoinCateId", user.JoinCateId);
            cv.put("JoinId", user.JoinId);
            cv.put("FullPY", user.FullPY);
            cv.put("AddTime", user.AddTime);
            cv.put("RealName", user.RealName);
            cv.put("EventUserJoinImage", user.EventUserJoinImage);
            cv.put("Email", user.Email);
            cv.put("CardImagePath", user.CardImagePath);
            cv.put("Company", user.Company);
            cv.put("Mobile", user.Mobile);
            cv.put("Status", user.Status);
            cv.put("PrintCount", user.PrintCount);
            cv.put("LastPrintTime", user.LastPrintTime);
            cv.put("PrintBG", user.PrintBG);
            cv.put("TicketId", user.TicketId);
            cv.put("IsPaid", user.IsPaid ? 1 : 0);
            cv.put("IsSignIn", user.IsSignIn ? 1 : 0);
            cv.put("SignInCode", user.SignInCode);
            cv.put("IdCardNo", user.IdCardNo);
            cv.put("TrackingCode", user.TrackingCode);
            cv.put("SignInTime", user.SignInTime);
            cv.put("UpdateTime", user.UpdateTime);
            cv.put("PayTime", user.PayTime);

            cv.put("__v", user.__v);
            cv.put("FromSite", user.FromSite);
            cv.put("NeedUpLoad", user.NeedUpLoad ? 1 : 0);
            cv.put("ScanCounting", user.ScanCounting);
            cv.put("LastCheckedTime", user.LastCheckedTime);
            cv.put("LastScanId", user.LastScanId);
            // 扩展字段中不保存ExtraFields2
            if(user.ExtraFields!=null&& user.ExtraFields.containsKey("ExtraFields2")) {

                user.ExtraFields.remove("ExtraFields2");
            }


            cv.put("PosStatusEx", user.PosStatusEx);
            cv.put("DepartmentEx", user.DepartmentEx);
            cv.put("ChangedColumns", user.ChangedColumns);
            cv.put("SendSMSTimes", user.SendSMSTimes);
            cv.put("CreateTime", user.CreateTime);
            cv.put("TicketPrice", user.TicketPrice);
            cv.put("TicketTitle", user.TicketTitle);
            cv.put("JoinCateName", user.JoinCateName);
            cv.put("uuid", user.uuid);
            cv.put("CountryEx", user.CountryEx);
            cv.put("CityEx", user.CityEx);
            cv.put("SendCodeTimes", user.SendCodeTimes);
            cv.put("UserGroup", user.UserGroup);
            cv.put("MemberNumber", user.MemberNumber);
            cv.put("WeiXinOpenId", user.WeiXinOpenId);
            cv.put("EventTitle", user.EventTitle);
            cv.put("UserId", user.UserId);
            cv.put("AllowExchangeNameCard", user.AllowExchangeNameCard);
            cv.put("ConfirmTime", user.ConfirmTime);
            cv.put("PNOpenId", user.PNOpenId);
            cv.put("TotalAwardMoney", user.TotalAwardMoney);
            cv.put("LastAwardTime", user.LastAwardTime);
            cv.put("AwardLotteryIds", user.AwardLotteryIds);

            cv.put("JoinContactId", user.JoinContactId);
            cv.put("SiteDiscountCode", user.SiteDiscountCode);
            cv.put("AllowSendCodeTimes", user.AllowSendCodeTimes);
            cv.put("AllowSendSMSTimes", user.AllowSendSMSTimes);
            cv.put("IdCardType", user.IdCardType);
            cv.put("ProvinceEx", user.ProvinceEx);
            cv.put("AddIP", user.AddIP);
            cv.put("UpdateIP", user.UpdateIP);
            cv.put("Remarks", user.Remarks);
            cv.put("WeiXin", user.WeiXin);

            cv.put("BelongsUserId", user.BelongsUserId);
            cv.put("OrderIdList", gson.toJson(user.OrderIdList));

            if (user.ExtraFields != null && !user.ExtraFields.isEmpty()) {
                Iterator<Map.Entry<String, String>> iter = user.ExtraFields.entrySet().iterator();
                Map.Entry<String, String> kv;
                while (iter.hasNext()) {
                    kv = iter.next();
                    // 只保存属于当前活动的扩展字段
                    if (eventExtraFields != null && eventExtraFields.contains(kv.getKey())) {
                        cv.put(kv.getKey(), kv.getValue());
                    }
                }
            }
            if(!doQueryJoinUuiD.contains(user.uuid)){
                user_contentValues[i] = cv;
                doQueryJoinUuiD.add(user.uuid);
            }
            i++;
            int jj = i;
            if (jj == userList.size()) {
                scannedUuids.append("?");
            } else {
                scannedUuids.append("?,");
            }
            scannedUuidArgs.add(String.valueOf(user.uuid));
            if (MyApp.getInstance().SIGN_MODE==3&&queryAllJoinModifyLogsMap != null && !queryAllJoinModifyLogsMap.isEmpty()) {
                if(queryAllJoinModifyLogsMap.containsKey(user.uuid)){

                    JoinModifyLogs joinModifyLogs = queryAllJoinModifyLogsMap.get(user.uuid);
                    if (joinModifyLogs != null && joinModifyLogs.FieldList != null) {
                        for(FieldModifyDetail field:joinModifyLogs.FieldList){
                            if ("IsPaid".equals(field.Key)||"IsSignIn".equals(field.Key)){//判断是否签到、已付款的修改
                                cv.put(field.Key,"true".equals(field.Value)?"1":"0");
                            }
                            else {
                                cv.put(field.Key, field.Value);
                            }
                        }
                    }
                }

            }
        }

        List<String> deleteArgs = new ArrayList<>();
        deleteArgs.add("" + MyApp.getInstance().CurrentEventId);
        deleteArgs.addAll(scannedUuidArgs);
        sDBHelper.delete(_EventUserTableV2, "EventId = ?  and  uuid IN ( " + scannedUuids.toString() + " ) ", deleteArgs.toArray(new String[0]));
        long row = sDBHelper.insert(_EventUserTableV2, user_contentValues);
        Log.d("AppDbHelper","参会人列表插入成功");
        if(MyApp.getInstance().SIGN_MODE==3){
            LockProxy.getInstance().remove(userList);
        }
        return row;
    }
    /**
     * 参会人的签到状态是根据签到日志表查询的，如果签到日志表有签到日志，则标为已签到
     *
     * @param queryResult
     * @return
     */
    public UserListResult getEventUserSignStatusBySignLog(UserListResult queryResult) {
        if (queryResult == null || queryResult.data == null || queryResult.data.size() <= 0) {
            return queryResult;
        }
        for (EventUser u : queryResult.data) {
            // 如果签到日志表有签到日志，则标为已签到
            ScanLog scanLog512 = getOneScanLog(""+u.JoinId, MyApp.getInstance().CurrentSpotId, MyApp.getInstance().CurrentEventId);

            u.SpotSignTime=scanLog512==null?"":scanLog512.AddTime;
            u.IsSignInBySignLog = scanLog512 != null;
        }

        return queryResult;
    }
    /**
     * 部分扫码签到
     *
     * @param singInCode
     * @return 是否重复签到
     */
    public boolean markOnPartScan(String singInCode, String spotId) {
        String sql = "select * from " + _PartScanLogTable + "  where SpotId  = " + spotId + " and SignInCode = '" + String.valueOf(singInCode).replace("'", "''") + "'";
        List<PartScanLog> pslList = sDBHelper.query(sql, null, PartScanLog.class);
        boolean isRepeat = pslList != null && pslList.size() != 0;

        ContentValues cv = new ContentValues();
        cv.put("SignInCode", singInCode);
        cv.put("LogGuid", UUID.randomUUID().toString());
        cv.put("Direction", 0);
        cv.put("EventId", MyApp.getInstance().CurrentEventId);
        cv.put("SpotId", spotId);
        cv.put("DeviceCode", MyApp.getInstance().equipmentName);
        cv.put("SignInTime", TimesUtils.formatMills2NetDate(new Date()));
        cv.put("IsRepeat", isRepeat ? 1 : 0);
        cv.put("SynCount", -1);
        sDBHelper.insert(_PartScanLogTable, cv);

        return isRepeat;
    }

    public void markOnQrCode(String qrcodeStr, String gate_no, String signin_time, String sings_loc, String gate_loc) {
        ContentValues cv = new ContentValues();
        cv.put("qrcodeStr", qrcodeStr);
        cv.put("gateNo", gate_no);
        cv.put("signInTime", signin_time);
        cv.put("signInLoc", sings_loc);
        cv.put("gateLoc", gate_loc);

        cv.put("SynCount", -1);
        sDBHelper.insert(_QrCodeLogTable, cv);
    }

    private String GetStatusString(int status) {
        switch (status) {
            case 0:
                return "待审核";
            case 1:
                return "已审核";
            case 2:
                return "已拒绝";
            case 3:
                return "取消报名";
            case 4:
                return "请假";
            default:
                return "***";
        }
    }

}
