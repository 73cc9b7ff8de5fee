/*
 * Central table of server endpoint addresses plus a small static wrapper around Android
 * SharedPreferences. Every endpoint constant except CALLBACK_URL and GET_OCR_NAME_CARD is built at
 * class load by appending a handler path to URL, so editing URL re-targets them all at once. The
 * preference helpers all go through the Context stored by init. get, put, cleanAll and
 * clearLoginPref use the PREF_NAME file, while putLoginName and getOldLoginName use the separate
 * PREF_LOGIN_NAME file, so clearing one never erases the other. clearLoginPref needs init to have
 * run; the other helpers fall back to a no-op or a default value when no context is set.
 */
package com.belredex.net;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefDef {
	/**
	 * Set by init and read by every preference helper below; it stays null until then, which all
	 * helpers except clearLoginPref check before touching it.
	 */
	private static Context mContext;
	/**
	 * Ends in a slash and every relative path below starts without one, so each concatenation
	 * yields exactly one separator, e.g. URL + "oauth/access-token.ashx".
	 */
	public final static String URL = "http://api.meetings.example/";

	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * WlanPrefDef declares the same file name, so both classes read and write one shared
	 * preference file and see each other's keys.
	 */
	public final static String PREF_NAME = "31QianDao";
	/**
	 * A separate file that holds only the remembered login name, so cleanAll and clearLoginPref
	 * leave it intact.
	 */
	public final static String PREF_LOGIN_NAME = "31QianDao_Login_name";
	/**
	 * These key strings contain a space, so lookups must use these constants rather than retyped
	 * text to match exactly.
	 */
	public final static String ACCESS_KEY = "access key";// access token
	public final static String ACCESS_SECRET = "access secret";// access token

	public static final String ACCESS_TOKEN_URL = URL + "oauth/access-token.ashx";
	public static final String REQUEST_TOKEN_URL = URL + "oauth/request-token.ashx";
	@Deprecated
	public static final String AUTHORIZE_URL = URL + "oauth/authorize.aspx";
	/**
	 * The non-deprecated counterpart of AUTHORIZE_URL, under the same base.
	 */
	public static final String AUTHORIZE_URL_V2 = URL + "oauth/authorizeNew.aspx";
	/**
	 * The version segment (event, EventV5, EventV6) is part of each path string, so moving an
	 * endpoint to another version means editing that string, not URL.
	 */
	public static final String MY_EVENTS_URL = URL + "EventV5/Event/GetUserEventListHandler.ashx";
	public static final String GET_SCREEN_SETING = URL + "EventV5/ExternalScreen/GetScreenSeting.ashx";// 获取大屏设置
	public static final String SAVE_SCREEN_SETING = URL + "EventV5/ExternalScreen/SaveScreenSeting.ashx";// 保存大屏设置
	public static final String NEW_EVNET_MODEL_URL = URL + "NewEventModel/EventJoin/GetNewChangeEventJoin.ashx";
	public static final String NEW_LOG_MODEL_URL = URL + "NewEventModel/Spot/GetNewChangeScanLog.ashx";
	public static final String SPOT_GROUP_LIST = URL + "EventV5/Spot/GetSpotGroupList.ashx";
	public static final String GET_SPOTCOUNT = URL + "EventV6/Spot/GetSpotCountByType.ashx";// 获取指定类型下面的分组
	/**
	 * 获取微信签到列表
	 */
	public static final String GETWX_SIGNIN_LIST = URL + "EventV5/Spot/GetWXSigInList.ashx";
	/**
	 * 保存微信签到列表
	 */
	public static final String SAVE_WX_SIGNIN = URL + "EventV5/Spot/SaveWXSignIn.ashx";
	public static final String SELF_HELP_WX_SIGNIN = URL + "EventV5/Spot/SelfHelpWXSignIn.ashx";
	/**
	 * 服务器端删除签到明细
	 */
	public static final String DETELE_SCAN = URL + "EventV5/Spot/DeleteScanLogBySpotId.ashx";
	public static final String POST_ALLSCANLOG_URL_BASE = URL + "event/signIn/UploadClientScanLogHandler.ashx";
	/**
	 * 通讯录变更流水
	 */
	public static final String JOIN_CHANGED_CONTACTS_LIST = URL + "EventV5/JoinContact/GetChangedEventJoinContactsHandler.ashx";
	public static final String JOIN_CONTACT_LIST = URL + "event/GetEventJoinContactListHandler.ashx";
	public static final String MY_SPOTS_URL = URL + "event/signIn/GetScanSpotListHandler.ashx";
	public static final String EVENT_TYPE_URL = URL + "EventV5/Event/GetHotEventType.ashx";
	public static final String EVENT_DATA_URL = URL + "EventV5/Event/GetCreateEvent.ashx";
	public static final String CREATE_EVENT_DATA_URL = URL + "EventV5/Event/CreateEvent.ashx";
	public static final String EVENT_MANAGER_URL = URL + "EventV5/Event/GetNewEventDetail.ashx";
	public static final String SAVE_POSTER = URL  + "EventV5/Post/SavePoster.ashx";//保存海报
	public static final String OPEN_LIVE  = URL  + "EventV5/Live/UpdateLiveLevel.ashx";//打开直播
	/**
	 * The path ends in CreateLive.ashx, while RECORD_MEDIA_ADDRESS below holds the
	 * GetNewLiveList.ashx path; choose by path, not by constant name.
	 */
	public static final String GetNewLiveList = URL + "EventV5/Live/CreateLive.ashx";
	public static final String RECORD_MEDIA_ADDRESS = URL  + "EventV5/Live/GetNewLiveList.ashx";

	/**
	 * 修改参会人的自定义字段
	 */
	public static final String EDIT_JOIN_FILED = URL + "event/BatchEditEventUserJoinHandler.ashx";// event/BatchEditEventUserJoinHandler.ashx
	/**
	 * An absolute address that does not use URL, so changing the base leaves it pointing where it
	 * does now.
	 */
	public static final String CALLBACK_URL = "https://callback.partner.example/thirdparty-service/qrCode/signInCallBack";
	/**
	 * 复制会议
	 */
	public static final String COPY_EVENT_URL = URL + "EventV5/Event/CopyEvent.ashx";
	/**
	 * 删会议
	 */
	public static final String DELETE_EVENT_URL = URL + "event/DeleteEventHandler.ashx";
	/**
	 * Same handler path as EDIT_JOIN_FILED, but a separate constant, so editing one does not
	 * update the other.
	 */
	public static final String USER_JOIN_URL = URL + "event/BatchEditEventUserJoinHandler.ashx";
	@Deprecated
	public static final String DETELE_USER_URL = URL + "event/DeleteEventUserJoinHandler.ashx";
	public static final String SIGNIN_USER_LOGIN_URL = URL + "event/ScanSpotIdLoginHandler.ashx";
	public static final String EVENT_GetOne = URL + "event/public/GetSingleEventHandler.ashx";
	/**
	 * 根据签到点的ID获取所有参会者
	 */
	@Deprecated
	public static final String User_GetListBySpotAccont = URL
			+ "event/GetEventJoinListBySpotIdHandler.ashx";// event/GetEventJoinListBySpotIdHandler.ashx
	public static final String GET_USER_INFO = URL + "user/RefreshUserInfoHandler.ashx";
	public static final String MY_SIGNIN_URL = URL + "EventV5/Spot/SignInHandler.ashx";

	public static final String AUDIT_ORDERS = URL + "EventV6/Order/AuditOrders.ashx";// 更新订单状态（审核通过／拒绝）(多个以逗号分隔)
	public static final String GET_AUDIT_ORDER_STATISTICS = URL + "EventV6/Order/GetAuditOrderStatistics.ashx";
	public static final String WAIT_AUDIT_LIST = URL + "EventV6/EventJoin/GetEventJoinWaitingAuditList.ashx";// 根据会议ID分页返回待审核参会者
	public static final String WAIT_AUDIT_COUNT = URL + "EventV6/EventJoin/GetEventJoinWaitingAuditCount.ashx";// 获取个待审核参会者数量
	public static final String SAVE_AUDIT_EVENT_JOIN = URL + "EventV6/EventJoin/SaveAuditEventJoin.ashx";// 审核参会者通过
	/**
	 * 获取打印订单和详情的列表和详细
	 */
	public static final String ORDER_AND_TICKET_URL = URL + "EventV5/Order/GetOrderAndTicketList.ashx";
	/**
	 * Same handler name as ORDER_DETAIL_BY_ORDERID below, but under EventV5; the version segment
	 * decides which server handler is hit.
	 */
	public static final String ORDER_AND_TICKET_DETAIL_URL = URL + "EventV5/Order/GetOrderDetailByOrderId.ashx";
	/**
	 * 根据订单ID获取订单详情
	 */
	public static final String ORDER_DETAIL_BY_ORDERID = URL + "EventV6/Order/GetOrderDetailByOrderId.ashx";

	public static final String MY_SETMATCH_URL = URL + "event/signIn/SaveSignInBackupCodeHandler.ashx";
	@Deprecated
	public static final String MY_SIGNSTATUS_URL = URL + "event/signIn/GetSignInStatusHandler.ashx";
	public static final String MY_SIGNEDUSERS_URL = URL + "event/SignIn/GetScanLogListHandler.ashx";
	public static final String ALLJOINUSERS_URL = URL + "event/GetEventJoinListHandler.ashx";
	public static final String GET_SIGN_COUNT_URL = URL + "EventV5/ProductPackage/GetBusinessRemainingNumbe.ashx";
	public static final String CHECK_EVENT_AMOUNT = URL + "EventV5/Event/CheckEventAmount.ashx";
	public static final String CHECK_USER_STATUS = URL + "EventV5/User/CheckUserStatus.ashx";
	public static final String GET_BUS_INFO = URL + "EventV5/PickUp/GetPickUpBusListBySpotId.ashx";
	public static final String ADD_BUS_INFO = URL + "EventV5/PickUp/AddOrUpdateBus.ashx"; // 新增车次
	public static final String BUS_LINE_URL = URL + "EventV5/PickUp/GetBusAtLine.ashx"; // 获取车辆路线
	public static final String BUS_LOCATION_URL = URL + "EventV5/PickUp/UpdateBusLocation.ashx"; // 上报车辆经纬度
	public static final String ADD_SPOT_URL = URL + "event/signIn/SaveScanSpotHandler.ashx";
	public static final String ADD_GUEST_URL = URL + "event/AddEventUserJoinsHandler.ashx";
	public static final String GET_SMS_TEMP_LIST = URL + "event/GetsmsTemplateListHandler.ashx";
	public static final String GET_SIGN_CODEMESSAGE_HANDLER = URL + "event/msg/getsigncodemessagehandler.ashx";
	public static final String SEND_SMS_NOTICE = URL + "event/msg/sendsigninclientsmsmsghandler.ashx";
	/**
	 * Already carries a query string, so any extra parameter must be appended with "&" rather than
	 * "?", e.g. VERSION_UPDATE + "&x=1".
	 */
	public static final String VERSION_UPDATE = URL + "Json/GetLastVersionHandler.ashx?from=android";
	public static final String GET_EVENT_CHEST_CARD_DESIGN = URL + "EventV5/ChestCardDesign/GetEventChestCardDesign.ashx";
	public static final String USER_FILE_UPLOAD_URL = URL + "common/FileUploadHandler.ashx";
	public static final String GET_CUSTOM_SEARCH_FIELD_URL = URL + "EventV5/CustomSearchField/GetCustomSearchField.ashx";
	public static final String SAVE_CUSTOM_SEARCH_FIELD_URL = URL + "EventV5/CustomSearchField/SaveCustomSearchField.ashx";
	public static final String CONSOLE_SINGIN_URL = URL + "EventV5/OperationLog/GetSingInTotalCount.ashx";
	public static final String CONSOLE_SHEBEI_URL = URL + "EventV5/OperationLog/GetEventDeviceList.ashx";
	public static final String CONSOLE_IF_URL = URL + "EventV5/OperationLog/GetSearchConditions.ashx";
	public static final String CONSOLE_OPERATIONLOG_URL = URL + "EventV5/OperationLog/GetMobileSignInDeviceOperationLogList.ashx";
	public static final String CONSOLE_SIGNEDUSERS_URL = URL + "EventV5/OperationLog/GetScanLogByOperationLogId.ashx";
	public static final String CONSOLE_EVENTUSER_URL = URL + "EventV5/OperationLog/GetJoinByOperationLogId.ashx";
	/**
	 * Resolves to exactly the same path as CONSOLE_SHEBEI_URL.
	 */
	public static final String CONSOLE_SEARCH_URL = URL + "EventV5/OperationLog/GetEventDeviceList.ashx";
	public static final String CONSOLE_MESSAGE_LIST_URL = URL + "EventV5/Message/GetMobileMessageBodyList.ashx";
	public static final String CONSOLE_STATUS_MESSAGE_URL = URL + "EventV5/Message/SetMessageBodyRead.ashx";
	public static final String CONSOLE_COUNT_MESSAGE_URL = URL + "EventV5/Message/GetNotReadMessageBodyCount.ashx";
	public static final String CONSOLE_DETAIL_MESSAGE_URL = URL + "EventV5/Message/GetMessageBodyById.ashx";
	/**
	 * Resolves to exactly the same path as CONSOLE_STATUS_MESSAGE_URL.
	 */
	public static final String CONSOLE_REDA_MESSAGE_URL = URL + "EventV5/Message/SetMessageBodyRead.ashx";
	public static final String CONSOLE_DEVICE_LIST_URL = URL + "EventV5/Message/GetCanSendDeveiceList.ashx";
	public static final String CONSOLE_SEND_MESSAGE_URL = URL + "EventV5/Message/SaveMessage.ashx";
	public static final String CONSOLE_SAVEOPERATIONLOG_URL = URL + "EventV5/OperationLog/SaveOperationLog.ashx";
	public static final String CANCEL_SIGNIN_ACTION = URL + "event/signIn/CancelSignInActionHandler.ashx";
	public static final String EVENT_FILED_URL = URL + "EventV5/Event/GetHotEventJoinField.ashx";
	public static final String UPDATE_MATCH_FACE_API = URL + "EventV6/Face/UploadFaceToIdentifyServerHandler.ashx";
	public static final String UPLOAD_PART_SCAN_LOGS = URL + "EventV6/ScanLog/UploadPartScanLogsHandler.ashx";
	public static final String UPLOAD_JOIN_COMBINED_MODIFY_LOGS = URL + "EventV6/EventJoin/EventJoinUpload.ashx";

	public static final String GET_MY_POSTER_LIST  = URL  + "EventV5/Post/GetMyPosterList.ashx";//获取我创建的海报
	public static final String GET_POSTERTEMP_LATES  = URL  + "EventV5/Post/GetPosterTemplates.ashx";//获取海报模板
	public static final String SCANSPOTSTATISTICS_URL = URL+"eventv5/spot/ScanSpotStatistics.ashx";
	public static final String COPY_POSTER = URL+"EventV5/Post/CopyPoster.ashx";
	public static final String DETELE_POSTER = URL+"EventV5/Post/DeletePoster.ashx";

	public static final String QUICK_SEARCH_EVENT_JOINS = URL + "EventV5/EventJoin/QuickSearchEventJoins.ashx";

	//名片ocr识别
	public static final String GET_OCR_NAME_CARD = "http://service.image.myqcloud.com/ocr/namecard";
	
	/**
	 * Keeps the given context in a static field for the life of the process, so later calls from
	 * any screen reuse it; calling init again replaces it.
	 */
	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Removes every key in PREF_NAME, including keys written through WlanPrefDef. It dereferences
	 * mContext directly, so init must have run first.
	 */
	public static void clearLoginPref() {
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userPref.edit();
		// The clear is applied at commit, which writes synchronously, so a get made right after
		// this returns its default value.
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns the stored string, or defalutValue when init has not run or the key is absent; a
	 * non-string value stored under the same key makes getString throw ClassCastException.
	 */
	public static String get(String key, String defalutValue) {
		if (mContext == null)
			return defalutValue;
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return userPref.getString(key, defalutValue);
	}

	/**
	 * Drops the write without notice when init has not run. Otherwise commit writes synchronously,
	 * so a following get sees the value; a null value removes the key instead.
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
	 * Same effect as clearLoginPref, but it returns without doing anything when init has not run;
	 * PREF_LOGIN_NAME is untouched.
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
	 * Writes under the fixed key oldLoginName in the login-name file, so the value survives
	 * cleanAll; each call overwrites the previous name.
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
	 * Returns an empty string both when init has not run and when nothing was saved, so callers
	 * cannot tell those two cases apart.
	 */
	public static String getOldLoginName() {
		if (mContext == null)
			return "";
		SharedPreferences userPref = mContext.getSharedPreferences(PREF_LOGIN_NAME,
				Context.MODE_PRIVATE);
		return userPref.getString("oldLoginName","");
	}
}
