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
import com.belredex.utils.SharedPreferencesHelper;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

public class AppDbHelper {

	private final static String TAG = AppDbHelper.class.getSimpleName();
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
	private static DBHelper sDBHelper;

	/**
	 * Changing this value makes the next AppDbHelper construction drop the data tables and clear
	 * the "31QianDao" preferences.
	 */
	private static String ReBuildTableVersion = "BuildKey";

	private Gson gson;

	public static String _ContactTable = "contacts";
	public static String _JoinModifyLogsTable = "JoinModifyLogs";
	public static String _PartScanLogTable = "partscanlog";
	public static String _QrCodeLogTable = "qrcode_log";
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


	public static String createQrCodeLogTable = "CREATE TABLE IF NOT EXISTS " + AppDbHelper._QrCodeLogTable +
			" (Id integer primary key AutoIncrement," +
			"qrcodeStr varchar(300)," +
			"gateNo TEXT," +
			"signInTime TEXT," +
			"signInLoc TEXT," +
			"gateLoc TEXT," +
			"SynCount INTEGER)";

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
	 * Like the event-user template, this ends in a %s placeholder after "OrderIdList text,".
	 * Whatever fills it must be at least one column definition, or the trailing comma leaves
	 * invalid SQL.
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

	public List<String> eventExtraFields;

	public AppDbHelper(Context context) {
		// The helper is static, so every construction replaces the one shared by all instances.
		sDBHelper = DBHelper.instance(context);
		try {

			SharedPreferences pre = context.getSharedPreferences("QDDBSetting",
					Context.MODE_PRIVATE);

			// Runs once per value of ReBuildTableVersion. When the stored marker differs,
			// including on first install when it is absent, the marker is written first and then
			// the data tables are dropped. If DeleteAllDataTable throws, the marker is already
			// committed, so the drop is not retried on the next start.
			if (!pre.getString("ReBuildTableVersion20160405", "").equals(
					ReBuildTableVersion)) {
				SharedPreferences.Editor edit = pre.edit();
				edit.putString("ReBuildTableVersion20160405",
						ReBuildTableVersion);
				edit.commit();
				// Only the tables listed in DeleteAllDataTable are dropped. The event-user tables
				// keep their schema and rows.
				DeleteAllDataTable();
				// Cleared after the drop, so the app-level settings are reset together with the
				// tables they refer to.
				context.getSharedPreferences("31QianDao", Context.MODE_PRIVATE).edit().clear().commit();
			}

			GsonBuilder gsonBuilder = new GsonBuilder();
			// Any Date fields in JSON read or written through this Gson must use this pattern, for
			// example "4/5/16 09:30 AM".
			gsonBuilder.setDateFormat("M/d/yy hh:mm a");
			gson = gsonBuilder.create();

			String fieldstr = SharedPreferencesHelper.getInstance().getString(
					"eventExtraFields");

			// Gson returns null for a null string, so eventExtraFields stays null until
			// "eventExtraFields" has been saved.
			eventExtraFields = gson.fromJson(fieldstr,
					new TypeToken<List<String>>() {
					}.getType());
			// Recreates any table the rebuild above just dropped, so it must stay after
			// DeleteAllDataTable.
			CheckUserTable();

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(BaseConfig.LogKey, e.toString());
		}

	}


