/*
 * Date helpers: shifting a date by whole days and deciding whether a stored login time is too old.
 */
package com.dordero.shunguang.base.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.add(Calendar.DAY_OF_YEAR, day);
		return now.getTime();
	}

	public static boolean isLoginExpired(String time) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = dateFormat.parse(time);
			Date date = new Date();
			Long todayTime = date.getTime();
			Long loginTime = date1.getTime();
			// Whole days since login, rounded toward zero; e.g. 13 days 23 hours gives 13, not
			// expired, while 14 full days gives 14 and counts as expired.
			Long interval = (todayTime - loginTime) / (1000 * 3600 * 24);
			if (interval > 13)
				return true;
			return false;
		} catch (ParseException e) {
			// A time that cannot be parsed counts as not expired.
			return false;
		}
	}

	public static void main(String[] args) {
		System.out.println(isLoginExpired(new Date().toLocaleString()));
	}
}
