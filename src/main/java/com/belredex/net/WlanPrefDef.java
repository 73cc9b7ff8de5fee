/*
 * Endpoint table and preference helpers for a server reached at a configurable address, laid out
 * like PrefDef. Each endpoint string begins with the literal "%s/" copied from URL at class load,
 * so it works as a format pattern: String.format(MY_EVENTS_URL, base) yields base + "/events". The
 * preference helpers use the same file names as PrefDef, so values written through either class
 * are visible to the other. clearLoginPref needs init to have run, while the other helpers fall
 * back to a no-op or a default without a context.
 */
package com.belredex.net;

import android.content.Context;
import android.content.SharedPreferences;

public class WlanPrefDef {
	private static Context mContext;
	/**
	 * Not final, but the endpoint constants below copy its value once during class initialisation,
	 * so assigning URL later changes none of them; the host must be supplied when each string is
	 * formatted.
	 */
	public static String URL = "%s/";

	public static final String APP_KEY = "YOUR_WLAN_APP_KEY";
	public static final String APP_SECRET = "YOUR_WLAN_APP_SECRET";

	/**
	 * Same file name as PrefDef.PREF_NAME, so the two classes share one preference store.
	 */
	public final static String PREF_NAME = "31QianDao";
	public final static String PREF_LOGIN_NAME = "31QianDao_Login_name";
	public final static String ACCESS_KEY = "access key";// access token
	public final static String ACCESS_SECRET = "access secret";// access token

	public static final String ACCESS_TOKEN_URL = URL + "oauth/access-token.ashx";
	public static final String REQUEST_TOKEN_URL = URL + "oauth/request-token.ashx";
	public static final String AUTHORIZE_URL = URL + "oauth/authorize.aspx";
	/**
	 * Resolves to the same "file" route as FILE_URL.
	 */
	public static final String GET_CARD_DESIGN_IMAGE_URL = URL + "file";
	public static final String GET_EVENT_CARD_DESIGNS_URL = URL + "carddesigns";
	public static final String MY_EVENTS_URL = URL + "events";
	public static final String MY_ONE_EVENTS_URL = URL + "event";
	public static final String MY_SPOTS_URL = URL + "spots";
	public static final String MY_SPOTS_STATUS_URL = URL + "statis";
	public static final String SIGIN_URL = URL + "signin";
	public static final String SCANLIST_URL = URL + "scanlist";
	public static final String SCAN_USER_LIST_URL = URL + "users";
	/**
	 * Edit_USER_URL and Edit_MORE_USER_URL resolve to the same edituser route.
	 */
	public static final String Edit_USER_URL = URL + "edituser";
	public static final String Edit_MORE_USER_URL = URL + "edituser";
	public static final String Edit_USER_IMAGE_URL = URL + "upload";
	public static final String PRINT_URL = URL + "print";
	public static final String PRINT_URL_V1 = URL + "printJoinByDesignId";
	public static final String FILE_URL = URL + "file";
	public static final String ORDER_AND_TICKET_URL = URL + "EventV5/Order/GetOrderAndTicketList.ashx";
	public static final String ORDER_AND_TICKET_DETAIL_URL = URL + "EventV5/Order/GetOrderDetailByOrderId.ashx";
	/**
	 * A different handler from PrefDef.MY_SIGNIN_URL, so sign-in requests differ depending on
	 * which table a caller uses.
	 */
	public static final String MY_SIGNIN_URL = URL + "event/signIn/SignInByCodeHandler1.ashx"; 
	public static final String MY_SETMATCH_URL = URL + "event/signIn/SaveSignInBackupCodeHandler.ashx";
	public static final String MY_SIGNSTATUS_URL = URL + "event/signIn/GetSignInStatusHandler.ashx";
	public static final String ALLJOINUSERS_URL = URL + "event/GetEventJoinListHandler.ashx";
	public static final String SIGNIN_USER_LOGIN_URL = URL + "event/ScanSpotIdLoginHandler.ashx";
	public static final String EVENT_GetOne = URL + "event/public/GetSingleEventHandler.ashx";
	public static final String User_GetListBySpotAccont = URL
			+ "event/GetEventJoinListBySpotIdHandler.ashx";
	public static final String GET_USER_INFO = URL + "user/RefreshUserInfoHandler.ashx";
	public static final String GET_BUS_INFO = URL + "EventV5/PickUp/GetPickUpBusListBySpotId.ashx";
	public static final String ADD_BUS_INFO = URL + "EventV5/PickUp/AddOrUpdateBus.ashx"; // 新增车次
	public static final String MY_SIGNEDUSERS_URL = URL + "event/SignIn/GetScanLogListHandler.ashx";
	public static final String CHECK_EVENT_AMOUNT = URL + "EventV5/Event/CheckEventAmount.ashx";
	public static final String POST_ALLSCANLOG_URL_BASE = URL + "event/signIn/UploadClientScanLogHandler.ashx";
	public static final String EVENT_TYPE_URL = URL + "EventV5/Event/GetHotEventType.ashx";
	public static final String EVENT_FILED_URL = URL + "EventV5/Event/GetHotEventJoinField.ashx";
	public static final String EVENT_DATA_URL = URL + "EventV5/Event/GetCreateEvent.ashx";
	public static final String CREATE_EVENT_DATA_URL = URL + "EventV5/Event/CreateEvent.ashx";
	/**
	 * Points at GetEventDetail, whereas PrefDef.EVENT_MANAGER_URL points at GetNewEventDetail.
	 */
	public static final String EVENT_MANAGER_URL = URL + "EventV5/Event/GetEventDetail.ashx";
	public static final String DELETE_EVENT_URL= URL + "event/DeleteEventHandler.ashx";
	public static final String COPY_EVENT_URL=URL+"EventV5/Event/CopyEvent.ashx";
	public static final String DETELE_USER_URL= URL + "event/DeleteEventUserJoinHandler.ashx";
	public static final String GET_SMS_TEMP_LIST = URL + "event/GetsmsTemplateListHandler.ashx";
	public static final String GET_SIGN_CODEMESSAGE_HANDLER = URL + "event/msg/getsigncodemessagehandler.ashx";
	public static final String SEND_SMS_NOTICE = URL + "event/msg/sendsigninclientsmsmsghandler.ashx";
	public static final String BUS_LINE_URL=URL+"EventV5/PickUp/GetBusAtLine.ashx"; // 获取车辆路线
	public static final String BUS_LOCATION_URL=URL+"EventV5/PickUp/UpdateBusLocation.ashx"; // 上报车辆经纬度
	public static final String ADD_SPOT_URL = URL + "event/signIn/SaveScanSpotHandler.ashx";
	public static final String ADD_GUEST_URL = URL + "event/AddEventUserJoinsHandler.ashx";
	public static final String EDIT_JOIN_FILED = URL + "event/BatchEditEventUserJoinHandler.ashx";// event/BatchEditEventUserJoinHandler.ashx
	/**
	 * The query string is fixed in the pattern, so formatting fills only the %s slot; any literal
	 * percent sign added here would have to be written as %% for String.format.
	 */
	public static final String VERSION_UPDATE = URL + "common/GetEventFileListHandler.ashx?eid=46236869&name=android";
	/**
	 * A different path from PrefDef.RECORD_MEDIA_ADDRESS, under the Media folder.
	 */
	public static final String RECORD_MEDIA_ADDRESS = URL  + "EventV5/Media/GetRecordMediaAddress.ashx";
	
