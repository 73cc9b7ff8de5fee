package com.belredex.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;
import com.google.gson.Gson;
import com.belredex.entry.EventDetails;
import com.belredex.entry.EventUser;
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
import java.util.List;

public class AppDbHelper
{
	public static String _ConsolveEventuserTableV2 = "consolve_eventuser_v2";
	public static String _ContactTable = "contacts";
	public static String _EventUserTableV2 = "eventuser_v2";
	public static String _PartScanLogTable = "partscanlog";
	public static String _ScanTable = "scanlog";
	private static DBHelper sDBHelper;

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
		// Durations are logged in whole seconds, so anything under one second shows as 0.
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
		
		// An empty code returns null rather than the prepared result. result.code keeps the
		// untrimmed input.
		if (!StringUtils.isEmpty(signCode))
			signCode = signCode.trim();
		else 
			return null;
		
		/**
		 * 按签到码、追踪码或身份证号查询
		 */
		List<EventUser> list = QueryEventUserList("A.EventId=? and (A.SignInCode=? or A.TrackingCode=?  or A.IdCardNo = ?)", new String[] { String.valueOf(eventId), signCode, signCode.toUpperCase(), signCode }, 0, 50, false, true);
		long end = System.currentTimeMillis();
		Log.v(BaseConfig.LogKey,  "第一次记录总数是："+list+"  " + (list==null?"0":String.valueOf(list.size())) +" :查询人所耗时间："+(end-start)/1000);
		
		//要判断是否是手机号后四位
		if(list==null || list.size() < 1)
		{
			// Shorter codes skip the mobile-suffix lookup, so one or two typed digits cannot match
			// many phones. "%"+num matches mobiles ending with the code.
			if (signCode != null && signCode.length() >= 4) 
			{
				String num = signCode.toUpperCase();
				list = QueryEventUserList("A.EventId=? and A.Mobile like ?", new String[] { String.valueOf(eventId), "%" + num },0, 50, false, true);
			}
		}
		
