package com.belredex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateCompareFormatUtils {

	/**
	 * 时间字符串比较，startTime 是否大于endTime
	 * 
	 * @return
	 * @param startTime
	 *            开始时间（时间戳）
	 * @param endTime
	 *            结束时间（时间戳）
	 */
	public static boolean compateTime(long startTime, long endTime) {
		Long start = new Long(startTime);
		Long end = new Long(endTime);
		if (start > end) {
			return true;
		}
		return false;

	}

	/**
	 * 时间字符串比较，time 是否大于 当前时间
	 * 
	 * @return
	 * @param currentTime
	 *            时间（秒级时间戳）
	 */
	public static boolean compateTime(long currentTime) {
		Date date = new Date();
		long time = date.getTime() / 1000;
		Long temp = new Long(currentTime);
		Long tepmTime = new Long(time);
		if (temp > tepmTime) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @describe 通过时间戳返回格式化的 "yyyy-MM-dd HH:mm"
	 * 
	 * @param time
	 * @return
	 * 
	 */
	public static String getStrTime(String time) {
		String strTimes = null;
		 SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 long times = Long.valueOf(time);
		 strTimes = sdr.format(new Date(times * 1000));
		return strTimes;
	}

}
