/*
 * Turns time strings of whole seconds into dates, months and relative ages for display, all using
 * the China locale.
 */
package com.talnenix.kangy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 时间均为字符串形式的 Unix 秒数 */
public class DateUtil {

	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 2015-03-08 */
	public static String getFormatDate(String time) {
		// Seconds are multiplied by 1000 to build the Date. A non-numeric string throws
		// NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
	}

	/** getFormatDate 的结果取月份，如 "2015-03-08" 为 "3月" */
	public static String getFormatMonth(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			return new SimpleDateFormat("M月", Locale.CHINA).format(d);
		} catch (ParseException e) {
			// Text that does not parse as yyyy-MM-dd gives an empty string.
			return "";
		}
	}

	/** 刚刚、N分钟前、N小时前、N天前，更早的显示日期 */
	public static String getVagueTime(String time, String now) {
		// Example: time 1000 and now 8200 give diff 7200, which is under 86400, so the result is 2
		// with the hours suffix. A negative diff falls into the first case.
		long diff = Long.parseLong(now) - Long.parseLong(time);
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400 * 30) {
			return diff / 86400 + "天前";
		}
		return getFormatDate(time);
	}
}