	/**
	 * Separate from PrefDef.init, so each class must be initialised on its own before its helpers
	 * touch storage.
	 */
	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Empties the shared PREF_NAME file, which also clears what PrefDef reads. It has no null
	 * check, so init must have run first.
	 */
	public static void clearLoginPref() {
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Same contract as PrefDef.get over the same file: defalutValue when init has not run or the
	 * key is missing.
	 */
	public static String get(String key, String defalutValue) {
		if (mContext == null)
			return defalutValue;
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return userPref.getString(key, defalutValue);
	}

	/**
	 * Does nothing before init; otherwise it commits synchronously, and a null value removes the
	 * key.
	 */
	public static void put(String key, String value) {
		if (mContext == null)
			return;
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Like clearLoginPref but guarded against a missing context; the remembered login name stays
	 * in its own file.
	 */
	public static void cleanAll() {
		if (mContext == null)
			return;
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Shares the oldLoginName key and file with PrefDef, so a name saved here is returned by
	 * PrefDef.getOldLoginName.
	 */
	public static void putLoginName(String loginName) {
		if (mContext == null)
			return;
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_LOGIN_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPref.edit();
		editor.putString("oldLoginName", loginName);
		editor.commit();
	}

	/**
	 * Returns an empty string both before init and when no name was ever saved.
	 */
	public static String getOldLoginName() {
		if (mContext == null)
			return "";
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_LOGIN_NAME,
				Context.MODE_PRIVATE);
		return userPref.getString("oldLoginName","");
	}
}
