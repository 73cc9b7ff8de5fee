/*
 * Converts date and time values between text patterns, epoch milliseconds and second counts, and
 * compares parsed times against the device clock. Each method builds its own SimpleDateFormat per
 * call, so no formatter state is shared between calls or threads. Most parsers use the device
 * default time zone; only isBeforeCurrentDate and getStandardTime pin "Asia/Shanghai". Failures
 * are handled per method: some print the stack trace and return "", null, 0, false or the current
 * time, and others let the exception reach the caller. Several converters chain together, such as
 * formatNetDate2LocalDate falling back to formatNetMillis2LocalDate, and getDaySeconds feeding
 * formatDate2Seconds.
 */
package com.belredex.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * 时间转换辅助类封装
 *
 */
public class TimesUtils {
	public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String HH_MM_SS = "HH:mm:ss";
	public static final String YYYY_MM_DD_HH_MM= "yyyy-MM-dd HH:mm";
	public static final String YYYYMMDD ="yyyyMMdd";
	public static final String YYYYMMDDHHMM ="yyyyMMddHHmm";
	/**
	 * The two offset patterns below differ only by the ".SSS" fraction; formatNetDate2LocalDate
	 * picks between them by looking for a '.' in the input.
	 */
	public static final String YYYY_MM_DD_T_HH_MM_SS_8="yyyy-MM-dd'T'HH:mm:ssZZZ";
	public static final String YYYY_MM_DD_T_HH_MM_SS_SSS_8="yyyy-MM-dd'T'HH:mm:ss.SSSZZZ";
	public static final String HHMMSS = "HHmmss";
	private static final String TAG = TimesUtils.class.getSimpleName();
	/**
	 * 格式转换后时间
	 * @param srcDate 与 srcDate同格式
	 * @return
	 */
	public static String formatNetDate2LocalDate(String srcDate){
		// Tries the offset pattern first, then the millis pattern; any exception, including a
		// NullPointerException from a null srcDate, drops into the fallback chain, which ends by
		// returning the current time via toLocaleString, so this method never throws.
		try {
			SimpleDateFormat before = new SimpleDateFormat(YYYY_MM_DD_T_HH_MM_SS_8);
			if (srcDate.contains(".")) {
				before = new SimpleDateFormat(YYYY_MM_DD_T_HH_MM_SS_SSS_8);
			}
			Date beforeDate = before.parse(srcDate);
			SimpleDateFormat after = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			return after.format(beforeDate);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Second attempt treats the text as epoch millis, plain or wrapped as
				// "/Date(...+0800)/"; if that also fails, the current local time is returned
				// instead of an error.
				return formatNetMillis2LocalDate(srcDate);
			} catch (Exception e2) {
				e2.printStackTrace();
			    return new Date().toLocaleString();
			}
		}
		
	}
	
	/**
	 * Writes the moment with a numeric zone offset from the device default zone, the same layout
	 * formatNetDate2LocalDate parses back.
	 */
	public static String formatMills2NetDate(long mills){
		return new SimpleDateFormat(YYYY_MM_DD_T_HH_MM_SS_8).format(new Date(mills));
	}

	/**
	 * Despite sharing a name with the long overload, this one emits the plain local "yyyy-MM-dd
	 * HH:mm:ss" layout with no offset.
	 */
	public static String formatMills2NetDate(Date mills){
		return new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS).format(mills);
	}
	public static String formatNetMillis2LocalDate(String srcDate) throws Exception{
		String  src =srcDate;
 		// Only the literal "+0800)/" suffix is stripped; "/Date(1457000000000+0800)/" becomes
 		// "1457000000000", while any other offset leaves text that Long.valueOf rejects with
 		// NumberFormatException, which propagates to the caller.
 		if (src.contains("Date")) {//格式/Date(xxxxxx+0800)/
			src = src.replace("/Date(", "").replace("+0800)/", "");
		}  
		    SimpleDateFormat netf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
          return netf.format(new Date(Long.valueOf(src)));
	}
	
	/**
	 * 获取当前时间
	 * @param format
	 * @return
	 */
	public static String getDateWithSpecialFromat(String format){
		return getDateWithSpecialFromat(format,0);
	}
	/**
	 * 获取接口使用时间 注意DAY
	 * @param format 格式
	 * @param DAY 相对今天偏移的天数
	 * @return 
	 */
	public static String getDateWithSpecialFromat(String format,int DAY){
		// Calendar.add rolls over month and year ends, so DAY = -1 on the first of a month yields
		// the last day of the previous month; 0 gives today.
		Calendar calendar = Calendar.getInstance();   
		calendar.add(Calendar.DAY_OF_MONTH, DAY); 
		return new SimpleDateFormat(format).format(calendar.getTime());
	}
	/**
	 * 推送时间：输入时间为空、晚于系统时间或 falg 为 true 时取当前时间，
	 * 否则取去掉分隔符的输入时间
	 * @param format
	 * @param fromat
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPushDateWithSpecialFromat(String format,String fromat,boolean falg){
		// A parse failure leaves messageTime at 0, which never counts as future, so unparseable
		// text falls through to the stripping branch below.
		if(!TextUtils.isEmpty(fromat)){
			long messageTime = 0 ;
			try {
				messageTime = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS).parse(fromat).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(messageTime > System.currentTimeMillis()){
				falg =true;
			}
			
		}
		if(TextUtils.isEmpty(fromat)||falg){
			Calendar calendar = Calendar.getInstance();   
			calendar.add(Calendar.DAY_OF_MONTH, 0);
			return new SimpleDateFormat(YYYYMMDDHHMMSS).format(calendar.getTime());
		}else {
			// Removing '-', ':' and ' ' turns "2015-06-28 16:11:55" into "20150628161155", the
			// same layout as the current-time branch, so both paths return comparable strings.
			fromat = fromat.replace("-", "");
			fromat = fromat.replace(":", "");
			fromat = fromat.replace(" ", "");
			return fromat;
		}
	}
	
	
	
	public static  Date CurrentDate(){
		Date dt = new Date();
		return dt;
		
	}
	/**
	 * 根据毫秒数获取时间
	 * @param format 格式
	 * @param millisecond 毫秒数
	 * @return  
	 */
	public static String getDateByMillisecondWithSpecialFromat(String format,String millisecond){
		 try {
			 // Empty input, a non-numeric millis string or a bad pattern all end in "" rather than
			 // an exception.
			 if(TextUtils.isEmpty(millisecond)){
				 return "";
			 }
			 Date date = new Date(Long.valueOf(millisecond));
			 return new SimpleDateFormat(format).format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return "";
	}
	/**
	 * 秒数转换为 HH:mm:ss
	 */
	public static String formatSeconds2Date(long Seconds){
		// The cast to int keeps values up to Integer.MAX_VALUE intact. For example, 3725 seconds
		// gives hour 1, minute (3725 % 3600) / 60 = 2 and second 5, which is "01:02:05". When hour
		// is 0 the whole value is under 3600, so time / 60 gives the same minutes.
		int time=(int) Seconds;
		int hour=time/3600;
		int minute;
		int second;
		if(hour!=0){
			minute=(time%3600)/60;
			second=(time%3600)%60;  
		}else{
			//当时间只到分&&秒
			minute=time/60;
			second=time%60;  
		}
		// Pads only to two digits, so 100 hours prints as "100" rather than being capped.
		String hourTime = (9 < hour) ? String.valueOf(hour) : "0" + hour;
		String minuteTime = (9 < minute) ? String.valueOf(minute) : "0" + minute;
		String scolndTime = (9 < second) ? String.valueOf(second) : "0" + second;
		return new StringBuilder(hourTime).append(":").append(minuteTime).append(":").append(scolndTime).toString();
	}
	
	/**
	 * HH:mm:ss 转换为秒数
	 */
	public static int formatDate2Seconds(String time){
		int hour=0;
		int minute=0;
		int seconds=0;
		// Needs exactly the H:m:s shape; fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and extra parts are ignored. For example, "01:02:05"
		// gives 3600 + 120 + 5 = 3725.
		String[] date = time.split(":");
		hour = Integer.parseInt(date[0]);
		minute = Integer.parseInt(date[1]);
		seconds = Integer.parseInt(date[2]);
		return hour*3600 + minute*60 + seconds;
	}
	
	
	/**
	 * 获取时分秒
	 * @param time
	 * @return 
	 */
	public  static  int getTime(String time) {
		int times = 0;
		if (TextUtils.isEmpty(time)) {
			return times;
		}
		String[] items = time.split(":");
		if (items == null) {
			return times;
		}
		try {
			// Reads the parts from the right, so one part means seconds, two mean "mm:ss" and
			// three mean "hh:mm:ss"; any other count returns 0.
			if (1 == items.length) {
				times += Integer.parseInt(items[0]);
			} else if (2 == items.length) {
				// Seconds are added before the higher parts are parsed, so on a
				// NumberFormatException the partial sum is kept; "x:30" returns 30.
				times += Integer.parseInt(items[1]);
				times += Integer.parseInt(items[0]) * 60;
			} else if (3 == items.length) {
				times += Integer.parseInt(items[2]);
				times += Integer.parseInt(items[1]) * 60;
				times += Integer.parseInt(items[0]) * 60 * 60;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * 判断时间是否早于当前时间
	 * @param srcDate
	 * @return
	 */
	public static boolean isBeforeCurrentTime(String srcDate){
		boolean flag = false;
		try {
			SimpleDateFormat before = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			Date beforeDate = before.parse(srcDate);
			Date afterDate = new Date();
			// An exactly equal instant is neither before nor after, and unparseable text yields
			// false here and in isAfterCurrentTime.
			flag = (beforeDate.getTime() < afterDate.getTime()) ? true : false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 判断时间是否晚于当前时间
	 * @param srcDate
	 * @return
	 */
	public static boolean isAfterCurrentTime(String srcDate){
		boolean flag = false;
		try {
			SimpleDateFormat before = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			Date beforeDate = before.parse(srcDate);
			Date afterDate = new Date();
			flag = (beforeDate.getTime() > afterDate.getTime()) ? true : false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 判断日期是否是在当天之前
	 * @param date
	 * @return
	 */
	public static boolean isBeforeCurrentDate(String date){
		boolean isBefore = false;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(YYYY_MM_DD);
			// Both strings are parsed with the date-only pattern; DateFormat.parse stops after the
			// date prefix, so the current "yyyy-MM-dd HH:mm:ss" text becomes midnight today in
			// that zone, and only days strictly earlier than today return true.
			fmt.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
			String currentDateStr = getDateWithSpecialFromat(YYYY_MM_DD_HH_MM_SS);
			Date currentdate =fmt.parse(date);
			Date currentTime = fmt.parse(currentDateStr);
			   if(currentdate.before(currentTime)){  
				   isBefore = true;
			    }else{  
			    	isBefore = false;
			    }  
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isBefore;
	}
	
	
	public static String returnAPM2(String date, String time) {
		// Each side is padded to two characters, so ("9", "5") gives "09:05"; returnAPM is
		// identical.
		return formatData(date) + ":" + formatData(time);
	}

	public static String returnAPM(String date, String time) {
		return formatData(date) + ":" + formatData(time);
	}

	public static String returnAPM3(String date) {
		// Empty or unparseable input returns "", and a parsed time such as 14:07 becomes
		// "02:07pm".
		if(TextUtils.isEmpty(date)){
			return "";
		}
		String APM = "";
		SimpleDateFormat startformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = startformat.parse(date);
			// Hours 12-23 count as "pm". formatData2 maps 13-23 to 1-11
			// and leaves 0 as "00".
			APM = d.getHours() >= 12 ? "pm" : "am";
			return formatData2(d.getHours()) + ":" + formatData("" + d.getMinutes()) + APM;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String formatData(String s) {
		// Pads only a single character, so "" becomes "0" and longer text is returned unchanged;
		// null throws NullPointerException.
		if (s.length() < 2) {
			return "0" + s;
		}
		return s;
	}

	public static String formatData2(int hours) {
		// Only hours above 12 are shifted, so 12 stays "12", 13 becomes "01" and 0 stays "00".
		if (hours > 12) {
			hours = hours - 12;
		}
		return formatData("" + hours);
	}
	/**
	 * 日期格式转换
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public static String DateConversion(String date) throws Exception{
        //需要转换的时间格式  
        SimpleDateFormat sf1= new SimpleDateFormat(YYYY_MM_DD_HH_MM);  
        //所需要的时间格式  
        SimpleDateFormat sf2= new SimpleDateFormat(YYYY_MM_DD_HH_MM);  
        // Parsing and formatting with the same pattern normalises the text; the formatter is
        // lenient by default, so "2015-06-31 10:00" comes back as "2015-07-01 10:00". A parse
        // failure propagates to the caller.
        return sf2.format(sf1.parse(date));
	}
	/**
	 * yyyy-MM-dd HH:mm:ss 转换为 MM-dd HH:mm
	 */
	public static String DateConversionMMDDHHMM(String date){
		// For example, "2015-06-28 16:11:55" becomes "06-28 16:11"; any failure returns "".
		try {
			SimpleDateFormat sf1= new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);  
			Date mdate = sf1.parse(date); 
			//所需要的时间格式  
			SimpleDateFormat sf2= new SimpleDateFormat("MM-dd HH:mm");  
			return sf2.format(mdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return "";
	}
	
	/**
	 * 日期格式转换
	 * @param date
	 * @return
	 */
	public static String DateConversions(String date){
		// Same-pattern round trip as DateConversion, but failures return "" instead of throwing.
		try {
			SimpleDateFormat sf1= new SimpleDateFormat(YYYY_MM_DD);  
			//所需要的时间格式  
			SimpleDateFormat sf2= new SimpleDateFormat(YYYY_MM_DD);  
			return sf2.format(sf1.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 获取  月日
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public static String DateMMDD(String date) throws Exception{
	    // Takes characters 5 to 9 by position, so "2015-06-28 16:11:55" gives "06-28" and then
	    // "06月28日"; input shorter than ten characters throws StringIndexOutOfBoundsException.
	    String mDate = date.substring(5, 10);
	    return mDate.replaceAll("-", "月") + "日";
	}
	
	public static String DateHHmm(String date) throws Exception{
		String time = "";
		SimpleDateFormat mSdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		Date mDate = mSdf.parse(date);
		// Only minutes are zero-padded and hours are not, so 09:05 prints as "9:05".
		int mSec = mDate.getMinutes();
		if(mSec < 10){
			time = mDate.getHours() + ":0" + mSec;
		}else{
			time = mDate.getHours() + ":" + mDate.getMinutes();
		}
	    return time;
	}
	
	public static String changeTime(String mTime) throws Exception {
		// Reads the compact form, as in "20150628161155", and returns "2015-06-28 16:11:55"; parse
		// errors propagate.
		SimpleDateFormat mSdf = new SimpleDateFormat(YYYYMMDDHHMMSS);
		SimpleDateFormat mLdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		return mLdf.format(mSdf.parse(mTime));
	}
	
	public static String changeTime13(String mTime) throws Exception {
		SimpleDateFormat mLdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		// The input is an epoch-millis string; a non-numeric value throws NumberFormatException to
		// the caller.
		return mLdf.format(new Date(Long.valueOf(mTime)));
	}
	
	/**
	 * 日期格式转换
	 * @param date
	 * @return
	 */
	public static String  conver(String date,String befoder,String after){  
		// Returns null, not "", when parsing fails or either pattern is invalid, so callers must
		// check before using the result.
		SimpleDateFormat formatBefore = new SimpleDateFormat(befoder);  
		SimpleDateFormat formatAfter = new SimpleDateFormat(after);
		try {
			return formatAfter.format(formatBefore.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	} 
	/**
	 * 当前北京时间 yyyyMMddHHmmss
	 */
	public static String getStandardTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMMSS);
		// Pinning the zone makes the result independent of the device's own zone setting.
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return sdf.format(new Date());
	}
	/**
	 * 获取当天已过的秒数
	 * @return
	 */
	public static int getDaySeconds(){
		// Turns the current clock time into seconds since midnight; 16:11:55 gives 57600 + 660 +
		// 55 = 58315.
		return formatDate2Seconds(getDateWithSpecialFromat(HH_MM_SS));
	}

	/**
	 * 格式化 包含月日 的 开始时间
	 * @param time
	 * @return
	 */
	public static int formatDayTime2Seconds(String time){
		// Splits on runs of spaces and reads the second token as "HH:mm:ss"; text without a space
		// throws ArrayIndexOutOfBoundsException.
		String[] times = time.split(" +");
		return formatDate2Seconds(times[1]);
	}
	/**
	 * 取字符串第 9-10 位 如 2015-06-28 16:11:55 取 28
	 * @return
	 */
	public static int getMonthFromString(String time){
		// Reads characters 8 and 9 by position, so "2015-06-28 16:11:55" returns 28.
		return Integer.parseInt(time.substring(8,10));
	}

	/**
	 * 获取时间
	 * @param time
	 * @return
	 */
	public  static int getDayOfTime(String time){
		//2015-04-28 10:00:00
		String[] times = time.split(" +");
		// Gets the same day number as getMonthFromString, but by splitting on '-', so it tolerates
		// a different-length time part.
		String[] time1 = times[0].split("-");
		return Integer.parseInt(time1[2]);
	}

	public static String secondsToString(int seconds) {
		// Minutes are not wrapped into hours, so 125 gives "2:05" and 3725 gives "62:05".
		String deceseconds =  seconds / 60 + ":";
		int  endSeconds = seconds % 60;
		return  deceseconds + (endSeconds < 10 ? "0" + endSeconds : endSeconds);
	}
	
	/**
	 * 时间转换
	 * @param mTime
	 * @return
	 */
	public static long formatTime2Millis(String mTime) {
		try {
			// Wrapped "/Date(...+0800)/" values return their millis directly; a bad number throws
			// NumberFormatException, which this catch does not handle.
			if (mTime.contains("Date")) {
				return Long.valueOf(mTime.replace("/Date(", "").replace("+0800)/", ""));
			}  
			// Rewrites "2016-03-02T13:49:28+08:00" to "2016-03-02 13:49", dropping seconds and
			// offset, so the result is read as device-local time. On a ParseException it returns
			// 0.
			mTime = mTime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2");
			mTime = mTime.replaceAll("\\.[0-9]+$", "");
        	SimpleDateFormat mSimpleFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
			return mSimpleFormat.parse(mTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	/**
	 * 签到记录时间
	 * @param mTime
	 * @return
	 */
	public static long formatSignLogTime2Millis(String mTime) {
		try {
			if (mTime.contains("Date")) {
				return Long.valueOf(mTime.replace("/Date(", "").replace("+0800)/", ""));
			}
			mTime = mTime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2");
			mTime = mTime.replaceAll("\\.[0-9]+$", "");
			// The pattern stops at the hour and parse reads only that prefix, so "2016-03-02
			// 13:49" yields the millis for 13:00 and the minutes are ignored.
			SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyy-MM-dd HH");
			return mSimpleFormat.parse(mTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	public static long formatSpotTime2Millis(String mTime) {
		try {
			SimpleDateFormat mSimpleFormat;
			// A '-' anywhere selects the dashed layout; anything else is read as "yyyy/MM/dd
			// HH:mm:ss", and 0 is returned when parsing fails.
			if (mTime.contains("-")) {
				mSimpleFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			} else {
				mSimpleFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			}
            
			return mSimpleFormat.parse(mTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public static String formatMillis2Time(long mTime) {
		SimpleDateFormat mSimpleFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
		return mSimpleFormat.format(new Date(mTime));
	}
	
	public static String formatMillis2LocalTime(long mTime) {
		SimpleDateFormat mSimpleFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		return mSimpleFormat.format(new Date(mTime));
	}
	
	public static String formatMillis2Time(String mTime) {
		try {
     		// Same unwrapping as formatNetMillis2LocalDate, but any failure returns "" instead of
     		// throwing.
     		String  src = mTime;
     		if (src.contains("Date")) {// 格式/Date(xxxxxx+0800)/
     			src = src.replace("/Date(", "").replace("+0800)/", "");
     		}
     		SimpleDateFormat mSimpleFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
     		return mSimpleFormat.format(new Date(Long.valueOf(src)));
		} catch (Exception e) {
			e.printStackTrace();
		}
 		return "";
	}
	
	/**
	 *  时间是否早于当天结束时间 
	 * @param time
	 * @return
	 */
	public static boolean isTodayTime(String time) {
		// Empty input and any parse failure both count as true. The check is only against the end
		// of today, so times on earlier days also return true.
		boolean dateIsToday = true;
		try {
			if (TextUtils.isEmpty(time)) {
				return dateIsToday;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:SS");
			long soucreDate = sdf.parse(time).getTime();
		    TimeInfo timeinfo = getTodayStartAndEndTime();
		    dateIsToday =  (soucreDate  < timeinfo.getEndTime()) ? true : false;
		} catch (Exception e) {
			dateIsToday = true;
		}
		
		return dateIsToday;
	}
	
	/**
	 * 多种日期格式转换为 MM月dd日
	 */
	public static String getMMDD(String time) {
		String mTime = null;
		try {
			// Tries the slash layout, then the dashed layout with seconds, then the dashed layout
			// without seconds; null comes back for empty input or when none of the three parse.
			if (TextUtils.isEmpty(time)) {
				return mTime;
			}
			SimpleDateFormat formats = new SimpleDateFormat("yyyy/MM/dd HH:mm:SS");
			Date mdate = formats.parse(time);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			mTime = sdf.format(mdate);
		} catch (ParseException e1) {
			e1.printStackTrace();
			
			SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
			Date mdate = null;
			try {
				mdate = formats.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
				SimpleDateFormat formats1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					mdate = formats1.parse(time);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			mTime = mdate == null ? null : sdf.format(mdate);
		} 
		return mTime;
	}
	
	/**
	 * 毫秒数转换为 MM月dd日
	 */
	public static String getMMDD(long mtime) {
		String mTime = null;
		 
			Date mdate = new Date(mtime);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			mTime = sdf.format(mdate); 
		return mTime;
	}
	
	public static String getMMDDHHMM(String time) {
		// Logs every input at error level before parsing.
		Log.e("12345", "-time-------->"+time);
		String mTime = null;
		try {
			if (TextUtils.isEmpty(time)) {
				return mTime;
			}
			// The input and output patterns come from string resources and are tried in order
			// ymdms, ymdms1, ymdms2, ymdms3; this needs the MyApp instance to be available, and
			// null is returned for empty input or when all four fail.
			SimpleDateFormat formats = new SimpleDateFormat(MyApp.getInstance().getString(R.string.ymdms));
			Date mdate = formats.parse(time);
			SimpleDateFormat sdf = new SimpleDateFormat(MyApp.getInstance().getString(R.string.mou_day));
			mTime = sdf.format(mdate);
		} catch (ParseException e1) {
			e1.printStackTrace();
			
			SimpleDateFormat formats = new SimpleDateFormat(MyApp.getInstance().getString(R.string.ymdms1));
			Date mdate = null;
			try {
				mdate = formats.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
				SimpleDateFormat formats1 = new SimpleDateFormat(MyApp.getInstance().getString(R.string.ymdms2));
				try {
					mdate = formats1.parse(time);
				} catch (ParseException e2) {
					e2.printStackTrace();
					
					SimpleDateFormat formats2 = new SimpleDateFormat(MyApp.getInstance().getString(R.string.ymdms3));
					try {
						mdate = formats2.parse(time);
					} catch (ParseException e3) {
						e3.printStackTrace();
					}
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat(MyApp.getInstance().getString(R.string.mou_day));
			mTime = mdate == null ? null : sdf.format(mdate);
		} 
		return mTime;
	}
	
	public static String getMMDDHHMM(long mtime) {
		String mTime = null;
		try {
			Date mdate = new Date(mtime);
			// Unlike the String overload, a failure here returns "" rather than null.
			SimpleDateFormat sdf = new SimpleDateFormat(MyApp.getInstance().getString(R.string.mou_day));
			mTime = sdf.format(mdate);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return mTime; 
	}
	/**
	 * 获取当天开始和结束时间
	 * @return
	 */
	public static TimeInfo getTodayStartAndEndTime(){
		 // Uses the device default zone; start is 00:00:00.000 and end is 23:59:59.999 of the
		 // current day, so a moment in today satisfies start <= t <= end.
		 Calendar currentCale = Calendar.getInstance();  
		 currentCale.set(Calendar.HOUR_OF_DAY, 0);  
		 currentCale.set(Calendar.MINUTE, 0);  
		 currentCale.set(Calendar.SECOND, 0);  
		 currentCale.set(Calendar.MILLISECOND, 0);
		 long startTime = currentCale.getTime().getTime();
		 TimeInfo timeInfo = new TimeInfo();
		 currentCale.set(Calendar.HOUR_OF_DAY, 23);  
		 currentCale.set(Calendar.MINUTE, 59);  
		 currentCale.set(Calendar.SECOND, 59);  
		 currentCale.set(Calendar.MILLISECOND, 999);
		 long endTime = currentCale.getTime().getTime();
		 timeInfo.setStartTime(startTime);
		 timeInfo.setEndTime(endTime);
		 return timeInfo;
	}
	/**
	 * 判断时间是否是在同一天
	 */
	public static boolean isSameDateMMDD(String date1,String date2) {
		// Plain text equality: both empty gives true, exactly one empty gives false, and otherwise
		// the strings must match character for character.
		if (TextUtils.isEmpty(date1) && TextUtils.isEmpty(date2)) {
			return  true;
		} else if(TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2)){
			return false;
		} else if(!TextUtils.isEmpty(date1) && TextUtils.isEmpty(date2)){
			return false;
		}
		if (date2.equals(date1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 2013-10-10T12:12:12+08:00 就取2013-10-10 12:12:12
	 * @param time
	 * @return
	 */
	public static String getExtraFieldsTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		// Every 'T' is replaced, not just the date separator. A fraction wins over the offset
		// check, so "2013-10-10T12:12:12.5+08:00" gives "2013-10-10 12:12:12"; only the literal
		// "+08:00" offset is removed when there is no fraction.
		String timeValue = time.replace("T", " ");
		if (timeValue.contains(".")) {
			String[] times = timeValue.split("\\.");
			timeValue = times[0];
		} else if (timeValue.contains("+08:00")) {
			timeValue = timeValue.replace("+08:00", "");
		} 
		return timeValue;
	}
	/**
	 * 2013-10-10T12:12:12 就取2013-10-10
	 * @param date
	 * @return
	 */
	public static String getExtraFieldsDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		// Keeps the text before the first 'T', or the whole string when there is none.
		String[] dates = date.split("T");
		if (dates != null) {
			date = dates[0];
		} 
		return date;
	}
	
	static public void main(String[] str) throws ParseException {
		// Parses sample offset timestamps with the ISO "XXX" zone pattern and prints the epoch
		// millis, a locale string and the formatNetDate2LocalDate result to standard output.
		SimpleDateFormat fs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		Date d1 = fs.parse("2016-03-02T13:49:28+08:00");
		System.out.println(":::" + d1.getTime());
		
		SimpleDateFormat fs1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		Date d2 = fs1.parse("2016-03-02T13:49:29+08:00");
		System.out.println(":::111=" + d2.toLocaleString());
		
		
		System.out.println(formatNetDate2LocalDate("2016-03-02T13:49:29+08:00"));
		
		
	if ("2016-03-02T13:49:28+08:00".contains("-") && "2016-03-02T13:49:28+08:00".contains("T") && "2016-03-02T13:49:28+08:00".contains(":") && "2016-03-02T13:49:28+08:00".contains("+")) {
		System.out.println("true");
	}else {
		System.out.println("false");
	}			
	}
	}
