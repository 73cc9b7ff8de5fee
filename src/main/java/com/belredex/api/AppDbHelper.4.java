package com.belredex.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.belredex.entry.CodeLog;
import com.belredex.entry.EventUser;
import com.belredex.entry.PartScanLog;
import com.belredex.entry.QrCode;
import com.belredex.entry.ScanLog;
import com.belredex.entry.Spot;
import com.belredex.entry.SpotStatus;
import com.belredex.entry.UserListResult;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.utils.FitUserSqlUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every query and update here goes through the shared static sDBHelper, so it must be set before
 * any method of this class runs.
 */
public class AppDbHelper {
	private static String _CodeLogTable = "CodeLog";
	static public String _EventUserTableV2 = "eventuser_v2";
	static public String _ConsolveEventuserTableV2 = "consolve_eventuser_v2";
	static public String _EventTable = "event";
	static public String _SpotTable = "SpotInfo";
	static public String _ScanTable = "scanlog";
	static public String _PartScanLogTable = "partscanlog";
	static public String _QrCodeLogTable = "qrcode_log";

	static public String _ContactTable = "contacts";

	private static DBHelper sDBHelper;
	
	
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
		UserListResult result = new UserListResult();
		result.success = true;
		// pageIndex is 1-based: pageIndex 3 with pageSize 20 skips 40 rows, and pageIndex 0 or 1
		// both give offset 0 through Math.max.
		int limit = Math.max(0, (pageIndex - 1) * pageSize);

		List<String> args = new ArrayList<String>();
		args.add("" + eventId);
		args.add("" + spotId);

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.AddTime as LastScanTime,B.* FROM scanlog a inner join " + _EventUserTableV2 + " b ON (A.JoinId=b.JoinId) where A.EventId=? and A.SpotId=?");

		// The time range applies only when both bounds are given; one bound alone is ignored. Args
		// are appended in placeholder order, so this block must stay ahead of the keyword block.
		if (!TextUtils.isEmpty(beginTime) &&!TextUtils.isEmpty(endTime)) {
			sql.append(" and( AddTimeMillisecond >= ? and AddTimeMillisecond <= ?)") ;
			args.add(beginTime);
			args.add(endTime);
		}
		
		// The keyword is a substring match on name, pinyin and mobile but an exact match on
		// SignInCode; the four args follow the placeholder order above.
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
		// Limit and Offset are appended after logging, so the logged SQL shows the unpaged query.
		result.data = sDBHelper.query(sql.toString() + " Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(limit), args.toArray(new String[0]),
				EventUser.class);

		// The total is the spot's count of scans whose JoinId exists in the user table. It ignores
		// the time range and keyword, and it is set only when the query returned a list.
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
		UserListResult result = new UserListResult();
		result.success = true;
		List<String> args = new ArrayList<String>();
		args.add("" + eventId);
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.AddTime as LastScanTime,B.* FROM scanlogdevice a inner join " + _EventUserTableV2 + "  b ON (A.JoinId=b.JoinId and  A.JoinId=b.JoinId) where A.EventId=? ");
		
		// LogIds are written straight into the SQL, so {5, 9} gives "and a.LogId IN (5,9)". A null
		// or empty list leaves the LogIds unrestricted.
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
			// There is no paging here, so the total is just the number of rows returned.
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
		UserListResult result = new UserListResult();
		result.success = true;
		// limit is a 1-based page number: limit 2 with pagesize 20 gives offset 20. SQLite's
		// "limit offset,count" puts the offset first.
		int offset = Math.max(0, (limit - 1) * pagesize);
		String sql = "select HYEventUserJoin.*,HYScanLog.AddTime as LastCheckedTime,HYScanLog.Id LastScanId from " + _EventUserTableV2 + " HYEventUserJoin " + " join " + _ScanTable +
				" HYScanLog "+ " on HYEventUserJoin.JoinId=HYScanLog.JoinId where " +
				" 1";
		List<String> para = new ArrayList<String>();
		// A positive scanId fetches only logs newer than the last one seen.
		if (scanId > 0) {
			sql += " and  HYScanLog.Id>?";
			para.add(String.valueOf(scanId));
		}

