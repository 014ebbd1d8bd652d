/*
 * Small helpers for date display and parsing, relative times and phone-number checks.
 */
package com.talvetro.gc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DGCUtils {

	public static String dateFormat(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 格式不符时返回 null
	 */
	public static Date str2Date(String text, String format) {
		try {
			return new SimpleDateFormat(format).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 距今多久，如“5分钟前”
	 */
	public static String getHowLongStr(Date date) {
		// Uses whole minutes rounded down; example: 150 minutes ago gives 150 / 60 = 2 hours, and
		// 3000 minutes gives 2 days.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return minutes / (24 * 60) + "天前";
	}

	/**
	 * 11 位、以 1 开头的手机号码
	 */
	public static boolean checkCellphone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
