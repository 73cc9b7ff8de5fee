/*
 * Keeps the local SQLite store behind the sign-in screens. It creates and resets tables for
 * events, spots, attendees, scan logs, code logs, devices and spot groups, and answers the
 * lookups, counts and filters the screens and upload code need. In this class only
 * resetInitEventUserV2Table creates eventuser_v2, adding one TEXT column per extra event field and
 * recording those names in eventExtraFields, which gates every later save of ExtraFields. Scan,
 * code, part-scan and QR logs are written with SynCount -1 and stay pending while below zero; the
 * UpdateXxxSynCount methods add one after upload, and ClearSpotScan, ClearSpotScanBySpotId and
 * ClearCodeLog only remove rows at zero or above. A sign-in by code runs GetUserListByCode, then
 * the spot rules, then MarkOneSign and SaveOneScan, then UpdateUserListV2. Access rules from MyApp
 * and spot FilterCondition trees are turned into SQL by FitUserSqlUtils, or are checked in memory
 * by eventUserFit and eventDataUserFit.
 */
package com.belredex.api;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.EventUser;
import com.belredex.entry.FilterCondition;
import com.belredex.entry.FilterCondition.ValueType;
import com.belredex.utils.SharedPreferencesHelper;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.text.ParseException;
import java.util.Date;
import android.content.ContentValues;
import com.belredex.entry.EventDetails;
import com.belredex.entry.PartScanLog;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.belredex.helper.StringUtils;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.qiandao.utils.FitUserSqlUtils;
import com.belredex.utils.NetWorkUtil;
import com.belredex.utils.TimesUtils;
import com.belredex.utils.UuidUtils;
import java.util.ArrayList;
import java.util.Arrays;
import com.belredex.entry.CodeLog;
import com.belredex.entry.QrCode;
import com.belredex.entry.FieldModifyDetail;
import com.belredex.entry.JoinModifyLogs;
import com.belredex.entry.SyncEvent;
import com.belredex.qiandao.utils.LockProxy;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import android.database.Cursor;
import com.belredex.entry.Event;
import com.belredex.entry.HYJoinContact;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.JoinAndType;
import com.belredex.entry.HYSignInEventDevice;
import com.belredex.entry.ImageUrl;
import com.belredex.entry.SpotGroup;
import com.belredex.entry.SyncJoinModifyLogs;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Every query below goes through the one static DBHelper; instances differ only in their gson and
 * eventExtraFields.
 */
public class AppDbHelper {

	private final static String TAG = AppDbHelper.class.getSimpleName();
	/**
	 * These names are plain static strings, and the create statements below concatenate them
	 * during class initialisation. Reassigning one at runtime would change the SQL built later
	 * inside methods, but not those create strings.
	 */
	public static String _ScanTable = "scanlog";
	public static String _SpotTable = "SpotInfo";
	public static String _EventTable = "event";
	public static String _EventUserTableV2 = "eventuser_v2";
	public static String _ConsolveEventuserTableV2 = "consolve_eventuser_v2";
	private static String _CodeLogTable = "CodeLog";

	private static String _EventReleaseTable = "EventReleaseTable";
	private static String _SignInDeviceSyncLog = "SignInDeviceSyncLog";

	public static String _ScanDeviceTable = "scanlogdevice";
	public static String _SpotGroupTable = "spotgroup";
	/**
	 * Static, so every AppDbHelper shares one DBHelper; each constructor call overwrites it with
	 * DBHelper.instance(context).
	 */
	private static DBHelper sDBHelper;

	/**
	 * Compared with the value stored under the rebuild preference key in the constructor. When the
	 * two differ, the tables dropped by DeleteAllDataTable are rebuilt and the 31QianDao
	 * preference file is wiped, once, before the new value is stored.
	 */
	private static String ReBuildTableVersion = "BuildKey";

	private Gson gson;

	public static String _ContactTable = "contacts";
	public static String _JoinModifyLogsTable = "JoinModifyLogs";
	public static String _PartScanLogTable = "partscanlog";
	public static String _QrCodeLogTable = "qrcode_log";
	/**
	 * markOnPartScan inserts part-scan rows with SynCount -1. GetNeedSynPartScanLogList reads the
	 * rows below zero, and UpdatePartScanLogSynCount, keyed on LogGuid, adds one after upload.
	 */
	public static String createPartScanLogTable = "CREATE TABLE IF NOT EXISTS " + AppDbHelper._PartScanLogTable +
			" (Id integer primary key AutoIncrement," +
			"LogGuid TEXT," +
			"SignInCode varchar(50)," +
			"Direction INTEGER," +
			"EventId INTEGER," +
			"SpotId INTEGER," +
			"DeviceCode TEXT," +
			"SignInTime varchar(50)," +
			"IsRepeat INTEGER DEFAULT 0," +
			"SynCount INTEGER)";


	/**
	 * markOnQrCode inserts QR rows with SynCount -1. Upload pulls the rows below zero, and
	 * UpdateQrCodeLogSynCount bumps a row by its Id.
	 */
	public static String createQrCodeLogTable = "CREATE TABLE IF NOT EXISTS " + AppDbHelper._QrCodeLogTable +
			" (Id integer primary key AutoIncrement," +
			"qrcodeStr varchar(300)," +
			"gateNo TEXT," +
			"signInTime TEXT," +
			"signInLoc TEXT," +
			"gateLoc TEXT," +
			"SynCount INTEGER)";

	/**
	 * SearchUserList, and QueryEventUserList when isConsolve is true, join contacts to attendees
	 * on both EventId and JoinContactId. ExtraInfo holds the gson JSON of HYJoinContact.ExtraInfo.
	 */
	public static String createEventUserContactTable = "CREATE TABLE IF NOT EXISTS " + AppDbHelper._ContactTable +
			" (Id integer primary key AutoIncrement," +
			"Category text," +
			"Company text," +
			"Email text," +
			"Enabled INTEGER," +
			"EventId INTEGER," +
			"ExtraInfo text," +
			"IsForbbitFetchTickets INTEGER," +
			"JoinContactId INTEGER," +
			"MaxJoinCount INTEGER," +
			"MobilePhone text," +
			"Password text," +
			"RealName text," +
			"Remarks text," +
			"WeiXinAppId text," +
			"WeiXinOpenId text" +
			")";

	/**
	 * Status 0 marks edits not yet uploaded, which the two queryAllJoinModifyLogs methods read;
	 * the UpdateJoinModifyLogsSynCount methods set Status 2 and stamp one batch time. FieldList
	 * stores the FieldModifyDetail list as JSON.
	 */
	public static String createJoinModifyLogsTable = "CREATE TABLE IF NOT EXISTS " + AppDbHelper._JoinModifyLogsTable +
			" (Id integer primary key AutoIncrement," +
			"EventId INTEGER," +
			"LogGuid text," +
			"LogId INTEGER," +
			"JoinId INTEGER," +
			"JoinUuid text," +
			"JoinCateId INTEGER," +
			"JoinCateName text," +
			"TicketId INTEGER," +
			"FailedMessage text," +
			"UploadTime text," +
			"FromStackTrace text," +
			"UploadBatchNo text," +
			"Status INTEGER," +
			"FieldList text)";

	// %s takes the extra field columns
	public static String CreateEventUserV2TableBuilder = " CREATE TABLE IF NOT EXISTS " + AppDbHelper._EventUserTableV2 +
			" (Id integer primary key AutoIncrement," +
			"EventId INTEGER," +
			"JoinCateId INTEGER," +
			"JoinId INTEGER," +
			"AddTime varchar(50)," +
			"RealName varchar(120)," +
			"FullPY text," +
			"EventUserJoinImage varchar(200)," +
			"Email varchar(120)," +
			"CardImagePath text," +
			"SignImagePath text," +
			"Company text," +
			"DepartmentEx text," +
			"Mobile varchar(50)," +
			"Status INTEGER," +
			"PrintCount INTEGER," +
			"LastPrintTime varchar(50)," +
			"PrintBG varchar(150)," +
			"TicketId INTEGER," +
			"IsSignIn INTEGER," +
			"IsPaid INTEGER," +
			"SignInCode varchar(50)," +
			"IdCardNo varchar(50)," +
			"TrackingCode varchar(50)," +
			"SignInTime varchar(50)," +
			"UpdateTime varchar(50)," +
			"__v INTEGER," +

			"FromSite INTEGER," +
			"NeedUpLoad INTEGER," +
			"ScanCounting INTEGER," +
			"LastScanId INTEGER," +
			"LastCheckedTime varchar(50)," +
			"PosStatusEx varchar(150)," +
			"PayTime varchar(50)," +
			"PayType INTEGER DEFAULT 1," +
			"uuid text, " +
			"SendSMSTimes INTEGER DEFAULT 0, " +
			"CreateTime text, " +
			"TicketPrice  text, " +
			"TicketTitle  text, " +
			"JoinCateName  text, " +
			"ChangedColumns text," +
			"CountryEx text," +
			"CityEx text,"+
			"SendCodeTimes INTEGER,"+
			"UserGroup text,"+
			"MemberNumber text,"+
			"WeiXinOpenId text,"+
			"EventTitle text,"+
			"UserId INTEGER,"+
			"AllowExchangeNameCard text,"+
			"ConfirmTime text,"+
			"PNOpenId text,"+
			"TotalAwardMoney text,"+
			"LastAwardTime text,"+
			"AwardLotteryIds text,"+
			"JoinContactId INTEGER,"+
			"SiteDiscountCode text,"+
			"AllowSendCodeTimes INTEGER,"+
			"AllowSendSMSTimes INTEGER,"+
			"IdCardType text,"+
			"StatusStr text,"+
			"ProvinceEx text,"+
			"AddIP text,"+
			"UpdateIP text,"+
			"Remarks text,"+
			"WeiXin text,"+
			"BelongsUserId INTEGER,"+
			"OrderIdList text,"+
			"%s)";

	/**
	 * Template for consolve_eventuser_v2 with the same columns as the eventuser_v2 template.
	 * resetInitConesloveEventUserV2Table fills the %s with extra columns, then drops and recreates
	 * the table.
	 */
	public static String create_Console_userTableV2TableBuilder = " CREATE TABLE IF NOT EXISTS "
			+ AppDbHelper._ConsolveEventuserTableV2
			+ " (Id integer primary key AutoIncrement,"
			+ "EventId INTEGER,"
			+ "JoinCateId INTEGER,"
			+ "JoinId INTEGER,"
			+ "AddTime varchar(50),"
			+ "RealName varchar(120),"
			+ "FullPY text,"
			+ "EventUserJoinImage varchar(200),"
			+ "Email varchar(120),"
			+ "CardImagePath text,"
			+ "SignImagePath text,"
			+ "Company text,"
			+ "Mobile varchar(50),"
			+ "Status INTEGER,"
			+ "PrintCount INTEGER,"
			+ "LastPrintTime varchar(50),"
			+ "PrintBG varchar(150),"
			+ "TicketId INTEGER,"
			+ "IsSignIn INTEGER,"
			+ "IsPaid INTEGER,"
			+ "SignInCode varchar(50),"

			+ "IdCardNo varchar(50),"
			+ "TrackingCode varchar(50),"
			+ "SignInTime varchar(50),"
			+ "UpdateTime varchar(50),"
			+ "__v INTEGER,"

			+ "FromSite INTEGER,"
			+ "NeedUpLoad INTEGER,"
			+ "ScanCounting INTEGER," + "LastScanId INTEGER,"
			+ "LastCheckedTime varchar(50)," + "PosStatusEx varchar(150),"
			+ "PayTime varchar(50)," + "PayType INTEGER DEFAULT 1," + "uuid text, "
			+ "SendSMSTimes INTEGER DEFAULT 0, " + "CreateTime text, "
			+ "TicketPrice  text, " + "TicketTitle  text, " + "JoinCateName  text, "
			+ "ChangedColumns text,"
			+"CountryEx text,"+
			"DepartmentEx text,"+
			"CityEx text,"+
			"SendCodeTimes INTEGER,"+
			"UserGroup text,"+
			"MemberNumber text,"+
			"WeiXinOpenId text,"+
			"EventTitle text,"+
			"UserId INTEGER,"+
			"AllowExchangeNameCard text,"+
			"ConfirmTime text,"+
			"PNOpenId text,"+
			"TotalAwardMoney text,"+
			"LastAwardTime text,"+
			"AwardLotteryIds text,"+
			"JoinContactId INTEGER,"+
			"SiteDiscountCode text,"+
			"AllowSendCodeTimes INTEGER,"+
			"AllowSendSMSTimes INTEGER,"+
			"IdCardType text,"+
			"StatusStr text,"+
			"ProvinceEx text,"+
			"AddIP text,"+
			"UpdateIP text,"+
			"Remarks text,"+
			"WeiXin text,"+
			"BelongsUserId INTEGER,"+
			"OrderIdList text,"+
			"%s)";

	/**
	 * Names of the extra event fields that have a real column; the save methods copy an
	 * ExtraFields entry into ContentValues only when its key is listed here. The constructor
	 * restores it from the eventExtraFields preference, and the two resetInit methods rebuild it.
	 */
	public List<String> eventExtraFields;

	/**
	 * Binds the shared DBHelper, runs the one-time rebuild when the stored rebuild key differs,
	 * sets up gson, restores eventExtraFields and makes sure the fixed tables exist. Any exception
	 * is only logged, so the caller can receive a half-built instance.
	 */
	public AppDbHelper(Context context) {
		sDBHelper = DBHelper.instance(context);
		try {

			SharedPreferences pre = context.getSharedPreferences("QDDBSetting",
					Context.MODE_PRIVATE);

			// The key is written and committed before the tables are dropped, so if
			// DeleteAllDataTable throws, the rebuild is not tried again on the next start.
			if (!pre.getString("ReBuildTableVersion20160405", "").equals(
					ReBuildTableVersion)) {
				SharedPreferences.Editor edit = pre.edit();
				edit.putString("ReBuildTableVersion20160405",
						ReBuildTableVersion);
				edit.commit();
				DeleteAllDataTable();
				context.getSharedPreferences("31QianDao", Context.MODE_PRIVATE).edit().clear().commit();
			}

			GsonBuilder gsonBuilder = new GsonBuilder();
			// The pattern only affects java.util.Date values that gson serialises or parses; date
			// strings handled by TimesUtils elsewhere are not touched by it.
			gsonBuilder.setDateFormat("M/d/yy hh:mm a");
			gson = gsonBuilder.create();

			String fieldstr = SharedPreferencesHelper.getInstance().getString(
					"eventExtraFields");

			// A null or empty stored string makes gson return null, so eventExtraFields can be
			// null after this line. saveUserList2EventUserV2 and
			// saveUserList2EventUserV2FromResultUi check for that before using it.
			eventExtraFields = gson.fromJson(fieldstr,
					new TypeToken<List<String>>() {
					}.getType());
			// Runs after the possible rebuild, so the tables just dropped are created again during
			// the same start.
			CheckUserTable();

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(BaseConfig.LogKey, e.toString());
		}

	}


	// ///升级数据库,先把原来的数据库删掉，然后在重新生成
	public void DeleteAllDataTable() {
		// Drops the scan, part-scan, QR, spot, event, code-log, release, device-sync, device-scan,
		// group, contact and modify-log tables. The eventuser_v2 and consolve tables are left
		// alone. CheckUserTable has to run afterwards, as it does in the constructor, or the next
		// query against these tables finds none.
		String sql = "drop table if EXISTS " + _ScanTable;
		sDBHelper.execute(sql);
		String sqlPartScanLogTable = "drop table if EXISTS " + _PartScanLogTable;
		sDBHelper.execute(sqlPartScanLogTable);
		String sqlQrCodeLogTable = "drop table if EXISTS " + _QrCodeLogTable;
		sDBHelper.execute(sqlQrCodeLogTable);
		sql = "drop table if EXISTS " + _SpotTable;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _EventTable;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _CodeLogTable;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _EventReleaseTable;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _SignInDeviceSyncLog;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _ScanDeviceTable;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _SpotGroupTable;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _ContactTable;
		sDBHelper.execute(sql);
		sql = "drop table if EXISTS " + _JoinModifyLogsTable;
		sDBHelper.execute(sql);
	}

	/**
	 * Empties the rows of the tables DeleteAllDataTable drops, except SignInDeviceSyncLog, and
	 * keeps their schemas. The attendee and consolve tables are not touched.
	 */
	public void deleteAllData() {

		sDBHelper.delete(_ScanTable, null, null);
		sDBHelper.delete(_PartScanLogTable, null, null);
		sDBHelper.delete(_QrCodeLogTable, null, null);
		sDBHelper.delete(_SpotTable, null, null);
		sDBHelper.delete(_EventTable, null, null);
		sDBHelper.delete(_CodeLogTable, null, null);
		sDBHelper.delete(_EventReleaseTable, null, null);
		sDBHelper.delete(_ScanDeviceTable, null, null);
		sDBHelper.delete(_SpotGroupTable, null, null);
		sDBHelper.delete(_ContactTable, null, null);
		sDBHelper.delete(_JoinModifyLogsTable, null, null);
	}