		// With a spot given, rows are filtered by spot alone and eventId is not applied; otherwise
		// they are filtered by the event.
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
		// A log is pending while SynCount is negative. Each UpdateScanLogSynCount adds one, so a
		// row at -1 leaves this list after one call.
		return QueryScanLogList("EventId=? and SynCount<0", new String[] { String.valueOf(eventId) }, 0, limit);
	}
	
	public List<PartScanLog> GetNeedSynPartScanLogList(long eventId, int limit) {
		return QueryPartScanLogList("EventId=? and SynCount<0", new String[] { String.valueOf(eventId) }, 0, limit);
	}
	
	public List<QrCode> GetNeedQrCodeLogList(int limit) {
		// The args array is empty because this condition has no placeholders.
		return QueryQrCodeLogList(" SynCount<0", new String[] { }, 0, limit);
	}
	
	/**
	 * This returns every pending row for the event, with no limit, rather than a number.
	 */
	public List<ScanLog> GetNeedSynScanLogListCount(long eventId) {
		return QueryScanLogListByEventId("EventId=? and SynCount<0", new String[] { String.valueOf(eventId) });
	}

	/**
	 * 读取签到 扫码操作
	 * @param eventId
	 * @return
	 */
	//扫描历史记录
	public List<ScanLog> getScanLogList(long eventId) {
		// Counts distinct users per spot per local calendar day. AddTimeMillisecond/1000 gives the
		// seconds that 'unixepoch' expects, e.g. 1700000000000 becomes 1700000000, and 'localtime'
		// puts the day boundaries in the device's time zone.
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
		// The left join keeps scans from devices that have no SignInDeviceSyncLog row; their name
		// and type come back null.
		String sql = "select count(distinct(A.JoinId)) cc,A.SpotId,B.Title as SpotName,A.DeviceCode,c.EventDeviceName,C.DeviceType from ScanLog A"+
				" INNER JOIN SpotInfo B ON A.SpotId=b.SpotId and "+"A.EventId = "+eventId+" and b.EventId = "+eventId+" left join SignInDeviceSyncLog c on A.DeviceCode=c.EventDeviceCode "+
						" group by A.SpotId,A.DeviceCode,c.EventDeviceName,C.DeviceType";
		Log.v(BaseConfig.LogKey, sql);
		return sDBHelper.query(sql, null, ScanLog.class);
	}

	public void ClearAllEvent(long userId) {
		try {
			// Every row of the event table is removed, whatever userId is, and a failure is only
			// printed.
			sDBHelper.delete(_EventTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//扫描接口修改
	public boolean updateLocalJoinImage2Url(String joinId, long eventId, String url) {
		ContentValues cv = new ContentValues();
		cv.put("EventUserJoinImage", url);
		// Returns true only when a row matches both the event and the joinId.
		return sDBHelper.update(_EventUserTableV2, cv, " EventId=? and joinId=? ", new String[] { eventId + "", joinId + "" }) > 0;
	}
	//签到接口
	public boolean updateLocalSignImage2Url(String string, long eventId, String signImageUrl) {
		ContentValues cv = new ContentValues();
		cv.put("EventUserJoinImage", signImageUrl);
		return sDBHelper.update(_EventUserTableV2, cv, " EventId=? and joinId=? ", new String[] { eventId + "", string + "" }) > 0;
	}
	
	public boolean updateJoinImageUrl(boolean needUpload, String JoinId ,long eventId, String url) {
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
		ContentValues cv = new ContentValues();
		cv.put("IsPaid", isPaid?1:0);
		cv.put("PayType", 1);
		cv.put("PayTime", paytime);
		cv.put("NeedUpLoad", needUpload?1:0);

		// Matches on joinId alone, across all events, and always writes PayType 1.
		return sDBHelper.update( _EventUserTableV2, cv, 
				"joinId=? ", new String[] {String.valueOf(joinId)}) > 0;
	}

	//扫描 签到
	public void ClearAllEventUserV2(long eventId) {
		try {
			// A failure is logged and swallowed, so the caller cannot tell whether the rows were
			// deleted.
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
		// Unlike the neighbouring clear methods, this one lets exceptions reach the caller.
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
		// The increment happens in SQL, so each call moves the row one step toward 0, where the
		// pending queries stop returning it.
		String sql = "update " + _ScanTable + " set SynCount=SynCount+1 where UUid=?";
		sDBHelper.execute(sql, new Object[] { uuid });
	}
	
	public void UpdatePartScanLogSynCount(String guid) {
        String sql = "update "+_PartScanLogTable+" set SynCount=SynCount+1 where LogGuid=?"; 
        sDBHelper.execute(sql, new Object[] {guid});
}
	
	public void UpdateQrCodeLogSynCount(String qrCodeId) {
        String sql = "update "+_QrCodeLogTable+" set SynCount=SynCount+1 where Id=?"; 
        sDBHelper.execute(sql, new Object[] {qrCodeId});
}

	public void UpdateCodeLogSynCount(int id) {
		String sql = "update " + _CodeLogTable + " set SynCount=SynCount+1 where Id=?";

		sDBHelper.execute(sql, new Object[]{id});
	}

	public void UpdateEventUserSynCount(long joinId) {
		// Marks the user as uploaded by clearing NeedUpload, for every event row with this JoinId.
		String sql = "update " + _EventUserTableV2 + " set NeedUpload=0 where JoinId=?";

		sDBHelper.execute(sql, new Object[] { joinId });
	}

	public List<CodeLog> GetNeedSyncCodeLogList(long eventId) {
		List<String> para = new ArrayList<String>();
		para.add(String.valueOf(eventId));
		// Code logs count as pending only at exactly -1, unlike the "SynCount<0" rule used for
		// scan logs. At most 10000 rows come back.
		para.add("-1");
		return QueryCodeLogList("EventId=? and SynCount=?", para.toArray(new String[0]), 0, 10000);
	}

	private List<ScanLog> QueryScanLogList(String where, String[] args,
			int offset, int limit) {
		// The where text is inserted raw, so values must go through ? placeholders and args.
		// Results are newest first.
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
		// Ascending order returns the oldest code logs first, unlike the other log queries.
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
        final String sql ;
        // The permission branch runs only when a type is set, is not -1, and the query is not
        // online. Type 1 further limits rows to the current app user's UserId.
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
					// This join has no ON clause, so the where text must tie C to A itself.
					// Without that, every user pairs with every scan, and only group by A.JoinId
					// collapses the repeats. The branch is picked by the exact substring "and
					// C.SpotId=", so different spacing skips the join.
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
			// Unlike the branches above, there is no group by here, so a user matching several
			// contact rows appears once per match.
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
		List<EventUser> list = sDBHelper.query(sql, args, EventUser.class);
		long time2 = System.currentTimeMillis();
		// The elapsed time is logged in whole seconds by integer division, so anything under 1000
		// ms logs 0.
		Log.d("time","----->"+(time2-time1)/1000);
		return list;
	}

	public List<EventUser> GetNeedUploadEventUsetList() {
		return QueryEventUserList4EventUserV2("NeedUpload=?", new String[] { "1" });
	}


	public int GetSyncDataCountV2(long eventId) {

		// Users pending upload are counted across all events, while scan and code logs are counted
		// for eventId only. Code logs count only at SynCount -1.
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
		SpotStatus status = new SpotStatus();
		status.EventJoinUserCount = sDBHelper
				.GetCount(_EventUserTableV2, "EventId=?", new String[] { String.valueOf(eventId) });
		//按照设置的可签到人员规则查询
		if (spot != null) {
			StringBuffer buffer = new StringBuffer();
			// UsersType 2 uses a condition SQL, 1 an allow list, 3 a deny list, and any other
			// value allows all. Arrays.toString of [12, 34] gives "[12, 34]", which becomes "(12,
			// 34)".
			buffer.append(" and ( " +
					(spot.UsersType == 2 ? FitUserSqlUtils.fitSingleSql(spot.Condition,false) :
							spot.UsersType == 1 ? " A.JoinId in " + Arrays.toString(spot.UsersList).replace("[","(").replace("]",")") :
									spot.UsersType == 3 ? " A.JoinId not in " + Arrays.toString(spot.UsersList).replace("[","(").replace("]",")") : " 1 = 1 ") + " ) ");

			status.ShouldSignInUserCount = sDBHelper.GetCount(_EventUserTableV2 + " A ", " EventId=? " + buffer.toString(), new String[]{String.valueOf(eventId)});
			Log.d("GetSpotStatusV2","------》》》》ShouldSignInUserCount = "+status.ShouldSignInUserCount + " :::: " + buffer.toString());
		}
		
		
		// Event type 5 counts pick-ups by a GetPickUp text containing "true" or "True"; other
		// types count IsSignIn > 0.
		if (eventType == 5) {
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
		// ScanLogCount counts every scan at the spot, while SignInUserCount counts distinct
		// people, so one person scanning twice gives 2 and 1.
		status.ScanLogCount = sDBHelper
				.GetCount(_ScanTable, "SpotId=?", new String[] { String.valueOf(spotId) });

		status.SignInUserCount = sDBHelper
 				.GetCount("select count(distinct JoinId) c from " + _ScanTable
 						+ " where SpotId=? ", new String[] { String.valueOf(spotId) });

		return status;
	}

	
	
	
	public int getScanlogCount(long spotId) {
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
		
		status.SpotScanCount = sDBHelper.GetCount(_PartScanLogTable + " S ", "S.SpotId=? and S.EventId =? ",
				new String[] { String.valueOf(spotId), String.valueOf(eventId)});
		
		// Counting distinct SignInCode means repeat scans of one code count once.
		status.SpotSigninCount = sDBHelper.GetCount(_PartScanLogTable + " S ", "S.SpotId=? and S.EventId =? ",
				new String[] {String.valueOf(spotId), String.valueOf(eventId)}, "count(distinct SignInCode)" );
		
		// Upload counts cover the whole event, not just this spot; SynCount < 0 and SynCount >= 0
		// split the event's rows into pending and uploaded.
		status.uploadCount = sDBHelper.GetCount(_PartScanLogTable + " S ", " S.EventId =? and S.SynCount<0 ",
				new String[] { String.valueOf(eventId) });
		
		status.uploadedCount = sDBHelper.GetCount(_PartScanLogTable + " S ", " S.EventId =? and S.SynCount>=0 ",
				new String[] { String.valueOf(eventId) });
		
		
		return status;
	}
	
	
	public int getNeedUploadPartScanLogCount(long eventId) {
		return sDBHelper.GetCount(_PartScanLogTable + " S ", " S.EventId =? and S.SynCount<0 ",
				new String[] { String.valueOf(eventId) });	
		}
	
	
	
	
	public int getSignCountBySpotId(long spotId) {

		return sDBHelper
				.GetCount("select count(distinct JoinId) c from " + _ScanTable
						+ " where SpotId=? ", new String[] { String.valueOf(spotId) });
	}
}