		//按拼音、姓名、邮箱模糊查询
		if(list==null || list.size() <1 )
		{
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
		
		// All lookups may yield null, which counts as 0 matches.
		result.total = list == null ? 0 : list.size();
		result.success = result.total > 0;
		result.message = result.total > 0 ? null : MyApp.getInstance().getString(R.string.no_user_infor);
		
		end = System.currentTimeMillis();
		Log.v(BaseConfig.LogKey, false+"记录总数是：" + result.total+" :查询人所耗时间："+(end-start)/1000);
		
		// A person is marked only when the lookups find exactly one match. Several matches are
		// returned for the caller to choose from.
		if(result.total == 1) 
		{
			EventUser obj = result.data.get(0);
			boolean shouldMark = true;//默认可以签到
			
			Spot spot = GetSpotBySpotId(result.SpotId);//获取签到点对象
			
			//判断当前用户是不是属于当前签到点的用户
			if(spot != null)
			{
				// UsersType 1 is an allow list of JoinIds, 3 is a deny list and 2 applies the
				// spot's Condition. Each branch runs only when UsersList is non-null; any other
				// case leaves marking allowed.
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
				
				if(!shouldMark)
				{
					result.total = 0;
					result.ShouldScan = false;
					result.success = false;
					result.message = "用户不在名单内，请重新输入";
				}
			}
			
			
			Log.v(BaseConfig.LogKey, String.valueOf(shouldMark));
			
			if(MyApp.getInstance().SIGN_MODE ==  3)
			{
				//取票点也要控制签到次数
				if(spot.SpotType == 5)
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
				if (obj.Status != 1)//obj人员对象状态不为1时,记录重新设置为失败,返回响应对应错误状态信息
				{								
					result.total = 0;
					result.success = false;
					result.message = "该用户" + GetStatusString(obj.Status);
				}
				else
				{
					if(spot.SpotType == 0)
					{
						result.IsRepeat = obj.IsSignIn;
					}
					else if(spot.SpotType == 4)//已有扫描记录即为重复，并检查签到人数上限
					{
						// On a type 4 spot any earlier scan log row for this spot and person makes
						// the scan a repeat. The head-count cap applies only to first-time scans,
						// and a MaxScanCount of 0 means no cap. With a cap of 100, a count of 100
						// already signed in rejects the scan.
						int repeatSpotCount = sDBHelper.GetCount(_ScanTable, "SpotId=?  and JoinId=?", new String[]{String.valueOf(spotId),String.valueOf(obj.JoinId)});
						result.IsRepeat = repeatSpotCount>0;
						if(spot.MaxScanCount >0 && !result.IsRepeat)
						{
							SpotStatus ss = GetSpotStatusV2(eventId, spotId, 0, 4, spot);
							if(spot.MaxScanCount <= ss.SpotSigninCount)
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
					
					// Pickup fields are written and the user is saved before the scan log. The
					// contains checks keep repeat pickups from adding names twice: an empty
					// ChangedColumns becomes ",[GetPickUp],[PickUpTime],[PickUpSpotName]".
					if(spot.SpotType == 5)
					{
						String date = StringUtils.getNow();
						obj.ExtraFields.put("PickUpTime", date);
						obj.ExtraFields.put("GetPickUp",  "true");
						obj.ExtraFields.put("PickUpSpotName",  spot.Title);//设置取票点名称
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
						
						UpdateUserListV2(editList);
					}
					
					Log.e(BaseConfig.LogKey, "----->shouldMark:::="+shouldMark);
					if(shouldMark)
					{
						long logId = MarkOneSign(obj, result.code, result.SpotId, syncCount, true, -1, result.IsRepeat);
						if (BaseConfig.Debug)
							Log.v(BaseConfig.LogKey, "保存签到记录值："+String.valueOf(logId));
						
						if(spot.SpotType != 5)//取票不用处理签到状态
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
		return result;
	}
	
	

	/**
	 * 清除活动
	 */
	public void clearEventRelease(){
		// Removes every row, not just one event's.
		sDBHelper.delete("EventReleaseTable", null, null);
	}
	
	/**
	 * 保存活动
	 */
	public void saveEventReleaseToTable(EventDetails eventDetail){
		// A null event inserts nothing.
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
			// EventFieldName is stored only when the list is non-empty; otherwise the column is
			// left out of the insert.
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
		UserListResult result = new UserListResult();
		StringBuffer pageSql = new StringBuffer("SELECT count(0) from "+_ConsolveEventuserTableV2+" A where A.EventId=? and A.Status=1 and not (A.RealName='匿名用户' and (length(A.Mobile)<1 or length(A.Email)<1)) ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(eventId));
		String whereSql = "EventId=?" + " and A.Status=1 and not (A.RealName='匿名用户' and (length(A.Mobile)<1 or length(A.Email)<1)) ";
		String fieldKeyword = null;
		
		if (!StringUtils.isEmpty(name)) {
			if(!TextUtils.isEmpty(fieldName))
			{
				Boolean isSys = EventUser.isSystemFieldMap.get(fieldName);
				// 字段名作为标识符引用，关键字作为参数绑定
				whereSql += " and " + quoteIdentifier(fieldName) + " like ?";
				fieldKeyword = "%" + name.trim() + "%";
			}
			else
			{
				whereSql += " and (RealName like ? OR Email like ? OR Mobile like ? OR FullPY like ? OR SignInCode = ? ) ";
				args.add("%" + name + "%"); //姓名
				args.add("%" + name + "%"); //邮箱
				args.add("%" + name + "%"); //手机
				args.add("%" + name + "%"); //拼音
				args.add(name); //二维码签到码
			}
			pageSql.append(" and (RealName like ? OR Email like ? OR Mobile like ? OR FullPY like ? OR SignInCode = ? )  ");
		}
		int total = sDBHelper.GetCount(pageSql.toString(), args.toArray(new String[args.size()]));
		// Pages start at 1: page 3 with 20 per page starts at row 40, and page 0 or below starts
		// at 0.
		int start = Math.max(0, (page - 1) * nums);
		// The field keyword is bound only for the page query. Its clause is the last one in
		// whereSql, so it follows the shared arguments.
		List<String> queryArgs = new ArrayList<String>(args);
		if (fieldKeyword != null) {
			queryArgs.add(fieldKeyword);
		}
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
		UserListResult result = new UserListResult();
		String userCondition = "";
		Log.d("1234", "EventDataPermissionType = "+MyApp.getInstance().EventDataPermissionType);
		
		StringBuffer userSql = new StringBuffer("select count(0) from "+_EventUserTableV2+" A ");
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
			if(spot.UsersType == 2) {
				userCondition = FitUserSqlUtils.fitSingleSql(spot.Condition,false);
				
			} else if(spot.UsersType == 1){
				// Arrays.toString gives "[12, 34]", which the brackets swap turns into "(12, 34)"
				// for the IN list.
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
		// A null or -1 permission type applies no data filter. Type 1 limits rows to the current
		// UserId; other types use the user's filter conditions.
		if(MyApp.getInstance().EventDataPermissionType!=null && MyApp.getInstance().EventDataPermissionType != -1){//-1: 表示不启用权限
			if(MyApp.getInstance().EventDataPermissionType == 1){
				userSql.append(" and A.UserId = "+MyApp.getInstance().UserId);
			} else {
				fituserConditon = FitUserSqlUtils.fitUserListSql(MyApp.getInstance().UserEventDataFilters);
			}
			if(!TextUtils.isEmpty(fituserConditon)){
				userSql.append(" and ( "+fituserConditon+" ) ");
			}
		}
		
		// Arguments are bound by position. Count and page SQL must both take eventId first and
		// then the keyword values in the order they are added below.
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(eventId));
		String whereSql = "A.EventId=?";
		// IsSignIn 1 keeps signed-in people, 0 keeps the rest and any other value adds no sign-in
		// filter. Type 0 spots, or no spot, use the IsSignIn flag. Other spot types, or
		// isSearchInc with a spot, use this spot's scan log rows instead.
		if(IsSignIn == 1){//1:已签到
			Log.d("123", "----------->>>>>11111111111111"+isSearchInc);
			if(isSearchInc && spot != null){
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
		int total = sDBHelper.GetCount(userSql.toString(), args.toArray(new String[args.size()]));
		int start = Math.max(0, (page - 1) * nums);
		Log.d("1234", "----->>>>"+userSql.toString());
		Log.d("1234", "filterSql = "+fituserConditon);
		// The spot and permission conditions carry no placeholders, so adding them after the
		// keyword clause leaves argument binding unchanged.
		if(!TextUtils.isEmpty(fituserConditon)){
			whereSql += " and ( "+fituserConditon+" ) ";
		}
		if(!TextUtils.isEmpty(userCondition)){
			whereSql += " and ( "+userCondition+" ) ";
		}
		Log.d("1234", "qs = "+whereSql);
		List<EventUser> eventuserList = null;
		// When searching contact fields, the keyword clause refers to B columns. The count joins
		// contacts as B, and the page query is called with true in this case.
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
		ScanLog log = new ScanLog();
		log.DeviceCode = MyApp.getInstance().equipmentName;
		// The user's SignInTime is changed on the passed object. The log keeps AddTime separately
		// as a millisecond count.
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
		log.SynCount = synCount;
		log.SpotTitle = MyApp.getInstance() .SpotName;
		log.IsRepeat = isRepeat;
		//增加注册UUID属性设置
		log.UUId = user.uuid;
		// Every call gets a new LogGUID, so repeat scans still produce separate log rows.
		log.LogGUID = UuidUtils.getUuid();
		//按签到模式标注签到方式
		if(MyApp.getInstance() .SIGN_MODE == 2){//离线模式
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
		return SaveOneScan(log);
	}
	/**
	 * 查询某人员在活动中的签到记录（含签到点名称）
	 */
	public List<ScanLog> getScanLogListBySpotIdFromDB(long eventId, long joinId) {

		// Rows come newest first. SpotName is null when no SpotInfo row has the log's SpotId.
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
		
		// Pages start at 1, and rows come newest first by SignInTime.
		int start = Math.max(0, (page - 1) * nums);
		StringBuffer pageSql = new StringBuffer("SELECT * FROM "+_PartScanLogTable+" A where A.EventId=? and A.SpotId=?");
		pageSql.append(" order by A.SignInTime DESC ");
		pageSql.append(" Limit " + nums).append(" Offset " + start);
		
		return sDBHelper.query(pageSql.toString(),
				new String[] { "" + eventId , "" + SpotId }, PartScanLog.class);
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b". The
	 * name is then read as a column name, not as SQL.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