	/**
	 * Hands each CREATE TABLE IF NOT EXISTS string to CheckTableExsistWithCreate, so existing
	 * tables keep their rows. eventuser_v2 is not created here; resetInitEventUserV2Table builds
	 * it once the event fields are known.
	 */
	public void CheckUserTable() {
		sDBHelper.CheckTableExsistWithCreate(_ContactTable, createEventUserContactTable);
		sDBHelper.CheckTableExsistWithCreate(_JoinModifyLogsTable, createJoinModifyLogsTable);
		sDBHelper.CheckTableExsistWithCreate(_PartScanLogTable, createPartScanLogTable);
		sDBHelper.CheckTableExsistWithCreate(_QrCodeLogTable, createQrCodeLogTable);
		sDBHelper.CheckTableExsistWithCreate(_ConsolveEventuserTableV2,
				create_Console_userTableV2TableBuilder);
		// SynCount below zero marks a scan still to upload. AddTimeMillisecond keeps the raw epoch
		// millis as text and AddTime keeps a formatted date. LogGUID is the key deteOneScanLog
		// uses to replace a log.
		String _ScanTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _ScanTable
				+ " (Id integer primary key AutoIncrement,"
				+ "AddTime varchar(50),"
				+ "AddTimeMillisecond TEXT,"
				+ "RealName varchar(120)," + "SignInCode varchar(50),"
				+ "ShouldScan INTEGER," + "SendFiles INTEGER,"
				+ "ScanCounting INTEGER,"
				+ "JoinId INTEGER,"
				+ "SynCount INTEGER," + "LogId INTEGER,"
				+ "DeviceCode TEXT," + // 设备编号
				"SpotTitle TEXT,"
				+ "SpotId INTEGER,EventId INTEGER," + "IsRepeat INTEGER DEFAULT 0,"
				+ "SignFromType INTEGER,UUId TEXT,LogGUID TEXT)";

		sDBHelper.CheckTableExsistWithCreate(_ScanTable, _ScanTableBuilder);
		// The composite index is dropped and created again on every call, so each new helper
		// rebuilds it.
		sDBHelper.execute("drop INDEX if EXISTS index_SignInCode_UUId_SpotId_JoinId_LogId_EventId");
		String m_msg = "CREATE INDEX  index_SignInCode_UUId_SpotId_JoinId_LogId_EventId ON "+_ScanTable+"( SignInCode,UUId,SpotId,JoinId,LogId,EventId)";
		sDBHelper.execute(m_msg);

		// Device scans use the scan-log layout without SignFromType. SaveDeviceScanList fills this
		// table and getDeviceLogListBySpotId joins it to attendees.
		String ScanDevice_ScanTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _ScanDeviceTable
				+ " (Id integer primary key AutoIncrement,"
				+ "AddTime varchar(50),"
				+ "AddTimeMillisecond TEXT,"
				+ "RealName varchar(120)," + "SignInCode varchar(50),"
				+ "ShouldScan INTEGER," + "SendFiles INTEGER,"
				+ "ScanCounting INTEGER,"
				+ "JoinId INTEGER," + "SynCount INTEGER," + "LogId INTEGER,"
				+ "DeviceCode TEXT," + // 设备编号
				"SpotTitle TEXT,"
				+ "SpotId INTEGER,EventId INTEGER,"
				+ "IsRepeat INTEGER DEFAULT 0," +
				"UUId TEXT,LogGUID TEXT)";

		sDBHelper.CheckTableExsistWithCreate(_ScanDeviceTable,
				ScanDevice_ScanTableBuilder);
		// Holds released event details. getEventRelease reads only its first row, and
		// clearEventRelease empties it.
		String _EventReleaseTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _EventReleaseTable
				+ " (EventId TEXT, Logo TEXT, Title TEXT, IntDateFrom TEXT DEFAULT 0, IntDateTo TEXT  DEFAULT 0, Summary TEXT, EventType INTEGER, Price TEXT , Address TEXT, City TEXT, Province TEXT, Latitude TEXT  DEFAULT 0, Longitude TEXT  DEFAULT 0, IsPrivate INTEGER, EventFieldName TEXT)";

		sDBHelper.CheckTableExsistWithCreate(_EventReleaseTable,
				_EventReleaseTableBuilder);

		// UsersList2 and Condition2 hold the gson JSON of Spot.UsersList and Spot.Condition;
		// GetSpotBySpotId and QuerySpotList decode them after every read.
		String _SpotTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _SpotTable
				+ " (SpotId INTEGER," + "EventId INTEGER,"
				+ "Position INTEGER," + "Title varchar(150),"
				+ "LoginId varchar(50)," + "Password varchar(50),"
				+ "Names varchar(250)," + "Mobile varchar(50),"
				+ "SignInTime varchar(50)," + "SignInTimeMillisecond TEXT,"
				+ "Address varchar(150)," + "PrintSetting ntext,"
				+ "SpotType INTEGER," + "RFIDReadType varchar(50),"
				+ "PrintType varchar(50)," + "SpotAction INTEGER,"
				+ "HasFiles INTEGER," + "MaxScanCount INTEGER,"
				+ "ScanCount INTEGER," + "UsersType INTEGER,"
				+ "UsersList2 ntext," + "SignInDisplay ntext,"
				+ "SignInDisplayFieldName ntext," + "LastScanTime  varchar(50),"+"SetDisplayDefault ntext,"+"Condition2 TEXT , " +
				"SpotUserLoginHideMobileMiddle4 INTEGER," +
				"ShowNotPayMessage INTEGER," +
				"NotPayMessageTemplate TEXT," +
				"ShowUseDefineMessage INTEGER," +
				"UserDefineMessageTemplate TEXT, " +
				"SignInStartTime TEXT, " +
				"SignInEndTime  TEXT," +
				"IsShowJoinList INTEGER,"+
				"DesignId INTEGER,"+
				"MobileEnableSignature INTEGER," +
				"EnableVoiceBroadcast INTEGER"+
				")";
		sDBHelper.CheckTableExsistWithCreate(_SpotTable, _SpotTableBuilder);

		// The expired and unexpired queries compare DateToMillisecond with
		// System.currentTimeMillis(), so it must hold epoch millis. SaveOneEvent and updateEvent
		// fill it through TimesUtils.formatTime2Millis.
		String _SpotEventTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _EventTable
				+ " (Id integer primary key AutoIncrement,"
				+ "EventId INTEGER," + "UserId INTEGER," +
				"IsJoinConfirm INTEGER,"+
				"Title text,"
				+ "Logo text," + "Fields2 text," + "JoinCates2 text,"
				+ "SignInDisplay text," + "JoinCount INTEGER,"
				+ "DateFrom TEXT," + "DateFromMillisecond TEXT,"
				+ "DateTo nvarchar(50)," + "DateToMillisecond TEXT,"
				+ "Status nvarchar(50)," + "Address text,"
				+ "EventFiledsPermissions text,"
				+ "UserPermissions text,"
				+ "UserEventDataFilters text,"
				+ "EventDataPermissionType INTEGER," +
				"EnableAutoPrintMaxPriorityDesign INTEGER, " +
				"IsSignCodeEncrypt INTEGER)";
		sDBHelper.CheckTableExsistWithCreate(_EventTable,
				_SpotEventTableBuilder);

		// SaveOneCode inserts with SynCount -1 and GetNeedSyncCodeLogList picks exactly -1, so a
		// row bumped once by UpdateCodeLogSynCount is not sent again.
		String _CodeLogTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _CodeLogTable + " (Id integer primary key AutoIncrement," +
				"SpotId INTEGER," +
				"EventId INTEGER," +
				"SynCount INTEGER," +
				"SignInCode  varchar(50)," +
				"AddTime  varchar(50)" +
				")";
		sDBHelper.CheckTableExsistWithCreate(_CodeLogTable,
				_CodeLogTableBuilder);

		// saveEventDevice replaces this table wholesale. getScanLogListBy left-joins it on
		// EventDeviceCode to name the devices that scanned.
		String _SignInDeviceTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _SignInDeviceSyncLog + " (Id integer primary key AutoIncrement," +
				"EventDeviceId INTEGER," +
				"EventDeviceName text," +
				"EventId INTEGER," +
				"EventDeviceCode  text," +
				"LastSpotId  INTEGER," +
				"LastOperationTime   text," +
				"DeviceType   INTEGER," +
				"DeviceStatus   INTEGER," +
				"LoginName   text," +
				"SpotName  text" +
				")";
		sDBHelper.CheckTableExsistWithCreate(_SignInDeviceSyncLog, _SignInDeviceTableBuilder);


		// SpotIdList2 stores the gson JSON of SpotGroup.SpotIdList, decoded in
		// getSignGroupListFromDB.
		String _SpotGroupTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _SpotGroupTable + " (Id integer primary key AutoIncrement," +
				"EventId INTEGER," +
				"GroupId INTEGER," +
				"Name text," +
				"SpotType INTEGER," +
				"SpotIdList2  text," +
				"CreateTime  text" +
				")";
		sDBHelper.CheckTableExsistWithCreate(_SpotGroupTable, _SpotGroupTableBuilder);


	}

	public void ClearSpotGroup(long eventId) {
		// Removes the event's spot groups; saveSpotGroupList runs the same delete before it
		// inserts.
		this.sDBHelper.delete(_SpotGroupTable, " EventId=?", new String[]{String.valueOf(eventId)});
	}

	public void ClearEventUserV2(long eventId) {
		// Deletes every attendee row of the event from eventuser_v2, whatever its NeedUpLoad flag.
		this.sDBHelper.delete(_EventUserTableV2,
				" EventId=?", new String[]{String.valueOf(eventId)});
	}

	public void deteEventUserByUserId(long eventId, long joinId) {
		// Deletes one attendee row, matched on both event and JoinId.
		this.sDBHelper.delete(_EventUserTableV2, " EventId=? and JoinId=?",
				new String[]{String.valueOf(eventId),String.valueOf(joinId)});
	}

	public void ClearSpotScan(long eventId) {
		// Only rows with SynCount >= 0 go, which are the uploaded ones. Pending scans at -1
		// survive, so they can still be sent after a clear.
		this.sDBHelper.delete(_ScanTable, "EventId=? and SynCount>=0",
				new String[]{String.valueOf(eventId)});
	}

	public void ClearSpotScanBySpotId(long spotId) {
		// Same sync rule as ClearSpotScan, but keyed on SpotId alone, across events; the id is
		// bound as a Long.
		this.sDBHelper
				.execute("delete from " + AppDbHelper._ScanTable
								+ " where SpotId=? and SynCount>=0",
						new Object[]{spotId});
	}

	public void ClearCodeLog(long eventId) {
		// Keeps code logs still at -1, so an unfinished upload is not lost.
		this.sDBHelper.delete(_CodeLogTable, "EventId=? and SynCount>=0",
				new String[]{String.valueOf(eventId)});
	}

	public void ClearDeviceCodeLog() {
		// Unlike the scan-log clears, this removes every device-scan row whatever its sync state.
		this.sDBHelper.delete(_ScanDeviceTable, null, null);
	}



	// ///过滤条件 是否配合过滤要求
	private boolean eventDataUserFit(EventUser eventUser,
									 FilterCondition filterCondition) {
		// Decides whether one attendee passes a data-permission FilterCondition tree. The node's
		// own test (KeyName against Value, through eventDataUserFitValueInfo) must hold, and its
		// children are combined as well. One passing Or child makes the child part true at once;
		// otherwise any failing And child makes it false. A null user fails, and a null or IsEmpty
		// condition passes.
		if (eventUser == null) {
			return false;
		}
		if (filterCondition == null) {
			return true;
		}

		// An IsEmpty node passes outright and its children are never looked at; eventUserFit has
		// no such shortcut.
		if ( filterCondition.IsEmpty) {
			return true;
		}
		// A node with no KeyName only groups its children, so its own result stays true.
		boolean result = true;

		if (!TextUtils.isEmpty(filterCondition.KeyName)) {
			Object value = null;

			// Extended fields are read by name from the ExtraFields map; a missing map or key
			// leaves value null.
			if (filterCondition.IsExtendField) {
				if(eventUser.ExtraFields != null){
					value = eventUser.ExtraFields.get(filterCondition.KeyName);
				}
			} else {
				// Built-in fields are read by reflection. getField only sees public fields, and
				// any failure is swallowed, leaving value null, which the comparison then reads as
				// the text null.
				try {
					Field _field = eventUser.getClass().getField(
							filterCondition.KeyName);
					value = _field.get(eventUser);
				} catch (Exception e) {

				}
			}

			result = eventDataUserFitValueInfo(value, filterCondition.Value,
					filterCondition.CompareType,
					filterCondition.ValueType);
		}
		// 判断自己的     同级判断

		boolean result2 = true;
		// 判断后序

		if (filterCondition.SubFilterConditions != null
				&& filterCondition.SubFilterConditions.size() > 0) {
			// Example: children [And pass, And fail, Or pass] set isAnd false at the second child,
			// then the passing Or sets isOr and breaks, so result2 is true. [And pass, Or fail]
			// keeps isAnd true and also gives true. [Or fail] alone gives true as well, since
			// isAnd starts true.
			boolean isOr = false;
			boolean isAnd = true;
			for (int i = 0, isize = filterCondition.SubFilterConditions.size(); i < isize; i++) {
				boolean subFilter = eventDataUserFit(eventUser,
						filterCondition.SubFilterConditions.get(i));
				// Children whose LogicType is neither Or nor And are still evaluated but never
				// change the outcome.
				if (filterCondition.SubFilterConditions.get(i).LogicType == FilterCondition.FilterLogicType.FilterLogicTypeOr
						&& subFilter) {
					isOr = true;
					break;
				} else if (filterCondition.SubFilterConditions.get(i).LogicType == FilterCondition.FilterLogicType.FilterLogicTypeAnd
						&& !subFilter) {
					isAnd = false;
				}
			}
			result2 = isOr ? true : isAnd;
		}
		// Both the node's own test and the combined children must hold.
		return result && result2;
	}

	// ///过滤条件 是否配合过滤要求
	public boolean eventUserFit(EventUser eventUser,
								FilterCondition filterCondition) {
		// Same evaluation as eventDataUserFit, used for spot user conditions. The one difference
		// is that IsEmpty is not checked, so an empty node with a KeyName still runs its own test.
		if (eventUser == null) {
			return false;
		}
		if (filterCondition == null) {
			return true;
		}
		boolean result = true;

		if (!TextUtils.isEmpty(filterCondition.KeyName)) {
			Object value = null;

			if (filterCondition.IsExtendField) {
				if(eventUser.ExtraFields != null){
					value = eventUser.ExtraFields.get(filterCondition.KeyName);
				}
			} else {
				try {
					Field _field = eventUser.getClass().getField(
							filterCondition.KeyName);
					value = _field.get(eventUser);
				} catch (Exception e) {

				}
			}

			result = eventDataUserFitValueInfo(value, filterCondition.Value,
					filterCondition.CompareType,
					filterCondition.ValueType);
		}
		// 判断自己的     同级判断

		boolean result2 = true;
		// 判断后序

		if (filterCondition.SubFilterConditions != null
				&& filterCondition.SubFilterConditions.size() > 0) {
			boolean isOr = false;
			boolean isAnd = true;
			for (int i = 0, isize = filterCondition.SubFilterConditions.size(); i < isize; i++) {
				// Recurses through eventUserFit itself, so nested IsEmpty nodes are also evaluated
				// instead of skipped.
				boolean subFilter = eventUserFit(eventUser,
						filterCondition.SubFilterConditions.get(i));
				if (filterCondition.SubFilterConditions.get(i).LogicType == FilterCondition.FilterLogicType.FilterLogicTypeOr
						&& subFilter) {
					isOr = true;
					break;
				} else if (filterCondition.SubFilterConditions.get(i).LogicType == FilterCondition.FilterLogicType.FilterLogicTypeAnd
						&& !subFilter) {
					isAnd = false;
				}
			}
			result2 = isOr ? true : isAnd;
		}
		return result && result2;
	}


	public int getUserListCountV2(long eventId) {
		// Counts all attendee rows of the event, including rows whose Status is not 1.
		return sDBHelper.GetCount(_EventUserTableV2, "eventId = ?",
				new String[]{"" + eventId});

	}

	private boolean isNSString(Object dd, Object value) {
		// True when neither the number check nor the date check accepts the pair. A value that is
		// not a String fails both casts, so such a pair counts as a string pair here.
		return !isNSNumber(dd, value) && !isNSDate(dd, value);

	}


	private boolean isNSNumber(Object dd, Object value) {//数字字符串
		// True only when both values are Strings that Long.parseLong accepts: "12" and "3" pass,
		// while "12.5" or "" fail.
		try {
			Long.parseLong((String) dd);
			Long.parseLong((String) value);// 判断是否是数字
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private boolean isNSDate(Object dd, Object value) {// 日期字符串
		// True only when both parse with yyyy-MM-dd'T'HH:mm:ssXXX, which needs a zone offset or Z
		// at the end. A new SimpleDateFormat is created for each parse.
		try {
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) dd);
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
			return true;

		} catch (Exception ex) {

			return false;
		}
	}