	// ///升级数据库,先把原来的数据库删掉，然后在重新生成
	public void DeleteAllDataTable() {
		// The tables that receive rows are dropped here. CheckUserTable recreates them empty.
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
	 * Empties the rows but keeps the schema. SignInDeviceSyncLog and the event-user tables are not
	 * touched.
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


	public void CheckUserTable() {
		sDBHelper.CheckTableExsistWithCreate(_ContactTable, createEventUserContactTable);
		sDBHelper.CheckTableExsistWithCreate(_JoinModifyLogsTable, createJoinModifyLogsTable);
		sDBHelper.CheckTableExsistWithCreate(_PartScanLogTable, createPartScanLogTable);
		sDBHelper.CheckTableExsistWithCreate(_QrCodeLogTable, createQrCodeLogTable);
		sDBHelper.CheckTableExsistWithCreate(_ConsolveEventuserTableV2,
				create_Console_userTableV2TableBuilder);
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
		// The index is dropped and recreated on every call, so its column list always matches this
		// statement.
		String m_msg = "drop INDEX if EXISTS index_SignInCode_UUId_SpotId_JoinId_LogId_EventId; CREATE INDEX  index_SignInCode_UUId_SpotId_JoinId_LogId_EventId ON "+_ScanTable+"( SignInCode,UUId,SpotId,JoinId,LogId,EventId)";
		sDBHelper.execute(m_msg);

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
		String _EventReleaseTableBuilder = "CREATE TABLE IF NOT EXISTS "
				+ _EventReleaseTable
				+ " (EventId TEXT, Logo TEXT, Title TEXT, IntDateFrom TEXT DEFAULT 0, IntDateTo TEXT  DEFAULT 0, Summary TEXT, EventType INTEGER, Price TEXT , Address TEXT, City TEXT, Province TEXT, Latitude TEXT  DEFAULT 0, Longitude TEXT  DEFAULT 0, IsPrivate INTEGER, EventFieldName TEXT)";

		sDBHelper.CheckTableExsistWithCreate(_EventReleaseTable,
				_EventReleaseTableBuilder);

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
		this.sDBHelper.delete(_SpotGroupTable, " EventId=?", new String[]{String.valueOf(eventId)});
	}

	public void ClearEventUserV2(long eventId) {
		this.sDBHelper.delete(_EventUserTableV2,
				" EventId=?", new String[]{String.valueOf(eventId)});
	}

	public void deteEventUserByUserId(long eventId, long joinId) {
		this.sDBHelper.delete(_EventUserTableV2, " EventId=? and JoinId=?",
				new String[]{String.valueOf(eventId),String.valueOf(joinId)});
	}

	public void ClearSpotScan(long eventId) {
		// Only rows with SynCount >= 0 are removed. Rows with a negative or NULL SynCount survive
		// the clear.
		this.sDBHelper.delete(_ScanTable, "EventId=? and SynCount>=0",
				new String[]{String.valueOf(eventId)});
	}

	public void ClearSpotScanBySpotId(long spotId) {
		this.sDBHelper
				.execute("delete from " + AppDbHelper._ScanTable
								+ " where SpotId=? and SynCount>=0",
						new Object[]{spotId});
	}

	public void ClearCodeLog(long eventId) {
		// Uses the same SynCount >= 0 rule as ClearSpotScan.
		this.sDBHelper.delete(_CodeLogTable, "EventId=? and SynCount>=0",
				new String[]{String.valueOf(eventId)});
	}

	public void ClearDeviceCodeLog() {
		// Clears every device scan row, whatever the event.
		this.sDBHelper.delete(_ScanDeviceTable, null, null);
	}



	// ///过滤条件 是否配合过滤要求
	private boolean eventDataUserFit(EventUser eventUser,
									 FilterCondition filterCondition) {
		if (eventUser == null) {
			return false;
		}
		if (filterCondition == null) {
			return true;
		}

		// An IsEmpty condition passes at once, so its KeyName and its sub-conditions are never
		// evaluated.
		if ( filterCondition.IsEmpty) {
			return true;
		}
		boolean result = true;

		if (!TextUtils.isEmpty(filterCondition.KeyName)) {
			Object value = null;

			// An extended-field key is looked up only in the ExtraFields map. When the map is
			// null, the value is compared as null.
			if (filterCondition.IsExtendField) {
				if(eventUser.ExtraFields != null){
					value = eventUser.ExtraFields.get(filterCondition.KeyName);
				}
			} else {
				// getField only sees public fields, including inherited ones. An unknown or
				// non-public name leaves value null, and that null is still compared rather than
				// failing the filter.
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
			// The sub-conditions combine like this: the first Or-typed child that passes makes the
			// group pass and stops the loop. Otherwise every And-typed child must pass. Failing Or
			// children and children of any other LogicType have no effect. For example, [And
			// false, Or true] gives true, [And true, Or false] gives true, and [And false, Or
			// false] gives false.
			boolean isOr = false;
			boolean isAnd = true;
			for (int i = 0, isize = filterCondition.SubFilterConditions.size(); i < isize; i++) {
				boolean subFilter = eventDataUserFit(eventUser,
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
		// The node's own key test and its sub-condition group must both pass.
		return result && result2;
	}

	// ///过滤条件 是否配合过滤要求
	public boolean eventUserFit(EventUser eventUser,
								FilterCondition filterCondition) {
		// This does the same as eventDataUserFit but has no IsEmpty check. Its recursion also
		// stays here, so IsEmpty conditions are evaluated at every level.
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
		// SQLite column names ignore case, so "eventId" matches the EventId column.
		return sDBHelper.GetCount(_EventUserTableV2, "eventId = ?",
				new String[]{"" + eventId});

	}

	private boolean isNSString(Object dd, Object value) {
		// This is true whenever the pair is neither both numeric nor both dates. That includes
		// nulls and non-String values.
		return !isNSNumber(dd, value) && !isNSDate(dd, value);

	}


	/**
	 * Both arguments must be Strings that parse as a long. "12" and "-3" pass, but "1.5", " 12",
	 * null or a non-String make it false.
	 */
	private boolean isNSNumber(Object dd, Object value) {//数字字符串
		try {
			Long.parseLong((String) dd);
			Long.parseLong((String) value);// 判断是否是数字
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Both arguments must parse as ISO date-times with an offset, such as
	 * "2016-04-05T10:00:00+08:00" or "...Z". Anything else, including null, gives false.
	 */
	private boolean isNSDate(Object dd, Object value) {// 日期字符串
		try {
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) dd);
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse((String) value);
			return true;

		} catch (Exception ex) {

			return false;
		}
	}
}