    private boolean eventDataUserFitValueInfo(Object valueinfo, Object value, int compareType, int valueType) {
        // Compares one attendee value (valueinfo) with a filter value according to ValueType and
        // CompareType. Text-like types compare the String.valueOf forms, so null becomes the
        // four-letter text null. Number parses floats and reads failures as 0, Bool uses
        // Boolean.parseBoolean, and Date compares the texts lexicographically. Any other type or
        // compare code returns false.
        Log.d("123", "数据权限过滤valueinfo = " + valueinfo + "  :::  value = " + value + "      " + compareType + "              " + valueType);
        if(valueType == ValueType.Text
                || valueType == ValueType.TxtList
                || valueType == ValueType.IntList
                || valueType == ValueType.EmptyDate){
            // String.valueOf turns a missing value into "null", which the branches below treat as
            // empty. An empty string counts as empty only in the Equal test.
            String nsNSValueInfo = String.valueOf(valueinfo);
            String NSValue = String.valueOf(value);
            // Equal trims both sides. Examples: a missing value against filter "" gives true, a
            // missing value against "abc" gives false, and " abc " against "abc" gives true.
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                if(!("null".equals(nsNSValueInfo)) && !("null".equals(NSValue))){
                    // 如果比较，都不为空，则再进行Equal判断
                    if(NSValue.trim().equals(nsNSValueInfo.trim())){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    // 如果有一个为空，需要进一步判断，另一个是否也是空
                    if(("null".equals(nsNSValueInfo) || TextUtils.isEmpty(nsNSValueInfo)) && ("null".equals(NSValue) || TextUtils.isEmpty(NSValue))){
                        // 两者都为 "null" 或空串时视为相等
                        return true;
                    }else{
                        return false;
                    }
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                // NotEqual with a missing attendee value is true only when the filter value is
                // neither "null" nor empty. A present attendee value against a missing filter
                // value gives false.
                if(!("null".equals(nsNSValueInfo)) && !("null".equals(NSValue))){
                    // 如果比较，都不为空，则再进行NotEqual判断
                    if(!(NSValue.trim().equals(nsNSValueInfo.trim()))){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    // 如果有一个为空，需要进一步判断，另一个是否也是空
                    if(("null".equals(nsNSValueInfo) && !("null".equals(NSValue)) && !("".equals(NSValue)))){
                        // NSValue 不是“null”和空， nsNSValueInfo 是空
                        return true;
                    }else{
                        return false;
                    }
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater){
                // Ordering uses String.compareTo, so numbers stored as text compare by character:
                // "9" is greater than "10".
                if(nsNSValueInfo.compareTo(NSValue) > 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                if(nsNSValueInfo.compareTo(NSValue) >= 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess){
                if(nsNSValueInfo.compareTo(NSValue) < 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                if(nsNSValueInfo.compareTo(NSValue) <= 0){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                // valueinfo 为字符串 "null" 时视为空，直接返回 false
                if("null".equals(nsNSValueInfo)){
                    return false;
                }
                // contains is case-sensitive, and an empty filter value matches any present value,
                // because every string contains "".
                if(nsNSValueInfo.contains(NSValue)){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                // valueinfo 为字符串 "null" 时视为空，直接返回 true
                if("null".equals(nsNSValueInfo)){
                    return true;
                }
                // A missing attendee value counts as not containing the filter value.
                return !nsNSValueInfo.contains(NSValue);
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                // valueinfo 为字符串 "null" 时视为空，直接返回 false
                if("null".equals(nsNSValueInfo)){
                    return false;
                }
                // startsWith here and endsWith below are case-sensitive too.
                if(nsNSValueInfo.startsWith(NSValue)){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                // valueinfo 为字符串 "null" 时视为空，直接返回 false
                if("null".equals(nsNSValueInfo)){
                    return false;
                }
                if(nsNSValueInfo.endsWith(NSValue)){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else if(valueType == ValueType.Number){
            // Both sides start at 0 and keep 0 when parsing fails, which also covers a null or
            // non-String value. A missing attendee value therefore acts as 0: with filter "5",
            // Less gives 0 < 5, which is true.
            float valueinfoNumber = 0;
            try{
                valueinfoNumber = Float.parseFloat((String) valueinfo);
            } catch (Exception e) {
                Log.d("AppDbHelper", "比较数字类型时，参数转换异常----" + valueinfo + " ：： ");
            }
            float valueNumber = 0;
            try{
                valueNumber = Float.parseFloat((String) value);
            }catch (Exception e){
                Log.d("AppDbHelper", "比较数字类型时，参数转换异常---- ：： " + value);
            }
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                if(valueinfoNumber == valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                if(valueinfoNumber != valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater){
                if(valueinfoNumber > valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                if(valueinfoNumber >= valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess){
                if(valueinfoNumber < valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                if(valueinfoNumber <= valueNumber){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                // The four text-matching compare types always give false for numbers.
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                return false;
            }else{
                return false;
            }
        }else if(valueType == ValueType.Bool){
            // Boolean.parseBoolean is true only for "true" in any letter case, so null, "1" and
            // "yes" all read as false; a missing attendee value equals a filter of "false".
            String valueInfoString = (String) valueinfo;
            boolean valueInfoBool = Boolean.parseBoolean(valueInfoString != null ? valueInfoString.toLowerCase() : valueInfoString);
            String valueString = (String) value;
            boolean valueBool = Boolean.parseBoolean(valueString != null ? valueString.toLowerCase() : valueString);
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                if(valueInfoBool == valueBool){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                if(valueInfoBool != valueBool){
                    return true;
                }else{
                    return false;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater){
                // Only Equal and NotEqual apply to booleans; every other compare type yields
                // false.
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                return false;
            }else{
                return false;
            }
        }
        else if(valueType == ValueType.Date){
            // Date类型都是字符串，因此转换成string去做比较
            String valueInfoDate = String.valueOf(valueinfo);
            // Dates are compared as text, which orders by time only when both sides use one
            // fixed-width layout. Equal and NotEqual always give false for dates.
            String valueDate = String.valueOf(value);
            if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater || compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual){
                // 大于或者大于等于：如果valueInfo为字符串“null”，则认为是空日期
                if("null".equals(valueInfoDate)){
                    return false;
                }else{
                    // Greater and GreaterEqual share this branch and both test compareResult >= 0,
                    // so an equal date passes Greater too. A missing attendee date, handled just
                    // above, never passes.
                    int compareResult = valueInfoDate.compareTo(valueDate);
                    //大于等于
                    return compareResult >= 0;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess || compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual){
                // 小于或小于等于：空日期默认为最小可能的日期
                // 如果valueInfo为字符串“null”，则认为是空日期
                if("null".equals(valueInfoDate)){
                    return true;
                }else{
                    // Less and LessEqual both test <= 0, and a missing attendee date, handled just
                    // above, always passes them.
                    int compareResult = valueInfoDate.compareTo(valueDate);
                    //小于等于
                    return compareResult <= 0;
                }
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith){
                return false;
            }else if(compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith){
                return false;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    private boolean eventUserFitValueInfo(Object valueinfo, Object value, int compareType) {
        // Sorts the pair into string, long or ISO-date form and tests each form that fits,
        // returning true on the first success. Either side null gives false. Example: "12" Greater
        // "3" is not a string pair, but as longs 12 > 3 holds, so the result is true even though
        // text order would say otherwise.
        Log.d("123", " valueinfo = " + valueinfo + "  :::  value = " + value);
        if (valueinfo == null) {
            return false;
        }
        if (value == null) {
            return false;
        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeEqual) {
            // isNSString holds only when both other checks fail, so the string test never runs
            // alongside the number or date test.
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).equals((String) value)) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) == Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() == d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotEqual) {
            if (isNSString(valueinfo, value)) {
                if (!((String) valueinfo).equals((String) value)) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) != Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() != d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreater) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) > 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) > Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() > d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeGreaterEqual) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) >= 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) >= Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() >= d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeLess) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) < 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) < Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() < d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeLessEqual) {
            if (isNSString(valueinfo, value)) {
                if (((String) valueinfo).compareTo((String) value) <= 0) {
                    return true;
                }
            }
            if (isNSNumber(valueinfo, value)) {
                if (Long.parseLong((String) valueinfo) <= Long.parseLong((String) value)) {
                    return true;
                }
            }
            if (isNSDate(valueinfo, value)) {
                try {
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) valueinfo);
                    Date d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
                    if (d1.getTime() <= d2.getTime()) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeLike) {
            // Text matching also runs on number pairs, using the raw strings: "123" Like "2" is
            // true. Date pairs never match these four compare types.
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (((String) valueinfo).contains((String) value)) {
                    return true;
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeNotLike) {
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (!((String) valueinfo).contains((String) value)) {
                    return true;
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeStartWith) {
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (((String) valueinfo).startsWith((String) value)) {
                    return true;
                }
            }

        } else if (compareType == FilterCondition.FilterCompareType.FilterCompareTypeEndsWith) {
            if (isNSString(valueinfo, value) || isNSNumber(valueinfo, value)) {
                if (((String) valueinfo).endsWith((String) value)) {
                    return true;
                }
            }

        } else {
            return false;
        }
        // Reached when no form of the pair satisfied the comparison.
        return false;
    }

	/**
	 * 根据签到码查询人员，只查到一人时标记签到
	 * @param eventId 活动id
	 * @param spotId 签到点id
	 * @param syncCount  扫描数量
	 * @param signCode   签到码
	 * @return
	 */
	public UserListResult GetUserListByCode(long eventId,long spotId,int syncCount,String signCode)
	{
		// Looks the code up in three passes, each run only if the one before found nothing: exact
		// SignInCode, upper-cased TrackingCode or IdCardNo; then a Mobile ending in the code, for
		// codes of four or more characters; then a partial match on FullPY, RealName or Email.
		// Each pass returns at most 50 rows, with data-permission filtering off. Only a single hit
		// goes on to the spot rules and MarkOneSign; several hits come back as candidates with
		// nothing written.
		long start = System.currentTimeMillis();
		boolean needScan = true;//默认需要扫描
		
		/**
		 * 返回的签到json数据格式
		 */
		UserListResult result = new UserListResult();
		result.code = signCode;
		result.EventId = eventId;
		result.SpotId = spotId;
		result.ShouldScan = needScan;
		
		// An empty or null code returns null rather than a result object, so callers must handle
		// null. Otherwise the code is trimmed before every query, while result.code keeps the
		// input as given.
		if (!StringUtils.isEmpty(signCode))
			signCode = signCode.trim();
		else 
			return null;
		
		/**
		 * 按签到码、追踪码或身份证号查询
		 */
		List<EventUser> list = QueryEventUserList("A.EventId=? and (A.SignInCode=? or A.TrackingCode=?  or A.IdCardNo = ?)", new String[] { String.valueOf(eventId), signCode, signCode.toUpperCase(), signCode }, 0, 50, false, true);
		// The first pass binds the upper-cased code only to TrackingCode; SignInCode and IdCardNo
		// receive the trimmed code as typed.
		long end = System.currentTimeMillis();
		Log.v(BaseConfig.LogKey,  "第一次记录总数是："+list+"  " + (list==null?"0":String.valueOf(list.size())) +" :查询人所耗时间："+(end-start)/1000);
		
		//要判断是否是手机号后四位
		if(list==null || list.size() < 1)
		{
			if (signCode != null && signCode.length() >= 4) 
			{
				// Example: code 5678 builds the pattern %5678, which matches any Mobile ending in
				// those digits; upper-casing leaves digits unchanged.
				String num = signCode.toUpperCase();
				list = QueryEventUserList("A.EventId=? and A.Mobile like ?", new String[] { String.valueOf(eventId), "%" + num },0, 50, false, true);
			}
		}
		
		//按拼音、姓名、邮箱模糊查询
		if(list==null || list.size() <1 )
		{
			 // Last pass: %code% against pinyin, name and email, still limited to 50 rows.
			 list =  QueryEventUserList(
					 "A.EventId=? and ( A.FullPY like ? "//查询拼音
					 + " OR A.RealName like ? " //查询本名
					 + " OR  A.Email like ? "// 查询 邮箱
					 + "  )"
					 , new String[] { String.valueOf(eventId), "%" + signCode + "%"
						, "%"+signCode+"%"
						, "%" + signCode + "%" 
					 }, 0, 50, false, true);
		}
		
		result.data = list; 
		
		// total is the number of rows returned, capped by the 50-row limit, not a full count.
		result.total = list == null ? 0 : list.size();
		result.success = result.total > 0;
		result.message = result.total > 0 ? null : MyApp.getInstance().getString(R.string.no_user_infor);
		
		end = System.currentTimeMillis();
		Log.v(BaseConfig.LogKey, false+"记录总数是：" + result.total+" :查询人所耗时间："+(end-start)/1000);
		
		// Exactly one candidate: check the spot's user rules, the sign-count limit and Status
		// before anything is written.
		if(result.total == 1) 
		{
			EventUser obj = result.data.get(0);
			boolean shouldMark = true;//默认可以签到
			
			// The spot is reloaded by result.SpotId with UsersList and Condition decoded. A
			// missing spot skips every spot rule and is treated further down like a type 0 spot.
			Spot spot = GetSpotBySpotId(result.SpotId);//获取签到点对象
			
			//判断当前用户是不是属于当前签到点的用户
			if(spot != null)
			{
				// UsersType 1 admits only the JoinIds in UsersList, 3 admits everyone except them,
				// and 2 runs eventUserFit against spot.Condition; all three need a non-null
				// UsersList. Any other case leaves the user admitted. Example: UsersType 1 with
				// list [4, 9] admits JoinId 9 and rejects 5.
				if (spot.UsersType == 1 && spot.UsersList!=null)
				{
					shouldMark = false;//默认不能签到
					for (long joinId : spot.UsersList)
					{
						if (joinId == obj.JoinId)
						{
							shouldMark = true;//允许签到
							break;
						}
					}
				}
				
				else if (spot.UsersType == 3 && spot.UsersList!=null)
				{
					shouldMark = true;//默认可以签到
					for (long joinId : spot.UsersList)
					{
						if (joinId == obj.JoinId)
						{
							shouldMark = false;
							break;
						}
					}
				}
				else if (spot.UsersType == 2 && spot.UsersList!=null)
				{
					shouldMark = true;
					shouldMark = eventUserFit(obj, spot.Condition);
				}
				
				// A rejection zeroes total and clears success and ShouldScan, but data still holds
				// the one user. shouldMark false then blocks the status checks and the sign below.
				if(!shouldMark)
				{
					result.total = 0;
					result.ShouldScan = false;
					result.success = false;
					result.message = "用户不在名单内，请重新输入";
				}
			}
			
			
			Log.v(BaseConfig.LogKey, String.valueOf(shouldMark));
			
			// In SIGN_MODE 3, a user not yet signed in is refused with MessageCode -10 when the
			// network is available and MyApp.UseSignCount is zero or less. At a type 5 spot, a
			// user whose GetPickUp extra field is already true or True is let through.
			if(MyApp.getInstance().SIGN_MODE ==  3)
			{
				//取票点也要控制签到次数
				if(spot != null && spot.SpotType == 5)
				{
					String isGetPickUp = obj.ExtraFields.get("GetPickUp");
					
					//取票点，如果已经领取的情况下，不控制次数
					if(!obj.IsSignIn &&
							!("true".equals(isGetPickUp) || "True".equals(isGetPickUp)) &&
							NetWorkUtil.isNetworkAvailable(MyApp.getInstance()) &&
							MyApp.getInstance().UseSignCount <=0 )
					{
						result.MessageCode = -10;
						result.success = false;
						result.ShouldScan = false;
						shouldMark = false;//签到次数控制住,直接本次失败
					}
				}
				else
				{
					if(!obj.IsSignIn && NetWorkUtil.isNetworkAvailable(MyApp.getInstance()) &&  MyApp.getInstance().UseSignCount <=0 )
					{
						result.MessageCode = -10;
						result.success = false;
						result.ShouldScan = false;
						shouldMark = false;//签到次数控制住,直接本次失败
					}
				}
				
			}
			
			
			if(shouldMark)
			{
				// Only Status 1 can sign; any other status puts GetStatusString's label into the
				// refusal message.
				if (obj.Status != 1)//obj人员对象状态不为1时,记录重新设置为失败,返回响应对应错误状态信息
				{								
					result.total = 0;
					result.success = false;
					result.message = "该用户" + GetStatusString(obj.Status);
				}
				else
				{
					// With no spot, or SpotType 0, the repeat flag is the attendee's IsSignIn.
					// Types 4 and 5 instead count this attendee's scanlog rows at this spot, so
					// any earlier scan there is a repeat. Other types leave IsRepeat unset here.
					if(spot == null || spot.SpotType == 0)
					{
						result.IsRepeat = obj.IsSignIn;
					}
					else if(spot.SpotType == 4)//已有扫描记录即为重复，并检查签到人数上限
					{
						int repeatSpotCount = sDBHelper.GetCount(_ScanTable, "SpotId=?  and JoinId=?", new String[]{String.valueOf(spotId),String.valueOf(obj.JoinId)});
						result.IsRepeat = repeatSpotCount>0;
						// For a first scan at a type 4 spot with MaxScanCount above 0, the
						// distinct JoinIds already logged at the spot are compared with the limit.
						// With MaxScanCount 100 and 100 people logged, the 101st is refused, while
						// a repeat scan is never refused.
						if(spot.MaxScanCount >0 && !result.IsRepeat)
						{
							SpotStatus ss = GetSpotStatusV2(eventId, spotId, 0, 4, spot);
							if(spot.MaxScanCount <= ss.SignInUserCount)
							{
								result.total = 0;
								result.ShouldScan = false;
								result.success = false;
								result.message = "当前签到点签到人数已经达到最大上限"+spot.MaxScanCount+"人,不允许继续签到!";
								shouldMark = false;
							}
						}
					}
					else if(spot.SpotType == 5)//取票点，已有扫描记录即为重复
					{
						int repeatPickUpCount = sDBHelper.GetCount(_ScanTable, "SpotId=?  and JoinId=?", new String[]{String.valueOf(spotId),String.valueOf(obj.JoinId)});
						result.IsRepeat = repeatPickUpCount>0;
					}
					
					// At a type 5 spot, the pickup time, the flag and the spot title go into
					// ExtraFields and ChangedColumns, and the user is saved with NeedUpLoad before
					// the scan log is written. This runs for repeats as well.
					if(spot != null && spot.SpotType == 5)
					{
						String date = StringUtils.getNow();
						obj.ExtraFields.put("PickUpTime", date);
						obj.ExtraFields.put("GetPickUp",  "true");
						obj.ExtraFields.put("PickUpSpotName",  spot.Title);//设置取票点名称
						// Example: an empty ChangedColumns becomes
						// ",[GetPickUp],[PickUpTime],[PickUpSpotName]"; names already present are
						// not added again.
						String c = obj.ExtraFields.get("ChangedColumns");
						if(TextUtils.isEmpty(c)) c = "";
						//遇到修改过数据，要把新增字段带给服务器更新
						if(!c.contains("[GetPickUp]"))
						{
							c += ",[GetPickUp]";
						}
						if(!c.contains("[PickUpTime]"))
						{
							c += ",[PickUpTime]";
						}
						if(!c.contains("[PickUpSpotName]"))
						{
							c += ",[PickUpSpotName]";
						}
						
						obj.ChangedColumns = c;
						obj.NeedUpLoad = true;
						List<EventUser> editList = new ArrayList<EventUser>();
						editList.add(obj);
						
						// UpdateUserListV2 writes only the first user of the list, matched by
						// uuid, and copies an ExtraFields entry only when eventExtraFields lists
						// its key.
						UpdateUserListV2(editList);
					}
					
					Log.e(BaseConfig.LogKey, "----->shouldMark:::="+shouldMark);
					// The type 4 capacity check may have cleared shouldMark, so it is tested again
					// here.
					if(shouldMark)
					{
						// The log is written with synCount -1, so it counts as pending upload; the
						// syncCount argument becomes the log's ScanCounting.
						long logId = MarkOneSign(obj, result.code, result.SpotId, syncCount, true, -1, result.IsRepeat);
						if (BaseConfig.Debug)
							Log.v(BaseConfig.LogKey, "保存签到记录值："+String.valueOf(logId));
						
						// Pickup spots keep the attendee row saved above. For other spots,
						// IsSignIn follows whether MarkOneSign returned a non-zero id, and the row
						// is rewritten.
						if(spot == null || spot.SpotType != 5)//取票不用处理签到状态
						{
							// 保存本对象到用户表
							obj.IsSignIn = logId != 0;
							List<EventUser> list2save = new ArrayList<EventUser>();
							list2save.add(obj);
							UpdateUserListV2(list2save);
						}
						
						
						result.logId = logId;
					}
				}
			}
		}
		else
		{
			Log.e(BaseConfig.LogKey, "222222222222222222222:::");
		}
		// Every path past the empty-code check returns this same object, with data holding
		// whatever the last search pass found.
		return result;
	}
	
	

	/**
	 * 清除活动
	 */
	public void clearEventRelease(){
		// Empties the release table. saveEventReleaseToTable only inserts, and getEventRelease
		// reads the first row, so this keeps it on the newest release.
		sDBHelper.delete("EventReleaseTable", null, null);
	}
	
	/**
	 * 保存活动
	 */
	public void saveEventReleaseToTable(EventDetails eventDetail){
		// A null detail writes nothing. IsPrivate is stored as 1 or 0, and getEventRelease reads
		// it back with == 1.
		if(eventDetail!=null){
			ContentValues values = new ContentValues();
			values.put("Logo", eventDetail.getLogo());
			values.put("Title", eventDetail.getTitle());
			values.put("IntDateFrom", eventDetail.getIntDateFrom());
			values.put("IntDateTo", eventDetail.getIntDateTo());
			values.put("Summary", eventDetail.getSummary());
			values.put("EventType", eventDetail.getEventType());
			values.put("Price", eventDetail.getPrice());
			values.put("Address", eventDetail.getAddress());
			values.put("City", eventDetail.getCity());
			values.put("Province", eventDetail.getProvince());
			values.put("Latitude", eventDetail.getLatitude());
			values.put("Longitude", eventDetail.getLongitude());
			values.put("IsPrivate", eventDetail.isPrivate() == true ? 1 : 0);			
			// EventFieldName is written only when the list has entries; otherwise the column stays
			// NULL and getEventRelease decodes it to null.
			if(eventDetail.getEventFieldName()!=null&&eventDetail.getEventFieldName().size()>0) {
				Gson gson = new Gson();
				values.put("EventFieldName", gson.toJson(eventDetail.getEventFieldName()));
			}
			sDBHelper.insert("EventReleaseTable", values);
		}
	}
	/**
	 * 查询(联系人联想方式) (contact,返回数据类型为List<EventUser>)
	 */
	public UserListResult getConsolveUserList(long eventId,String name, int page, int nums, String fieldName) {
		// Pages consolve_eventuser_v2 for the event's Status 1 rows, leaving out rows with the
		// anonymous name label that lack a mobile or an email. With a field name, the keyword is
		// matched by LIKE on that column. Without one, it is matched against name, email, mobile
		// and pinyin, plus an exact SignInCode. Count and page bind in the same order: eventId,
		// the five general keyword values, then the single field keyword.
		UserListResult result = new UserListResult();
		StringBuffer pageSql = new StringBuffer("SELECT count(0) from "+_ConsolveEventuserTableV2+" A where A.EventId=? and A.Status=1 and not (A.RealName='匿名用户' and (length(A.Mobile)<1 or length(A.Email)<1)) ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(eventId));
		String whereSql = "EventId=?" + " and A.Status=1 and not (A.RealName='匿名用户' and (length(A.Mobile)<1 or length(A.Email)<1)) ";
		String fieldKeyword = null;
		
		// The field name is quoted as an identifier and only the keyword is bound, trimmed and
		// wrapped in %. The general keyword is not trimmed.
		if (!StringUtils.isEmpty(name)) {
			if(!TextUtils.isEmpty(fieldName))
			{
				Boolean isSys = EventUser.isSystemFieldMap.get(fieldName);
				// 字段名作为标识符引用，关键字作为参数绑定
				whereSql += " and " + quoteIdentifier(fieldName) + " like ?";
				fieldKeyword = "%" + name.trim() + "%";
				pageSql.append(" and " + quoteIdentifier(fieldName) + " like ? ");
			}
			else
			{
				whereSql += " and (RealName like ? OR Email like ? OR Mobile like ? OR FullPY like ? OR SignInCode = ? ) ";
				args.add("%" + name + "%"); //姓名
				args.add("%" + name + "%"); //邮箱
				args.add("%" + name + "%"); //手机
				args.add("%" + name + "%"); //拼音
				args.add(name); //二维码签到码
				pageSql.append(" and (RealName like ? OR Email like ? OR Mobile like ? OR FullPY like ? OR SignInCode = ? )  ");
			}
		}
		List<String> countArgs = new ArrayList<String>(args);
		if (fieldKeyword != null) {
			countArgs.add(fieldKeyword);
		}
		int total = sDBHelper.GetCount(pageSql.toString(), countArgs.toArray(new String[countArgs.size()]));
		// Pages start at 1: page 3 with 20 per page skips 40 rows, and page 0 or below clamps to
		// 0.
		int start = Math.max(0, (page - 1) * nums);
		// The field keyword clause is the last one in whereSql and in the count SQL, so its
		// value follows the shared arguments.
		List<String> queryArgs = new ArrayList<String>(args);
		if (fieldKeyword != null) {
			queryArgs.add(fieldKeyword);
		}
		// QueryConsloveEventUserList applies no permission filtering, unlike QueryEventUserList.
		List<EventUser> eventuserList = QueryConsloveEventUserList(whereSql, queryArgs.toArray(new String[queryArgs.size()]), start, nums);
		result.total = total;
		result.data = eventuserList;
		result.success = true;
		return result;
	}
	
	/**
	 * 查询报名用户列表 (扫码方式)(user,返回数据类型为List<EventUser>)
	 */
	public UserListResult SearchUserList(long eventId, int IsSignIn, String userKeyword, int page, int nums, Spot spot,String fieldName,boolean isSearchInc){
		// Builds two queries over eventuser_v2 for the same filter: a count in userSql and a page
		// in whereSql, which goes to QueryEventUserList. The filters stack: Status 1 and the
		// anonymous rule, the spot's user range, the data-permission filter, the signed or
		// unsigned state, then the keyword. IsSignIn 1 or 0 selects signed or unsigned rows; any
		// other value adds no sign filter.
		UserListResult result = new UserListResult();
		String userCondition = "";
		List<String> condArgs = new ArrayList<String>(), fitArgs = new ArrayList<String>();
		Log.d("1234", "EventDataPermissionType = "+MyApp.getInstance().EventDataPermissionType);
		
		StringBuffer userSql = new StringBuffer("select count(0) from "+_EventUserTableV2+" A ");
		// For the contacts field, the count joins contacts as B, the same join QueryEventUserList
		// adds when isConsolve is true, so B columns resolve in both queries.
		if("contacts_field_name".equals(fieldName)){
			userSql.append(" inner join "+_ContactTable+" B on A.EventId = B.EventId and A.JoinContactId = B.JoinContactId ");
		}
		if(!isSearchInc && spot != null){
			int spotType = spot.SpotType;
		}
		userSql.append(" where A.EventId=? and A.Status=1 and not (A.RealName='匿名用户' and (length(A.Mobile)<1 or length(A.Email)<1)) ");
		
		/**
		 * 签到点的人员范围条件
		 */
		if(spot != null){
			// Spot range: UsersType 2 turns spot.Condition into SQL and collects its values in
			// condArgs; types 1 and 3 inline the JoinIds. Example: UsersList [4, 9] becomes
			// A.JoinId in (4, 9) through Arrays.toString and the bracket replacement.
			if(spot.UsersType == 2) {
				userCondition = FitUserSqlUtils.fitSingleSql(spot.Condition,false,condArgs);
				
			} else if(spot.UsersType == 1){
				userCondition = Arrays.toString(spot.UsersList);
				userCondition = " A.JoinId in " + userCondition.replace("[", "(").replace("]", ")");
			} else if(spot.UsersType == 3){
				userCondition = Arrays.toString(spot.UsersList);
				userCondition = " A.JoinId not in " + userCondition.replace("[", "(").replace("]", ")");
			} else {
				userCondition = " 1 = 1 ";	
			}
			userSql.append(" and ( "+userCondition+" ) ");
		}
		
		//获取用于过滤不符合数据权限的人员
		String fituserConditon = "";
		// Type 1 restricts the count to the current user's rows inline, and QueryEventUserList
		// adds the same restriction to the page. Other types build SQL from UserEventDataFilters
		// and put its values in fitArgs.
		if(MyApp.getInstance().EventDataPermissionType!=null && MyApp.getInstance().EventDataPermissionType != -1){//-1: 表示不启用权限
			if(MyApp.getInstance().EventDataPermissionType == 1){
				userSql.append(" and A.UserId = "+MyApp.getInstance().UserId);
			} else {
				fituserConditon = FitUserSqlUtils.fitUserListSql(MyApp.getInstance().UserEventDataFilters,fitArgs);
			}
			if(!TextUtils.isEmpty(fituserConditon)){
				userSql.append(" and ( "+fituserConditon+" ) ");
			}
		}
		
		// Arguments are bound by position. Count and page SQL both take eventId first and the
		// keyword values in the order they are added below; the count puts the spot and
		// permission arguments between them, the page query after them.
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(eventId));
		String whereSql = "A.EventId=?";
		// When isSearchInc is set with a spot, or the spot's type is not 0, signed means having
		// any scanlog row at that spot. Otherwise it means the attendee's IsSignIn flag.
		if(IsSignIn == 1){//1:已签到
			Log.d("123", "----------->>>>>11111111111111"+isSearchInc);
			if(isSearchInc && spot != null){
				// spot.SpotId is concatenated as a number, so the subquery adds no bind argument.
				whereSql = "A.EventId=? and A.JoinId  in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+") ";
				userSql.append(" and A.JoinId  in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+")  ");
				
			} else {
				if(spot == null){
					whereSql = "A.EventId=?" + " and A.IsSignIn=1";
					userSql.append(" and A.IsSignIn=1 ");
				} else if(spot.SpotType == 0){//普通签到点,直接查询已签到人员
					whereSql = "A.EventId=?" + " and A.IsSignIn=1";
					userSql.append(" and A.IsSignIn=1 ");							
				} else {
					whereSql = "A.EventId=? and A.JoinId  in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+") ";
					userSql.append(" and A.JoinId  in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+")  ");
				}
			}								
		}else if(IsSignIn == 0){//未签到
			if(isSearchInc && spot != null){
				whereSql = "A.EventId=? and A.JoinId not in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+") ";
				userSql.append(" and A.JoinId not in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+")  ");
				
			} else {
				if(spot == null){
					whereSql = "A.EventId=?" + " and A.IsSignIn!=1";
					userSql.append(" and A.IsSignIn!=1 ");
				} else if(spot.SpotType == 0){//普通签到点,直接查询未签到人员
					whereSql = "A.EventId=?" + " and A.IsSignIn!=1";
					userSql.append(" and A.IsSignIn!=1 ");			
				} else {
					whereSql = "A.EventId=? and A.JoinId not in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+") ";
					userSql.append(" and A.JoinId not in (select D.JoinId from scanlog D where D.SpotId = "+spot.SpotId+")  ");
				}
			}								
		}		
		whereSql += " and A.Status=1 and not (A.RealName='匿名用户' and (length(A.Mobile)<1 or length(A.Email)<1)) ";
		if (!StringUtils.isEmpty(userKeyword)) {
			if("contacts_field_name".equals(fieldName)){//联系人字段
				// The contacts search adds three LIKE tests on the joined contact row to the five
				// attendee tests, binding eight values in this order.
				whereSql += " and ((A.RealName like ? OR A.Email like ? OR A.Mobile like ? OR A.FullPY like ? OR A.SignInCode = ? ) or (B.RealName like ? OR B.Email like ? OR B.MobilePhone like ?))";
				args.add("%" + userKeyword + "%"); //姓名
				args.add("%" + userKeyword + "%"); //邮箱
				args.add("%" + userKeyword + "%"); //手机
				args.add("%" + userKeyword + "%"); //拼音
				args.add(userKeyword); //二维码签到码
				args.add("%" + userKeyword + "%"); //姓名
				args.add("%" + userKeyword + "%"); //邮箱
				args.add("%" + userKeyword + "%"); //手机
				userSql.append(" and ((A.RealName like ? OR A.Email like ? OR A.Mobile like ? OR A.FullPY like ? OR A.SignInCode = ? )  or (B.RealName like ? OR B.Email like ? OR B.MobilePhone like ?))");
			} else if(!TextUtils.isEmpty(fieldName)) {
				Boolean isSys = EventUser.isSystemFieldMap.get(fieldName);
				// 字段名作为标识符引用，关键字作为参数绑定
				whereSql += " and " + quoteIdentifier(fieldName) + " like ?";
				// The column is quoted as an identifier, and one trimmed %keyword% is bound.
				args.add("%" + userKeyword.trim() + "%");
				userSql.append(" and " + quoteIdentifier(fieldName) + " like ?");
			}else{
				whereSql += " and (A.RealName like ? OR A.Email like ? OR A.Mobile like ? OR A.FullPY like ? OR A.SignInCode = ? ) ";
				args.add("%" + userKeyword + "%"); //姓名
				args.add("%" + userKeyword + "%"); //邮箱
				args.add("%" + userKeyword + "%"); //手机
				args.add("%" + userKeyword + "%"); //拼音
				args.add(userKeyword); //二维码签到码
				userSql.append(" and (A.RealName like ? OR A.Email like ? OR A.Mobile like ? OR A.FullPY like ? OR A.SignInCode = ? )  ");
				
			}
		}	
		// The count binds eventId, then condArgs, then fitArgs, then the keyword values. Both
		// addAll calls insert at index 1, so the later one, condArgs, lands in front, matching the
		// order of the clauses in userSql.
		List<String> countArgs = new ArrayList<String>(args);
		countArgs.addAll(1, fitArgs);
		countArgs.addAll(1, condArgs);
		int total = sDBHelper.GetCount(userSql.toString(), countArgs.toArray(new String[countArgs.size()]));
		// Offset as elsewhere: (page - 1) * nums, never below 0.
		int start = Math.max(0, (page - 1) * nums);
		Log.d("1234", "----->>>>"+userSql.toString());
		Log.d("1234", "filterSql = "+fituserConditon);
		// The permission and spot conditions follow the keyword clause here, so their arguments
		// follow the keyword values (in the count they come before them).
		if(!TextUtils.isEmpty(fituserConditon)){
			whereSql += " and ( "+fituserConditon+" ) ";
			args.addAll(fitArgs);
		}
		if(!TextUtils.isEmpty(userCondition)){
			whereSql += " and ( "+userCondition+" ) ";
			args.addAll(condArgs);
		}
		Log.d("1234", "qs = "+whereSql);
		List<EventUser> eventuserList = null;
		// isConsolve true makes QueryEventUserList join contacts, so the B keyword tests resolve;
		// isOnLine false keeps data-permission filtering on.
		if("contacts_field_name".equals(fieldName)){
			eventuserList = QueryEventUserList(whereSql, args.toArray(new String[args.size()]), start, nums ,true,false);
		}else {
			eventuserList = QueryEventUserList(whereSql, args.toArray(new String[args.size()]), start, nums ,false,false);
		}
		
		result.total = total;
		result.data = eventuserList;
		result.success = true;
		return result;
	}
	
	/**
	 * 保存一条签到记录，成功会填充返回logId
	 */
	public long MarkOneSign(EventUser user, String code, long spotId, int syncCount,boolean sendFile,int synCount,boolean isRepeat)
	{
		// Builds a ScanLog for the user at this spot and stores it through SaveOneScan, returning
		// its result. As a side effect, user.SignInTime is set to the current time in network date
		// format, and the caller still has to save the user. DeviceCode and SpotTitle come from
		// MyApp, not from the spot.
		ScanLog log = new ScanLog();
		log.DeviceCode = MyApp.getInstance().equipmentName;
		String signInTime = TimesUtils.formatMills2NetDate(System.currentTimeMillis());
		user.SignInTime = signInTime;
		//保存时间使用毫秒
		log.AddTime = System.currentTimeMillis() + "";
		log.EventId = user.EventId;
		log.JoinId = user.JoinId;
		log.ScanCounting = syncCount;
		log.RealName = user.RealName;
		log.SignInCode = user.SignInCode;
		log.SendFiles = sendFile;
		log.SpotId = spotId;
		// synCount, not syncCount, sets the sync state; GetUserListByCode passes -1, so the log is
		// pending upload.
		log.SynCount = synCount;
		log.SpotTitle = MyApp.getInstance() .SpotName;
		log.IsRepeat = isRepeat;
		//增加注册UUID属性设置
		log.UUId = user.uuid;
		// A fresh random LogGUID for every log; deteOneScanLog and SaveScanList later match on it.
		log.LogGUID = UuidUtils.getUuid();
		//按签到模式标注签到方式
		if(MyApp.getInstance() .SIGN_MODE == 2){//离线模式
			// SignFromType follows SIGN_MODE. Mode 2 gives 2; mode 3 gives 5 when isSelectSignIn
			// is set and 4 otherwise. Any other mode leaves the ScanLog default.
			log.SignFromType = 2;
		}else if(MyApp.getInstance() .SIGN_MODE == 3)//入场模式
		{
			if(MyApp.getInstance().isSelectSignIn)
			{
				log.SignFromType = 5;
			}
			else
			{
				log.SignFromType = 4;
			}
		}
		// SaveOneScan parses AddTime back with Long.parseLong, which is why AddTime is set above
		// to plain millis.
		return SaveOneScan(log);
	}
	/**
	 * 查询某人员在活动中的签到记录（含签到点名称）
	 */
	public List<ScanLog> getScanLogListBySpotIdFromDB(long eventId, long joinId) {

		// Returns the person's scans newest first, each with its spot title as SpotName from a
		// correlated subquery; eventId and joinId are inlined as numbers.
		String sql = "select a.* ,(select Title from SpotInfo b where b.SpotId = a.SpotId) as SpotName from " + _ScanTable + " a where a.eventId = " + eventId
				+ "  and a.JoinId = " + joinId
				+ "  order by a.AddTime DESC";
		return sDBHelper.query(sql, null, ScanLog.class);

	}
	
	/**
	 * 入场签到离线日志
	 * @param eventId
	 * @param SpotId
	 * @param page
	 * @param nums
	 * @return
	 */
	public List<PartScanLog> getPartScanLogListBySpotId(long eventId,long SpotId,int page , int nums) {
		
		// Offset from a 1-based page, clamped at 0. Ordering by the SignInTime text is newest
		// first as long as every row shares markOnPartScan's date layout.
		int start = Math.max(0, (page - 1) * nums);
		StringBuffer pageSql = new StringBuffer("SELECT * FROM "+_PartScanLogTable+" A where A.EventId=? and A.SpotId=?");
		pageSql.append(" order by A.SignInTime DESC ");
		pageSql.append(" Limit " + nums).append(" Offset " + start);
		
		return sDBHelper.query(pageSql.toString(),
				new String[] { "" + eventId , "" + SpotId }, PartScanLog.class);
	}

	/**
	 * Wraps a column name in double quotes and doubles any quote inside: ab"c becomes "ab""c", so
	 * it stays one identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	
	/**
	 * 根据指定签到点查询扫码日志及用户资料( 查询签到人员)
	 * @param eventId         会议Id
	 * @param spotId          所选的签到点Id
	 * @param userId          扫码用户的userId
	 * @param scanId          扫码日志Id
	 * @param pageIndex       数据分页的页数
	 * @param pageSize        数据分页的每页总数
	 * @param key             查询的关键字
	 * @param beginTime       查询时间
	 * @param endTime         查询时间
	 * @return
	 */
	public UserListResult getScanLogListBySpotIdV2(long eventId, long spotId, long userId, long scanId, int pageIndex, int pageSize, String key, String beginTime,String endTime) {
		// Pages the spot's scans joined to attendee rows, newest first, exposing the scan time as
		// LastScanTime. The optional time range and keyword filters bind their values after
		// eventId and spotId.
		UserListResult result = new UserListResult();
		result.success = true;
		int limit = Math.max(0, (pageIndex - 1) * pageSize);

		List<String> args = new ArrayList<String>();
		args.add("" + eventId);
		args.add("" + spotId);

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.AddTime as LastScanTime,B.* FROM scanlog a inner join " + _EventUserTableV2 + " b ON (A.JoinId=b.JoinId) where A.EventId=? and A.SpotId=?");

		// Both bounds must be present; they are bound as strings against AddTimeMillisecond.
		if (!TextUtils.isEmpty(beginTime) &&!TextUtils.isEmpty(endTime)) {
			sql.append(" and( AddTimeMillisecond >= ? and AddTimeMillisecond <= ?)") ;
			args.add(beginTime);
			args.add(endTime);
		}
		
		if (!TextUtils.isEmpty(key)) {
			sql.append(" and(( b.RealName like ?)");
			sql.append(" or (b.FullPY like ?)");
			sql.append(" or (b.Mobile like ?)");
			sql.append(" or (b.SignInCode=?))");
			args.add("%" + key + "%");
			args.add("%" + key + "%");
			args.add("%" + key + "%");
			args.add(key);
		}
		
		sql.append(" order by LastScanTime DESC ");

		Log.v(BaseConfig.LogKey, sql.toString());
		result.data = sDBHelper.query(sql.toString() + " Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(limit), args.toArray(new String[0]),
				EventUser.class);

		// total comes from getScanlogCount, which counts every scan at the spot whose JoinId
		// exists among attendees. It is independent of the key and time filters applied to the
		// page.
		int count = getScanlogCount(spotId);
		if (result.data != null) {
			result.total = count;
		}
		return result;
	}
	
	/**
	 *  查询签到人员V2
	 * @param eventId         会议Id
	 * @param queryStr        查询的关键字
	 * @param eventSpots      限定的设备扫码日志
	 * @return 扫码人员资料
	 */
	public UserListResult getDeviceLogListBySpotId(long eventId, String queryStr, List<ScanLog> eventSpots ) {
		// Lists the event's device scans joined to attendees, optionally narrowed to the LogIds of
		// the given logs and to a keyword, newest first. total is the number of rows returned.
		UserListResult result = new UserListResult();
		result.success = true;
		List<String> args = new ArrayList<String>();
		args.add("" + eventId);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.AddTime as LastScanTime,B.* FROM scanlogdevice a inner join " + _EventUserTableV2 + "  b ON (A.JoinId=b.JoinId and  A.JoinId=b.JoinId) where A.EventId=? ");
		
		// LogIds are concatenated as numbers: logs with LogId 7 and 9 add and a.LogId IN (7,9).
		if(eventSpots!=null && eventSpots.size()>0){
			sql.append("and a.LogId IN (");
			for(int i= 0 ,len = eventSpots.size(); i<len; i++){
				sql.append(eventSpots.get(i).LogId);
				if(i == eventSpots.size()-1){
					sql.append(")");
				}else{
					sql.append(",");
				}
			}
		}
		
		if (!TextUtils.isEmpty(queryStr)) {
			sql.append(" and(( b.RealName like ?)");
			sql.append(" or (b.FullPY like ?)");
			sql.append(" or (b.Mobile like ?)");
			sql.append(" or (b.SignInCode=?))");
			args.add("%" + queryStr + "%");
			args.add("%" + queryStr + "%");
			args.add("%" + queryStr + "%");
			args.add(queryStr);
		}
		sql.append(" order by LastScanTime DESC ");
		Log.v(BaseConfig.LogKey, sql.toString());
		result.data = sDBHelper.query(sql.toString(), args.toArray(new String[0]),EventUser.class);

		if (result.data != null) {
			result.total = result.data.size();
		}
		return result;
	}


	/**
	 * 读取扫码日志(查询扫码人员资料)
	 * 
	 * @param eventId         活动Id
	 * @param spotId          某次活动中某个签到点的Id，大于0时按签到点查询
	 * @param userId          扫码用户的userId
	 * @param scanId          大于0时只查询Id大于该值的扫码日志
	 */
	//扫描历史接口
	public UserListResult GetScanLogList(long eventId, long spotId, long userId, long scanId, int limit, int pagesize) {
		// limit is the page number, not a row count: limit 3 with pagesize 20 gives offset 40 and
		// the clause limit 40,20. scanId above 0 keeps only higher scan ids. spotId above 0
		// filters on the spot; otherwise the filter is on the attendee's event. total is the size
		// of this page only.
		UserListResult result = new UserListResult();
		result.success = true;
		int offset = Math.max(0, (limit - 1) * pagesize);
		// where 1 is an always-true start, so every optional filter can be appended with and.
		String sql = "select HYEventUserJoin.*,HYScanLog.AddTime as LastCheckedTime,HYScanLog.Id LastScanId from " + _EventUserTableV2 + " HYEventUserJoin " + " join " + _ScanTable +
				" HYScanLog "+ " on HYEventUserJoin.JoinId=HYScanLog.JoinId where " +
				" 1";
		List<String> para = new ArrayList<String>();
		// Arguments are added in the same order as their placeholders: scanId first when present,
		// then the spot or the event.
		if (scanId > 0) {
			sql += " and  HYScanLog.Id>?";
			para.add(String.valueOf(scanId));
		}

		if (spotId > 0) {
			sql += " and  HYScanLog.SpotId=?";
			para.add(String.valueOf(spotId));
			int userSortType = 1;
			if (userId < 0) {
				userSortType = -1;
			} else if (userId == 0) {
				userSortType = 0;
			}
		} else {
			sql += " and  HYEventUserJoin.EventId=?";
			para.add(String.valueOf(eventId));
		}
		sql += " order by HYScanLog.Id desc ";
		sql+=" limit " + String.valueOf(offset) + "," + String.valueOf(pagesize);
		Log.v(BaseConfig.LogKey, sql);
		result.data = sDBHelper.query(sql, para.toArray(new String[0]),
				EventUser.class);
		if (result.data != null) {
			result.total = result.data.size();
		}

		return result;
	}

	/**
	 * 查询尚未同步的扫码日志
	 * @param eventId
	 * @param limit 最多返回的条数
	 * @return
	 */
	public List<ScanLog> GetNeedSynScanLogList(long eventId, int limit) {
		// Newest first (Id desc) and capped at limit, so when more rows are pending than limit
		// allows, the oldest wait for a later call.
		return QueryScanLogList("EventId=? and SynCount<0", new String[] { String.valueOf(eventId) }, 0, limit);
	}
	
	public List<PartScanLog> GetNeedSynPartScanLogList(long eventId, int limit) {
		return QueryPartScanLogList("EventId=? and SynCount<0", new String[] { String.valueOf(eventId) }, 0, limit);
	}
	
	/**
	 * No event filter: pending QR rows of every event come back.
	 */
	public List<QrCode> GetNeedQrCodeLogList(int limit) {
		return QueryQrCodeLogList(" SynCount<0", new String[] { }, 0, limit);
	}
	
	/**
	 * This returns every pending row for the event, with no limit.
	 */
	public List<ScanLog> GetNeedSynScanLogList(long eventId) {
		// Unlike the limited overload, this returns every pending scan of the event at once.
		return QueryScanLogListByEventId("EventId=? and SynCount<0", new String[] { String.valueOf(eventId) });
	}

	/**
	 * 读取签到 扫码操作
	 * @param eventId
	 * @return
	 */
	//扫描历史记录
	public List<ScanLog> getScanLogList(long eventId) {
		// Groups scans by spot and by local calendar day of AddTimeMillisecond, with cc counting
		// distinct people per group. Example: two scans by one person and one scan by another at
		// the same spot on one day give a single row with cc 2.
		String querySql = "select count(distinct(A.JoinId)) cc,A.SpotId,B.Title as SpotName,strftime('%Y-%m-%d',datetime(A.AddTimeMillisecond/1000, 'unixepoch', 'localtime')) GroupDate from scanlog A INNER JOIN SpotInfo B ON A.SpotId=b.SpotId where A.EventId='"+eventId+"' "+
				"group by A.SpotId,strftime('%Y-%m-%d',datetime(A.AddTimeMillisecond/1000, 'unixepoch', 'localtime')) " +
				" order by A.AddTimeMillisecond desc";
		Log.v(BaseConfig.LogKey, querySql);
		return sDBHelper.query(querySql, null, ScanLog.class);
	}

	/**
	 * 读取移动设备签到 每个签到点有过哪些设备 扫码过
	 * 查询扫码人员列表
	 * @param eventId
	 * @return
	 */
	//移动设备扫码历史接口
	public List<ScanLog> getScanLogListBy(long eventId) {
		// Counts distinct people per spot and device. The left join keeps devices that have no
		// SignInDeviceSyncLog row, with their name and type NULL.
		String sql = "select count(distinct(A.JoinId)) cc,A.SpotId,B.Title as SpotName,A.DeviceCode,c.EventDeviceName,C.DeviceType from ScanLog A"+
				" INNER JOIN SpotInfo B ON A.SpotId=b.SpotId and "+"A.EventId = "+eventId+" and b.EventId = "+eventId+" left join SignInDeviceSyncLog c on A.DeviceCode=c.EventDeviceCode "+
						" group by A.SpotId,A.DeviceCode,c.EventDeviceName,C.DeviceType";
		Log.v(BaseConfig.LogKey, sql);
		return sDBHelper.query(sql, null, ScanLog.class);
	}

	public void ClearAllEvent(long userId) {
		// Deletes every event row, whatever userId is passed; failures are only printed.
		try {
			sDBHelper.delete(_EventTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//扫描接口修改
	public boolean updateLocalJoinImage2Url(String joinId, long eventId, String url) {
		// Stores the image URL without touching NeedUpLoad; returns true when at least one row
		// changed.
		ContentValues cv = new ContentValues();
		cv.put("EventUserJoinImage", url);
		return sDBHelper.update(_EventUserTableV2, cv, " EventId=? and joinId=? ", new String[] { eventId + "", joinId + "" }) > 0;
	}
	//签到接口
	public boolean updateLocalSignImage2Url(String string, long eventId, String signImageUrl) {
		ContentValues cv = new ContentValues();
		cv.put("SignImagePath", signImageUrl);
		return sDBHelper.update(_EventUserTableV2, cv, " EventId=? and joinId=? ", new String[] { eventId + "", string + "" }) > 0;
	}
	
	public boolean updateJoinImageUrl(boolean needUpload, String JoinId ,long eventId, String url) {
		// Unlike updateLocalJoinImage2Url, this also sets NeedUpLoad, 1 when the path still has to
		// be sent.
		ContentValues cv = new ContentValues();
		cv.put("EventUserJoinImage", url);
		cv.put("NeedUpLoad", needUpload ? 1 : 0);
		return sDBHelper.update(_EventUserTableV2, cv, " EventId=? and joinId=? ", new String[] { eventId + "", JoinId + "" }) > 0;
	}

	/**
	 * 更新签到头像路径
	 * @param needUpload 是否需要上传
	 * @param userid 用户Id
	 * @param eventid 会议Id
	 * @param signInPath 签到头像路径
	 * @return
	 */
	//签到接口
	public boolean updateSignImageUrl(boolean needUpload, String userid, long eventid, String signInPath) {
		ContentValues cv = new ContentValues();
		cv.put("SignImagePath", signInPath);
		cv.put("NeedUpLoad", needUpload ? 1: 0);
		return sDBHelper.update( _EventUserTableV2, cv, " EventId=? and joinId=? ", 
				new String[] { String.valueOf( eventid ), String.valueOf(userid) }) > 0;
	}
	
	/**
	 * 更新缴费相关状态
	 * @param needUpload 是否上传
	 * @param joinId  用户Id
	 * @param isPaid  是否已经支付
	 * @param paytime 支付时间
	 * @return
	 */
	public boolean updatePayStatus(boolean needUpload, String joinId,  boolean isPaid, String paytime) {
		// Matches on joinId alone, so the same JoinId is updated in every event that has it.
		// PayType is always set to 1.
		ContentValues cv = new ContentValues();
		cv.put("IsPaid", isPaid?1:0);
		cv.put("PayType", 1);
		cv.put("PayTime", paytime);
		cv.put("NeedUpLoad", needUpload?1:0);

		return sDBHelper.update( _EventUserTableV2, cv, 
				"joinId=? ", new String[] {String.valueOf(joinId)}) > 0;
	}

	//扫描 签到
	public void ClearAllEventUserV2(long eventId) {
		// Same delete as ClearEventUserV2, but failures are logged instead of thrown.
		try {
			sDBHelper.delete(_EventUserTableV2, "EventId=? ",  new String[] { String.valueOf(eventId) });
		} catch (Exception e) {
			Log.d("AppDbHelper", "clear eventuser_v2 table throws exception : " + e.getMessage());
		}
	}

	//扫描 签到

    /**
     * 清空本地扫描联系人
     * @param eventId
     */
	public void ClearConsolveAllEventUser(long eventId) {
		// Empties the event's rows in consolve_eventuser_v2, which SaveConsloveUserList fills.
		sDBHelper.delete(_ConsolveEventuserTableV2, "EventId=? ",  new String[] { String.valueOf(eventId) });
	}


	public void ClearAllContacts(long eventId) {
		try {
			sDBHelper.delete(_ContactTable, "EventId=? ",  new String[] { String.valueOf(eventId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ClearAllSpot(long eventId) {
		sDBHelper.delete(_SpotTable, "EventId=?", new String[] { String.valueOf(eventId) });
	}

	public void UpdateScanLogSynCount(String uuid) {
		// Adds one to SynCount on every scan row carrying this UUId, which MarkOneSign fills from
		// the attendee's uuid. A pending -1 becomes 0, leaves the SynCount < 0 queries and becomes
		// removable by ClearSpotScan.
		String sql = "update " + _ScanTable + " set SynCount=SynCount+1 where UUid=?";
		sDBHelper.execute(sql, new Object[] { uuid });
	}
	
	public void UpdatePartScanLogSynCount(String guid) {
        // Moves the part-scan row with this LogGuid from -1 to 0, which ends its pending state.
        String sql = "update "+_PartScanLogTable+" set SynCount=SynCount+1 where LogGuid=?"; 
        sDBHelper.execute(sql, new Object[] {guid});
}
	
	public void UpdateQrCodeLogSynCount(String qrCodeId) {
        // Bumps the QR row with this Id so it drops out of the SynCount < 0 selection.
        String sql = "update "+_QrCodeLogTable+" set SynCount=SynCount+1 where Id=?"; 
        sDBHelper.execute(sql, new Object[] {qrCodeId});
}

	public void UpdateCodeLogSynCount(int id) {
		// Moves a code log from -1 to 0. GetNeedSyncCodeLogList selects only -1, so one bump stops
		// it from being sent again.
		String sql = "update " + _CodeLogTable + " set SynCount=SynCount+1 where Id=?";

		sDBHelper.execute(sql, new Object[]{id});
	}

	public void UpdateEventUserSynCount(long joinId) {
		// Clears NeedUpload on every row with this JoinId in any event, which removes them from
		// GetNeedUploadEventUsetList.
		String sql = "update " + _EventUserTableV2 + " set NeedUpload=0 where JoinId=?";

		sDBHelper.execute(sql, new Object[] { joinId });
	}

	public List<CodeLog> GetNeedSyncCodeLogList(long eventId) {
		List<String> para = new ArrayList<String>();
		para.add(String.valueOf(eventId));
		para.add("-1");
		// Capped at 10000 rows, oldest first because QueryCodeLogList orders by Id asc.
		return QueryCodeLogList("EventId=? and SynCount=?", para.toArray(new String[0]), 0, 10000);
	}

	private List<ScanLog> QueryScanLogList(String where, String[] args,
			int offset, int limit) {
		// where is pasted into the SQL as given and args bind its placeholders; rows come newest
		// first.
		String sql = "select * from " + _ScanTable + " where " + where
				+ " order by Id desc Limit " + String.valueOf(limit)
				+ " Offset " + String.valueOf(offset);

		return sDBHelper.query(sql, args, ScanLog.class);
	}
	
	private List<PartScanLog> QueryPartScanLogList(String where, String[] args,
			int offset, int limit) {
		String sql = "select * from " + _PartScanLogTable + " where " + where
				+ " order by Id desc Limit " + String.valueOf(limit)
				+ " Offset " + String.valueOf(offset);

		return sDBHelper.query(sql, args, PartScanLog.class);
	}	
	
	private List<QrCode> QueryQrCodeLogList(String where, String[] args,
			int offset, int limit) {
		String sql = "select * from " + _QrCodeLogTable + " where " + where
				+ " order by Id desc Limit " + String.valueOf(limit)
				+ " Offset " + String.valueOf(offset);

		return sDBHelper.query(sql, args, QrCode.class);
	}	

	
	private List<ScanLog> QueryScanLogListByEventId(String where, String[] args) {
		String sql = "select * from " + _ScanTable + " where " + where
				+ " order by Id desc";

		return sDBHelper.query(sql, args, ScanLog.class);
	}
	
	private List<CodeLog> QueryCodeLogList(String where, String[] args,
										  int offset, int limit) {
		// Oldest code logs first, unlike the other log queries.
		String sql = "select * from " + _CodeLogTable + " where " + where
				+ " order by Id asc Limit " + String.valueOf(limit)
				+ " Offset " + String.valueOf(offset);

		return sDBHelper.query(sql, args, CodeLog.class);
	}

	/**
	 * 查询扫码人员
	 * @param where
	 * @param args
	 * @param offset
	 * @param limit
	 * @param isConsolve 查询什么样的数据，联系人或者扫描人员
	 * @param isOnLine  为true时不按数据权限过滤
	 * @return
	 */
	private List<EventUser> QueryEventUserList(String where, String[] args,
			int offset, int limit, boolean isConsolve, boolean isOnLine ) {
        // Wraps the caller's where clause, which must refer to attendee columns through alias A
        // (and B when isConsolve joins contacts). With data permission active and isOnLine false,
        // type 1 appends a test that A.UserId equals the current user, and other types rely on the
        // caller's where. The permission and isSpot branches group by A.JoinId, so each JoinId
        // appears once even when the contact join repeats it; the final branch does not group.
        final String sql ;
        if (MyApp.getInstance().EventDataPermissionType != null
                && MyApp.getInstance().EventDataPermissionType.intValue() != -1 && !isOnLine) {
            if(MyApp.getInstance().EventDataPermissionType.intValue()==1){
                long userId = MyApp.getInstance().UserId;
				if(isConsolve){
					sql = "select A.* from " + _EventUserTableV2 + " A " +
							"inner join contacts B on A.EventId = B.EventId and A.JoinContactId = B.JoinContactId " +
							"where " + where + " and A.UserId = " + userId + " group by A.JoinId order by A.addTime DESC Limit "
							+ String.valueOf(limit) + " Offset " + String.valueOf(offset);

				}else {
					sql = "select A.* from " + _EventUserTableV2 + " A " +
							"where " + where + " and A.UserId = " + userId + " group by A.JoinId order by A.addTime DESC Limit "
							+ String.valueOf(limit) + " Offset " + String.valueOf(offset);
				}
            }else {
				if (isConsolve){
					sql = "select A.* from " + _EventUserTableV2 + " A " +
							"inner join contacts B on A.EventId = B.EventId and A.JoinContactId = B.JoinContactId " +
							" where " + where + " group by A.JoinId order by A.addTime DESC Limit "
							+ String.valueOf(limit) + " Offset " + String.valueOf(offset);
				}else {
					// 条件中带签到点时关联扫码日志表
					if(where.contains("and C.SpotId=")){
					// When the where mentions C.SpotId, scanlog is joined as C with no ON clause,
					// so the caller's where must link C to A; group by A.JoinId folds the repeated
					// rows.
					sql = "select A.* from " + _EventUserTableV2 + " A " +
							"inner join scanlog C " +
							"where " + where  +" group by A.JoinId order by A.addTime DESC Limit "
							+ String.valueOf(limit) + " Offset " + String.valueOf(offset);
					}else {
						sql = "select A.* from " + _EventUserTableV2 + " A " +
								" where " + where  +" group by A.JoinId order by A.addTime DESC Limit "
								+ String.valueOf(limit) + " Offset " + String.valueOf(offset);
					}


				}
            }
        }
        else if( MyApp.getInstance().isSpot ){
			// No permission filter, but with MyApp.isSpot set rows are still grouped by JoinId, as
			// in the permission branch.
			if(isConsolve){
				sql = "select A.* from " +_EventUserTableV2 + " A "+
						" inner join contacts B on A.EventId = B.EventId and A.JoinContactId = B.JoinContactId where " + where 
						+ " group by A.JoinId order by A.addTime DESC Limit "
						+ String.valueOf(limit) + " Offset " + String.valueOf(offset);
			}else {
				sql = "select A.* from " +_EventUserTableV2 +" A "+
						" where " + where
				+ " group by A.JoinId order by A.addTime DESC Limit "
						+ String.valueOf(limit) + " Offset " + String.valueOf(offset);
				Log.d("sql","sql = "+sql);
			}
		} else {
			if(isConsolve){
				sql = "select A.* from " + _EventUserTableV2 + " A " +
						"inner join contacts B on A.EventId = B.EventId and A.JoinContactId = B.JoinContactId " +
						" where " + where  +" order by A.addTime DESC Limit "
						+ String.valueOf(limit) + " Offset " + String.valueOf(offset);
			}else {
				sql = "select A.* from " + _EventUserTableV2 + " A " +
						" where " + where  +" order by A.addTime DESC Limit "
						+ String.valueOf(limit) + " Offset " + String.valueOf(offset);

			}
		}
		long time1 = System.currentTimeMillis();
		Log.d("1234","----sql select ->"+sql);
		// Limit and offset are inlined; only where's placeholders are bound from args.
		List<EventUser> list = sDBHelper.query(sql, args, EventUser.class);
		long time2 = System.currentTimeMillis();
		Log.d("time","----->"+(time2-time1)/1000);
		return list;
	}

	public List<EventUser> GetNeedUploadEventUsetList() {
		// Every attendee row in any event with NeedUpload 1; UpdateEventUserSynCount clears the
		// flag.
		return QueryEventUserList4EventUserV2("NeedUpload=?", new String[] { "1" });
	}


	public int GetSyncDataCountV2(long eventId) {

		// Sum of pending work: attendee rows flagged for upload in any event, plus this event's
		// scans below zero, plus its code logs at -1. Example: 2 + 5 + 1 gives 8.
		int count = sDBHelper.GetCount(_EventUserTableV2, " NeedUpload=? ", new String[] { "1" }, "count(*)" )
				  + sDBHelper.GetCount(_ScanTable, " EventId=? and SynCount<0 ", new String[] { String.valueOf(eventId) }, "count(*)")
				  + sDBHelper.GetCount(_CodeLogTable,   " EventId=? and SynCount=? ", new String[] { String.valueOf(eventId), "-1" }, "count(*)");
		return count;
	}
	
	public int getEventUserCount(long eventId) {

		return sDBHelper
		.GetCount(_EventUserTableV2, "EventId=?", new String[] { String.valueOf(eventId) });
	}
	/**
	 * 查询某签到点的扫码记录
	 * @param eventId
	 * @param spotId
	 * @param fromUser
	 * @param eventType
	 * @param spot
	 * @return
	 */
	public SpotStatus GetSpotStatusV2(long eventId, long spotId, int fromUser, int eventType, Spot spot) {
		// Fills a SpotStatus with counts: all attendees of the event; those the spot's user range
		// admits, only when a spot is given; signed-in attendees, using the pickup flag for
		// eventType 5 and IsSignIn otherwise; every scan at the spot; and the distinct people
		// among those scans.
		SpotStatus status = new SpotStatus();
		status.EventJoinUserCount = sDBHelper
				.GetCount(_EventUserTableV2, "EventId=?", new String[] { String.valueOf(eventId) });
		//按照设置的可签到人员规则查询
		if (spot != null) {
			StringBuffer buffer = new StringBuffer();
			List<String> condArgs = new ArrayList<String>();
			// eventId goes first because the where starts with EventId=?; FitUserSqlUtils appends
			// the condition's values after it.
			condArgs.add(String.valueOf(eventId));
			buffer.append(" and ( " +
					(spot.UsersType == 2 ? FitUserSqlUtils.fitSingleSql(spot.Condition,false,condArgs) :
							spot.UsersType == 1 ? " A.JoinId in " + Arrays.toString(spot.UsersList).replace("[","(").replace("]",")") :
									spot.UsersType == 3 ? " A.JoinId not in " + Arrays.toString(spot.UsersList).replace("[","(").replace("]",")") : " 1 = 1 ") + " ) ");

			// Table and alias are passed together as A, so the inlined A.JoinId tests resolve.
			status.ShouldSignInUserCount = sDBHelper.GetCount(_EventUserTableV2 + " A ", " EventId=? " + buffer.toString(), condArgs.toArray(new String[condArgs.size()]));
			Log.d("GetSpotStatusV2","------》》》》ShouldSignInUserCount = "+status.ShouldSignInUserCount + " :::: " + buffer.toString());
		}
		
		
		if (eventType == 5) {
			// GetPickUp is matched by LIKE on true or True. In this class that column only exists
			// if resetInitEventUserV2Table added it as an extra field.
			status.EventSignInUserCount = sDBHelper
					.GetCount(_EventUserTableV2,
							"EventId=? and  (GetPickUp like '%true%' or "
									+ "  GetPickUp like '%True%')",
							new String[] { String.valueOf(eventId) });
		} else {
			status.EventSignInUserCount = sDBHelper
					.GetCount(_EventUserTableV2, "EventId=? and IsSignIn>0",
							new String[] { String.valueOf(eventId) });
		}
		// ScanLogCount counts every scan, repeats included, while SignInUserCount below counts
		// each JoinId once.
		status.ScanLogCount = sDBHelper
				.GetCount(_ScanTable, "SpotId=?", new String[] { String.valueOf(spotId) });

		status.SignInUserCount = sDBHelper
 				.GetCount("select count(distinct JoinId) c from " + _ScanTable
 						+ " where SpotId=? ", new String[] { String.valueOf(spotId) });

		return status;
	}

	
	
	
	public int getScanlogCount(long spotId) {
		// Only scans whose JoinId is present in eventuser_v2, in any event, are counted.
		return sDBHelper
				.GetCount(_ScanTable+" S ", "S.SpotId=? and S.JoinId in (select B.JoinId from "+_EventUserTableV2+" B )", new String[] { String.valueOf(spotId) });
	}
	
	/**
	 * 查询某签到点的二维码签到
	 * @param eventId
	 * @param spotId
	 * @return
	 */
	public SpotStatus getPartScanLogCount(long eventId, long spotId) {
		
		SpotStatus status = new SpotStatus();
		
		// SpotScanCount counts every part scan at the spot and SpotSigninCount each distinct code
		// once. uploadCount and uploadedCount split the whole event's part scans by SynCount below
		// zero or at least zero.
		status.SpotScanCount = sDBHelper.GetCount(_PartScanLogTable + " S ", "S.SpotId=? and S.EventId =? ",
				new String[] { String.valueOf(spotId), String.valueOf(eventId)});
		
		status.SpotSigninCount = sDBHelper.GetCount(_PartScanLogTable + " S ", "S.SpotId=? and S.EventId =? ",
				new String[] {String.valueOf(spotId), String.valueOf(eventId)}, "count(distinct SignInCode)" );
		
		status.uploadCount = sDBHelper.GetCount(_PartScanLogTable + " S ", " S.EventId =? and S.SynCount<0 ",
				new String[] { String.valueOf(eventId) });
		
		status.uploadedCount = sDBHelper.GetCount(_PartScanLogTable + " S ", " S.EventId =? and S.SynCount>=0 ",
				new String[] { String.valueOf(eventId) });
		
		
		return status;
	}
	
	
	public int getNeedUploadPartScanLogCount(long eventId) {
		// Same figure as uploadCount in getPartScanLogCount.
		return sDBHelper.GetCount(_PartScanLogTable + " S ", " S.EventId =? and S.SynCount<0 ",
				new String[] { String.valueOf(eventId) });	
		}
	
	
	
	
	public int getSignCountBySpotId(long spotId) {

		// Distinct people logged at the spot, the same figure as SpotStatus.SignInUserCount.
		return sDBHelper
				.GetCount("select count(distinct JoinId) c from " + _ScanTable
						+ " where SpotId=? ", new String[] { String.valueOf(spotId) });
	}

    private List<EventUser> QueryConsloveEventUserList(String where, String[] args, int offset, int limit) {
        // where is pasted after alias A; the list is returned as DBHelper.query gives it, null
        // included.
        String sql = "select * from " + _ConsolveEventuserTableV2 + " A where " + where + " order by addTime DESC Limit "
                + String.valueOf(limit) + " Offset " + String.valueOf(offset);
        List<EventUser> list = sDBHelper.query(sql, args, EventUser.class);
        if (list == null) {
            return list;
        }
        return list;
    }

    public long SaveScanList(List<ScanLog> list) {
        // Writes downloaded scans. Each log's LogGUID row is deleted first, so saving the same log
        // twice leaves one copy, then all remaining logs go in one batch insert. AddTime arrives
        // in network format and is stored in local format, with AddTimeMillisecond holding its
        // epoch millis.
        ContentValues[] valuesArray = new ContentValues[list.size()];
        int index = 0;
        for (ScanLog log : list) {
            deteOneScanLog(log.LogGUID, log.EventId);
            ContentValues values = new ContentValues();
            values.put("AddTime", TimesUtils.formatNetDate2LocalDate(log.AddTime));
            // formatTime2Millis returning 0 is taken as unparseable, and the current time is
            // stored instead, so the row still sorts and groups by day.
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
                // A deleted log leaves a null slot in the batch; its old row was already removed
                // at the top of the loop.
                valuesArray[index] = null;
            } else {
                valuesArray[index] = values;
            }
            index++;
        }
        // The batch is as long as the input list, null slots included.
        return sDBHelper.insert(_ScanTable, valuesArray);
    }

    public long SaveDeviceScanList(List<ScanLog> list) {
        // Same mapping as SaveScanList, but without the LogGUID delete and without SignFromType,
        // so saving the same list twice stores it twice; ClearDeviceCodeLog empties the table.
        ContentValues[] valuesArray = new ContentValues[list.size()];
        int index = 0;
        for (ScanLog log : list) {
            ContentValues values = new ContentValues();
            values.put("AddTime", TimesUtils.formatNetDate2LocalDate(log.AddTime));
            long addTimeMillis = TimesUtils.formatTime2Millis(log.AddTime);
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

    private List<EventUser> QueryEventUserList4EventUserV2(String where, String[] args) {
        // Raw select on eventuser_v2 with the caller's where and bound args, with no ordering.
        String sql = "select * from " + _EventUserTableV2 + " where " + where + " ";
        return sDBHelper.query(sql, args, EventUser.class);
    }

    public void SaveOneUser2EventUserV2(EventUser user, long eventId) {
        // Inserts the user only if its JoinId has no row in the given event; an existing row is
        // left unchanged. The save goes through saveUserList2EventUserV2, which takes the batch
        // lock in SIGN_MODE 3.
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

    public long SaveConsloveUserList(List<EventUser> list) {
        // Stores a batch in consolve_eventuser_v2. The main text fields are trimmed in place, each
        // user is mapped to ContentValues, any row of its event with the same JoinId or uuid is
        // deleted, and then the whole batch is inserted at once. A uuid already seen in the batch
        // leaves its slot null, so the first copy wins. A null or empty list returns 0.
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
                // ExtraFields2 is removed from the user's own map, so the caller's object changes
                // too.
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
                // OrderIdList is stored as gson JSON.
                values.put("OrderIdList", gson.toJson(user.OrderIdList));
                // only extra fields known to the event have a column
                if (user.ExtraFields != null && !user.ExtraFields.isEmpty()) {
                    for (Map.Entry<String, String> entry : user.ExtraFields.entrySet()) {
                        // eventExtraFields decides which extra keys have a column; any other key
                        // is dropped.
                        if (eventExtraFields.contains(entry.getKey())) {
                            values.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // skip duplicate uuids within the same batch
                if (!savedUuids.contains(user.uuid)) {
                    valuesArray[i] = values;
                    savedUuids.add(user.uuid);
                }
                // All deletes run before the single insert below, so no freshly inserted row is
                // removed by a later user in the loop.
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

    public long saveUserList2EventUserV2(List<EventUser> list, Spot spot) {
        // Replaces attendee rows for a batch. Every uuid of the batch is deleted from the current
        // event, the batch is inserted, and the rows of users marked IsDeleted are deleted again,
        // so those end up removed. In SIGN_MODE 3 the LockProxy batch lock must be taken first,
        // and pending JoinModifyLogs fields are laid over each row. Returns -1 when the lock is
        // not obtained and 0 for an empty list.
        Log.d("AppDbHelper", "--->call saveUserList2EventUserV2 \u4fdd\u5b58\u53c2\u4f1a\u4eba\u5217\u8868");
        if (list != null && list.size() >= 1) {
            ContentValues[] valuesArray = new ContentValues[list.size()];
            StringBuffer uuidBuffer = new StringBuffer();
            List<String> savedUuids = new ArrayList<>();
            StringBuffer deletedUuidBuffer = new StringBuffer();
            int signMode = MyApp.getInstance().SIGN_MODE;
            Map<String, JoinModifyLogs> modifyLogsMap = null;
            if (signMode == 3) {
                String threadId = "" + Thread.currentThread().getId();
                // The lock is keyed by the current thread id; LockProxy.remove(list) at the end
                // releases it.
                boolean canNext = LockProxy.getInstance().checkControlBatch(list, "" + threadId);
                Log.d("AppDbHelper-lock", "--2222--->>>canNext = " + canNext + " :: threadid = " + threadId);
                // retry acquiring the batch lock up to three times
                if (!canNext) {
                    // One try plus three retries one second apart, at most about three seconds of
                    // waiting, before giving up with a SyncEvent and -1.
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
                if (!canNext) {
                    SyncEvent event = new SyncEvent();
                    event.msg = "3\u6b21\u91cd\u8bd5\u83b7\u9501\u5931\u8d25\uff0c\u653e\u5f03\u540e\u53f0\u6b64\u6b21\u5165\u5e93";
                    EventBus.getDefault().post(event);
                    return -1L;
                }
                // Pending edits for the whole current event are loaded once, keyed by JoinUuid,
                // before the loop.
                modifyLogsMap = queryAllJoinModifyLogsMap(MyApp.getInstance().CurrentEventId, null);
            }
            int index = 0;
            while (index < list.size()) {
                EventUser user = list.get(index);
                // The uuid is quoted for inlining in an IN list with single quotes doubled: ab'c
                // becomes 'ab''c'. A null uuid turns into the text 'null'.
                String quotedUuid = "'" + String.valueOf(user.uuid).replace("'", "''") + "'";
                // Deleted users are collected for the final delete, but they are still mapped and
                // inserted first.
                if (user.IsDeleted) {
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
                // A repeated uuid keeps only its first ContentValues in the batch.
                if (!savedUuids.contains(user.uuid)) {
                    valuesArray[index] = values;
                    savedUuids.add(user.uuid);
                }
                Log.d("AppDbHelper-log", "---->" + user.RealName);
                index++;
                // index has already been incremented, so the last user is the one written without
                // a trailing comma.
                if (index == list.size()) {
                    uuidBuffer.append(quotedUuid);
                } else {
                    uuidBuffer.append(quotedUuid + ",");
                }
                // keep local field modifications that are not uploaded yet
                if (MyApp.getInstance().SIGN_MODE == 3 && modifyLogsMap != null && !modifyLogsMap.isEmpty()
                        && modifyLogsMap.containsKey(user.uuid)) {
                    // values is the same object already stored in valuesArray, so these puts
                    // change the row about to be inserted. Fields are applied in list order, so a
                    // later value for the same key wins.
                    JoinModifyLogs logs = modifyLogsMap.get(user.uuid);
                    if (logs != null && logs.FieldList != null) {
                        for (FieldModifyDetail detail : logs.FieldList) {
                            values.put(detail.Key, detail.Value);
                        }
                    }
                }
            }
            // Rows are matched against MyApp.CurrentEventId rather than each user's EventId, so
            // the batch has to belong to the current event.
            sDBHelper.delete(_EventUserTableV2, "EventId = ?  and  uuid IN ( " + uuidBuffer.toString() + " ) ",
                    new String[]{"" + MyApp.getInstance().CurrentEventId});
            long insert = sDBHelper.insert(_EventUserTableV2, valuesArray);
            // Strips the trailing comma left when the last user was not deleted: deleted a and b
            // followed by a kept c give 'a','b', then 'a','b'.
            StringBuffer deletedUuids = deletedUuidBuffer.toString().endsWith(",")
                    ? deletedUuidBuffer.deleteCharAt(deletedUuidBuffer.lastIndexOf(","))
                    : deletedUuidBuffer;
            sDBHelper.delete(_EventUserTableV2, "EventId = ?  and  uuid IN ( " + deletedUuids.toString() + " ) ",
                    new String[]{"" + MyApp.getInstance().CurrentEventId});
            Log.d("AppDbHelper", "\u53c2\u4f1a\u4eba\u5217\u8868\u63d2\u5165\u6210\u529f");
            // Releases the batch lock and posts a SyncEvent once the rows are written.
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


    /**
     * Writes back one attendee. Only the first element of the list is used; its main text fields
     * are trimmed in place, and the row with the same uuid is updated in whatever event holds it.
     * Returns the updated-row count, or 0 for an empty list.
     */
    public long UpdateUserListV2(List<EventUser> userList) {

        if (userList == null || userList.size() < 1) {
            return 0;
        }

        if (userList.size() > 0) {
            ContentValues cvUsers = new ContentValues();
            EventUser user = userList.get(0);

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


            if (user.ExtraFields != null && !user.ExtraFields.isEmpty()) {
                for (Map.Entry<String, String> entry : user.ExtraFields.entrySet()) {
                    if (eventExtraFields.contains(entry.getKey())) {

                        cvUsers.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            Log.v(BaseConfig.LogKey, "更新用户" + user.RealName);

            // Matches only on uuid. Columns not put above, such as TicketPrice or UserId, keep
            // their stored values.
            long res = sDBHelper.update(_EventUserTableV2, cvUsers, " uuid=?", new String[]{user.uuid});

            return res;

        }

        return 0;
    }




    public Spot GetSpotBySpotId(long spotId) {
        // Reads the rows with this SpotId, decodes UsersList2 and Condition2 with gson into
        // UsersList and Condition, and returns the first row, or null when there is none.
        String sql = "select * from " + _SpotTable + " where SpotId=?";
        Log.v(BaseConfig.LogKey, sql);
        List<Spot> spots = sDBHelper.query(sql, new String[]{String.valueOf(spotId)}, Spot.class);

        Log.v(BaseConfig.LogKey, String.format("提取编号为%d的签到点数据接结果:%d", spotId, ((spots == null) ? 0 : spots.size())));

        if (spots != null && spots.size() >= 1) {

            for (Spot spot : spots) {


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
        // Returns the first row for the event with Fields and JoinCates decoded from their JSON
        // columns, or null.
        String sql = "select * from " + _EventTable + " where EventId=? limit 1";

        List<Event> events = sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, Event.class);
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

    public List<Spot> QuerySpotList(long eventId, int spotType, String keyword, String spotIds) {

        // Lists an event's spots, newest SignInTimeMillisecond first. spotType >= 0 filters on
        // that type, a keyword adds a Title LIKE, and spotIds restricts the result to the listed
        // ids. A negative spotType ignores both the type and spotIds. Values are bound in clause
        // order: eventId, spotType, keyword, then the ids.
        String sql = "";
        List<Spot> spotList;
        if (spotType >= 0) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(eventId));
            args.add(spotType + "");
            if (!TextUtils.isEmpty(keyword)) {
                args.add("%" + keyword + "%");
            }
            // Example: spotIds "3, 7,,9" gives [3, 7, 9] and the placeholders ?,?,?.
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
            spotList = sDBHelper.query(sql, args.toArray(new String[0]), Spot.class);
        } else {

            if (TextUtils.isEmpty(keyword)) {

                sql = "select * from " + _SpotTable + " where EventId=?    order By SignInTimeMillisecond DESC ";
                spotList = sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, Spot.class);
            } else {

                sql = "select * from " + _SpotTable + " where EventId=?  and Title like ? order By SignInTimeMillisecond DESC ";
                spotList = sDBHelper.query(sql, new String[]{String.valueOf(eventId), "%" + keyword + "%"}, Spot.class);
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

    private static List<String> splitIds(String ids) {
        // Splits on commas and drops entries that are blank after trimming: " 4 ,,5" gives [4, 5].
        List<String> result = new ArrayList<>();
        for (String id : ids.split(",")) {
            String value = id.trim();
            if (!value.isEmpty()) {
                result.add(value);
            }
        }
        return result;
    }

    private static String placeholders(int count) {
        // count 3 gives ?,?,? and count 0 gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    public List<Event> QueryEventList(int currentPage, int pageSize) {
        // currentPage starts at 1: page 2 with 10 per page binds offset 10 and count 10 to limit
        // ?,?.
        int itemStart = (currentPage - 1) * pageSize;
        Log.e("log", "currentPage = " + currentPage + " " + itemStart + "  " + currentPage * pageSize);
        Log.v(BaseConfig.LogKey, "读取会议数据");
        String sql = "select * from " + _EventTable + " order By EventId desc limit ?,?";
        List<Event> eventList = sDBHelper.query(sql, new String[]{String.valueOf(itemStart), String.valueOf(pageSize)}, Event.class, true);
        System.gc();

        return eventList;
    }

    public List<Event> QueryEventList() {

        String sql = "select * from " + _EventTable + " order By EventId desc";
        List<Event> eventList = sDBHelper.query(sql,null, Event.class, true);
        System.gc();

        return eventList;
    }

    public List<Event> QueryEventListExpired(int currentPage, int pageSize) {


        Log.v(BaseConfig.LogKey, "读取会已过期的会议数据");
        long _dt = System.currentTimeMillis();
        // DateToMillisecond below the current time means the event has ended; that time is
        // inlined.
        String sql = "select * from " + _EventTable + " where DateToMillisecond < " + _dt + " order By EventId desc limit ?,?";
        List<Event> eventList = sDBHelper.query(sql, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)}, Event.class, true);


        System.gc();

        return eventList;
    }

    public List<Event> QueryEventListExpired() {


        long _dt = System.currentTimeMillis();
        String sql = "select * from " + _EventTable + " where DateToMillisecond < " + _dt + " order By EventId desc";
        List<Event> eventList = sDBHelper.query(sql, null, Event.class, true);


        System.gc();

        return eventList;
    }


    /**
     * @param queryType 1-表示所有、2-表示只查未过期、3-只查已过期
     */
    public List<Event> SearchEventListExpired(long queryType, int page, int pagesize, String keyword) {
        // queryType 2 keeps events ending now or later, and 3 keeps those already ended; 1 or any
        // other value adds no time filter. The trailing and EventId keeps only rows whose EventId
        // is neither 0 nor NULL, since SQLite reads it as a truth value. A null keyword binds
        // %null%.
        int itemStart = (page - 1) * pagesize;
        long currentUnixTime = System.currentTimeMillis();
        String timeRest = "";
        if (queryType == 1) {
            timeRest = " ";
        } else if (queryType == 2) {
            timeRest = "DateToMillisecond >=" + currentUnixTime + " and ";
        } else if (queryType == 3) {
            timeRest = " DateToMillisecond <" + currentUnixTime + " and ";
        }


        String sql = "select * from " + _EventTable + " where  " + timeRest + "  Title  like  ? and EventId order By EventId desc limit ?,?";

        List<Event> eventList = sDBHelper.query(sql, new String[]{"%" + keyword + "%", String.valueOf(itemStart), String.valueOf(pagesize)}, Event.class, true);
        System.gc();

        return eventList;
    }

    public List<Event> QueryEventListUnExpired(int currentPage, int pageSize) {

        Log.v(BaseConfig.LogKey, "读取正在进行的会议数据");
        long _dt = System.currentTimeMillis();

        String sql = "select * from " + _EventTable + " where  DateToMillisecond >= " + _dt + " order By EventId desc limit ?,?";
        List<Event> eventList = sDBHelper.query(sql, new String[]{String.valueOf((currentPage - 1) * pageSize), String.valueOf(pageSize)}, Event.class, true);

        System.gc();
        return eventList;
    }

    public List<Event> QueryEventListUnExpired() {

        long _dt = System.currentTimeMillis();

        String sql = "select * from " + _EventTable + " where  DateToMillisecond >= " + _dt + " order By EventId desc ";
        List<Event> eventList = sDBHelper.query(sql, null, Event.class, true);

        System.gc();
        return eventList;
    }

    public long SaveContactList(List<HYJoinContact> contactList) {

        // Inserts contacts as given without deleting old rows, so saving the same contacts twice
        // stores them twice; ClearAllContacts removes an event's contacts. ExtraInfo is stored as
        // JSON.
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

            cvContact.put("ExtraInfo", gson.toJson(contact.ExtraInfo));
            cvContacts[i]=cvContact;
        }


        return sDBHelper.insert(_ContactTable, cvContacts);
    }

    private boolean isMatchEventDataFilter(Spot spot, EventUser user) {

        // In-memory form of the data-permission rule. Deleted users fail. Type null or -1 passes
        // everyone, and type 1 passes only users whose UserId is the current user. For type 0, an
        // empty or null filter map passes; otherwise the first map entry that has conditions
        // triggers a check of every UserEventDataFilters condition through eventDataUserFit, and
        // that outcome is returned. A type 0 map with no conditions in any entry, or any other
        // type, fails.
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
                for (Map.Entry<String, List<FilterCondition>> entry : userEventDataFiltersMap.entrySet()) {

                    List<FilterCondition> filterList = entry.getValue();
                    if (filterList != null && !filterList.isEmpty()) {
                        boolean res = true;
                        // The loop stops at the first failing condition; res stays true only if
                        // every condition passes.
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


    private boolean isMatchFilter(Spot spot, EventUser user) {

        // Applies a spot's user range in memory, only when MyApp.isSpot is false and the spot has
        // SpotType 4; otherwise every user that is not deleted passes. Inside that branch,
        // UsersType 1 keeps listed JoinIds, 3 keeps the rest, 0 keeps everyone, 2 uses
        // eventUserFit on Condition, and any other type rejects.
        if (user.IsDeleted) {
            return false;
        }



        if (!MyApp.getInstance().isSpot && spot != null && spot.SpotType == 4) {
            // 用户是否在签到点的用户列表中
            boolean listed = false;
            if (spot.UsersList != null) {
                for (long joinId : spot.UsersList) {
                    if (joinId == user.JoinId) {
                        listed = true;
                        break;
                    }
                }
            }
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


    public EventDetails getEventRelease() {
        // Reads the first row of the release table into EventDetails. Numbers are parsed from the
        // stored text, so an empty table or a NULL or non-numeric IntDateFrom, IntDateTo, Price,
        // Latitude or Longitude ends in the empty catch and null is returned. The cursor is closed
        // in finally.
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
                    // EventFieldName holds the JSON written by saveEventReleaseToTable; a NULL
                    // column decodes to null.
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
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        return eventInfo;
    }

    /**
     * 保存一个签到点
     *
     * @param model
     * @return
     */
    public long SaveOneSpot(Spot model) {
        // Replaces a spot: rows with the same SpotId are deleted, then the new values are
        // inserted, with UsersList and Condition stored as JSON. Returns DBHelper.insert's result,
        // or 0 for a null model.
        if (model == null) {
            return 0;
        }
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
        // The second put overwrites the first, so HasFiles is stored as 1 or 0.
        initialValues.put("HasFiles", model.HasFiles ? 1 : 0);
        initialValues.put("MaxScanCount", model.MaxScanCount);
        initialValues.put("ScanCount", model.ScanCount);
        initialValues.put("LastScanTime", model.LastScanTime);
        initialValues.put("UsersType", model.UsersType);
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
        // A start or end time beginning with the zero-date prefix tested here is stored as an
        // empty string, so it reads back as empty rather than as that date.
        if (!TextUtils.isEmpty(model.SignInStartTime) && model.SignInStartTime.startsWith("0001-01-01")) {
            initialValues.put("SignInStartTime", "");
        } else {
            initialValues.put("SignInStartTime", model.SignInStartTime);
        }
        if (!TextUtils.isEmpty(model.SignInEndTime) && model.SignInEndTime.startsWith("0001-01-01")) {
            initialValues.put("SignInEndTime", "");
        } else {
            initialValues.put("SignInEndTime", model.SignInEndTime);
        }

        // Positional specifiers: %5$d is SpotId, which appears first in the text.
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
        // Replaces an event by EventId, storing Fields and JoinCates as JSON and both dates also
        // as epoch millis for the expiry queries; returns 0 for a null model.
        if (model == null) {
            return 0;
        }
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
        // Always inserted as -1, pending upload, whatever the model carries.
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
        // Inserts one scan row. scanLog.AddTime must be epoch millis as text: it is stored
        // unchanged in AddTimeMillisecond and, formatted as a network date, in AddTime. A
        // non-numeric value makes Long.parseLong throw to the caller.
        ContentValues initialValues = new ContentValues();
        initialValues.put("AddTime", TimesUtils.formatMills2NetDate(Long.parseLong(scanLog.AddTime)));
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
        // Keeps rows that have a name other than the anonymous label, or any mobile or email. ids
        // becomes a comma list of their JoinIds, for example 5,8,12.
        String sql = "SELECT * FROM  " + _EventUserTableV2
                + " WHERE ((RealName <> '' AND RealName <> '匿名用户') OR Mobile <> '' OR Email <> '') AND EventId=?";
        List<EventUser> lsResult = sDBHelper.query(sql, new String[]{String.valueOf(eventId)}, EventUser.class, true);
        System.gc();
        JoinAndType temp = new JoinAndType();
        temp.typeName = MyApp.getInstance().getString(R.string.all);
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
     * 取得活动下面的参会人员待签到
     *
     * @param eventId
     * @return
     */
    public JoinAndType getUnSignEventUserListByEvent(long eventId) {
        // Only JoinId and RealName are selected, so other EventUser fields keep their defaults.
        // IsSignIn != 1 also leaves out NULL values.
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
        // First row for this event and JoinId, or null.
        String sql = "select * from " + _EventUserTableV2 + " where eventid = ?    and  JoinId = ?";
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

        // Status 1 rows that have never been sent an SMS; this method fills sumCount and ids and
        // leaves lsResult unset.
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
        // eventId is inlined and join_id is bound as text.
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

        // Matches virtualRoomNo by LIKE %value%, so room 1 also matches 10 and 21; the given
        // JoinId itself is excluded.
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
        // True when there is no earlier scan of the user's code at the spot, or the latest one is
        // more than 5000 ms old. Example: latest AddTimeMillisecond t with now at t + 3000 gives
        // false, and t + 6000 gives true. The latest row is chosen by ordering on the AddTime
        // text.
        boolean isfree = true;
        String sql = "select * from " + _ScanTable + "  where SpotId  = " + spotId + " and EventId = "
                + user.EventId + "  and SignInCode  = ? order by AddTime DESC";

        List<ScanLog> query = sDBHelper.query(sql, new String[]{"" + user.SignInCode}, ScanLog.class);
        if (query != null && query.size() != 0) {
            // Long.parseLong throws if that row's AddTimeMillisecond is empty or not numeric.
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
     * 扫码的时候 5秒之后才能再次扫码
     *
     * @param
     * @param spotId
     * @return
     */
    public boolean isCapture10sSigin(String SignInCode, long spotId, long eventId) {
        // Same 5000 ms window as is5sSigin, taking the code and event directly instead of a user.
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
        // Latest scan of the person at the spot, by AddTime text order, or null.
        ScanLog temp = null;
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
        // First scan row in the event with this server LogId, or null.
        ScanLog temp = null;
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
        // Removes the event's scan with this LogGUID; SaveScanList calls it before each insert.
        sDBHelper.delete(_ScanTable, "LogGUID=? and EventId = ? ",
                new String[]{logGuid + "", eventId + ""});
    }

    /**
     * 删除一条签到记录
     *
     * @param joinId
     */
    public void delScanLogByJoinAndSpot(String joinId, long eventId, String spotId) {
        // All three values are bound as text.
        sDBHelper.delete(_ScanTable, "JoinId=? and EventId = ? and SpotId=? ",
                new String[]{joinId + "", eventId + "", spotId + ""});
    }

    public boolean saveMatcherTrackingCode(boolean isUpLoad, String trackingCode, long eventId, long joinId) {
        // Sets the tracking code and the upload flag for one attendee; returns true when a row
        // changed.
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
        // Rebuilds eventuser_v2 for a new field set. Every JoinField not already named in the
        // template becomes a quoted TEXT column; the table is dropped with all its rows and
        // recreated; the lookup index is rebuilt; and the list of extra names is saved to
        // preferences for the next constructor. The consolve table is then rebuilt the same way.
        Log.d("123", "------>>>>init...");

        StringBuffer args = new StringBuffer();
        eventExtraFields = new ArrayList<>();
        if (fields != null && !fields.isEmpty()) {
            for (int i = 0; i < fields.size(); i++) {
                JoinField joinField = fields.get(i);
                // V2 有的字段就不创建
                if (!CreateEventUserV2TableBuilder.contains(joinField.FieldName)) {
                    // The test is a substring match on the whole template, so a field named Name
                    // or Mobile is skipped, because RealName and Mobile appear there.
                    eventExtraFields.add(fields.get(i).FieldName);
                    args.append(quoteColumnName(fields.get(i).FieldName) + " text,");
                }

            }

            // Removes the trailing comma: fields A and B give "A" text,"B" text.
            if (args.length() != 0 && args.lastIndexOf(",") != -1) {
                args.deleteCharAt(args.lastIndexOf(","));
            }
        }
        StringBuffer eventUserV2Sql = new StringBuffer(String.format(CreateEventUserV2TableBuilder,
                args.toString()));
        // With no extra fields, the template ends in OrderIdList text,) and the comma before ) is
        // removed here.
        if (eventUserV2Sql.toString().endsWith(",)")) {
            eventUserV2Sql.deleteCharAt(eventUserV2Sql.lastIndexOf(","));
        }
        Log.d("123", "------>>>>eventUserV2Sql= " + eventUserV2Sql);

        Log.d("123", "------>>>>execute...");

        // Dropping the table discards every stored attendee row of every event.
        sDBHelper.execute("drop table if EXISTS " + _EventUserTableV2);
        sDBHelper.execute(eventUserV2Sql.toString());

        // The index covers the columns used to look attendees up: event, JoinId, uuid, pinyin,
        // code and mobile.
        sDBHelper.execute("drop INDEX if EXISTS index_EventId_JoinId_uuid_FullPY_SignInCode_Mobile");
        String index = "CREATE INDEX  index_EventId_JoinId_uuid_FullPY_SignInCode_Mobile ON  " + _EventUserTableV2 + " (  EventId,JoinId,uuid,FullPY,SignInCode,Mobile)";
        sDBHelper.execute(index);

        // Saved before the consolve rebuild, so the preference holds the list derived from the
        // eventuser_v2 template.
        SharedPreferencesHelper.getInstance().putString("eventExtraFields", new Gson().toJson(eventExtraFields));
        // This call reassigns eventExtraFields from the consolve template, so that is the list
        // kept in memory afterwards.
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

        sDBHelper.execute("drop table if EXISTS " + _ConsolveEventuserTableV2);
        sDBHelper.execute(eventUserV2Sql.toString());
    }

    private static String quoteColumnName(String name) {
        // Like quoteIdentifier, except that a null name becomes the column "null" through
        // String.valueOf.
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * 更新活动状态
     *
     * @param model
     */
    public void updateEvent(SpotStatus model) {
        // Updates the stored event row from a SpotStatus, storing the permission data,
        // EventDataPermissionType included, as gson JSON. Nothing is inserted when no row has the
        // EventId.
        if (model == null) {
            return;
        }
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
        initialValues.put("EventFiledsPermissions", new Gson().toJson(model.EventFiledsPermissions));
        initialValues.put("UserPermissions", new Gson().toJson(model.UserPermissions));
        initialValues.put("UserEventDataFilters", new Gson().toJson(model.UserEventDataFilters));
        initialValues.put("EventDataPermissionType", new Gson().toJson(model.EventDataPermissionType));
        initialValues.put("EnableAutoPrintMaxPriorityDesign", model.EnableAutoPrintMaxPriorityDesign ? 1 : 0);
        initialValues.put("IsSignCodeEncrypt", model.IsSignCodeEncrypt ? 1 : 0);
        sDBHelper.update(_EventTable, initialValues, "EventId = ?", new String[]{model.EventId + ""});
    }

    //保存签到设备数据
    public  void saveEventDevice(List<HYSignInEventDevice> devices){
        // A null list changes nothing. Any other list, even an empty one, first deletes every
        // device row of every event.
        if (devices==null) return;
        sDBHelper.delete(_SignInDeviceSyncLog,null,null);

        ContentValues[] awardContentValues = new ContentValues[devices.size()];
        int i=0;
        for(HYSignInEventDevice device:devices){
            ContentValues cv = new ContentValues();
            cv.put("SpotName",device.SpotName);
            cv.put("LoginName",device.LoginName);
            // Numbers are stored through string concatenation; for example, DeviceType 2 is put as
            // "2".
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

        // A null or empty list returns before the delete, so the event's old groups stay;
        // otherwise they are replaced.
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
        // eventId is inlined, and a null query result becomes an empty list, so callers never get
        // null.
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
        // Returns only the EventUserJoinImage column for each attendee of the event.
        String sql = "select EventUserJoinImage from " + _EventUserTableV2 + "  where EventId  = " + eventId;
        List<ImageUrl> imageUrl = sDBHelper.query(sql, null, ImageUrl.class);
        return imageUrl;
    }
    //根据EventId 和 签到码，查询参会人信息
    public EventUser getEventUserBySignCode(long eventId, String signCode) {
        // The code is inlined with single quotes doubled: ab'c becomes 'ab''c'. Returns the first
        // match or null.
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
        // Only logs with at least one changed field are saved. Status comes from the caller, and
        // the queries read Status 0 as pending.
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
        // Loads the event's pending edit logs (Status 0), optionally only for joinUuids, which
        // must already be a quoted comma list such as 'u1','u2'. Logs of one uuid are merged into
        // the first one found. Each field of a later log is removed from that first log's
        // FieldList if an equal entry is present, then appended. ids collects every row Id read,
        // merged or not.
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

            // The first log of a uuid skips its own fields. A later log's fields are moved onto
            // the end of the first log's list, so applying the merged list in order leaves the
            // latest value for each key.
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
        // Same merge as queryAllJoinModifyLogs, returning the map keyed by JoinUuid without the id
        // list.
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
                if (mJoinModifyLogs == join) {
                    continue;
                }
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
        // Marks the matching logs Status 2 and stamps one time as both UploadBatchNo and
        // UploadTime. joinUuids must be a quoted list and ids, when given, a comma list of
        // numbers; both are inlined.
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
        // Same update, keyed only on an Id list such as 3,4,9.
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
        // Applies one edit log to the attendee with its uuid in its event. For IsPaid and
        // IsSignIn, "true" maps to 1 and anything else, "True" included, maps to 0; other keys are
        // stored as given.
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
        // The uuid is inlined with single quotes doubled; returns the first match or null.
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
        // Variant of saveUserList2EventUserV2 that binds the uuids as parameters and does not act
        // on IsDeleted. When the SIGN_MODE 3 lock fails, it returns -1 without posting an event.
        // Pending edits are laid over each row, with IsPaid and IsSignIn turned into 1 or 0,
        // before the delete-then-insert.
        Log.d("AppDbHelper","--->call saveUserList2EventUserV2 保存参会人列表");
        if (userList == null || userList.size() < 1) {
            return 0;
        }
        ContentValues[] user_contentValues = new ContentValues[userList.size()];
        int i = 0;
        // One ? per user, while scannedUuidArgs holds the matching values in the same order.
        StringBuffer scannedUuids = new StringBuffer();
        List<String> scannedUuidArgs = new ArrayList<>();

        //过滤重复的uuid
        List<String> doQueryJoinUuiD=new ArrayList<>();
        Map<String, JoinModifyLogs> queryAllJoinModifyLogsMap=null;
        //查询
        if(MyApp.getInstance().SIGN_MODE==3){
            // Lock retries as in saveUserList2EventUserV2: one try, then up to three more one
            // second apart.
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
            // A duplicate uuid keeps the first row, and later copies leave null slots.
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
            // cv may already sit in user_contentValues, so these puts change the row about to be
            // inserted.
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

        // eventId comes first, then each uuid, matching EventId = ? and uuid IN (?,?,...).
        List<String> deleteArgs = new ArrayList<>();
        deleteArgs.add("" + MyApp.getInstance().CurrentEventId);
        deleteArgs.addAll(scannedUuidArgs);
        sDBHelper.delete(_EventUserTableV2, "EventId = ?  and  uuid IN ( " + scannedUuids.toString() + " ) ", deleteArgs.toArray(new String[0]));
        long row = sDBHelper.insert(_EventUserTableV2, user_contentValues);
        Log.d("AppDbHelper","参会人列表插入成功");
        // The lock is released after the insert; the -1 path never held it.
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
        // For each attendee in the result, looks up the latest scan at MyApp's current spot and
        // event, one query per attendee. SpotSignTime gets that scan's AddTime, or empty when
        // there is none, and IsSignInBySignLog records whether it exists.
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
        // Logs every part scan with SynCount -1 and reports whether the same code was already
        // logged at this spot, in any event. spotId is inlined, and the code is quoted with single
        // quotes doubled.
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
        // Stores a QR scan as given, pending upload with SynCount -1, with no duplicate check.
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
        // Statuses 0 to 4 map to fixed labels used in GetUserListByCode's refusal message; any
        // other value gives ***.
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
