package com.dordero.base.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 * 
 *
 */
public class DateUtils {
	
	public static Date getDateAfter(Date date, int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, day);
		return c.getTime();
	}
	
	/**
	 * day > 13 holds once lastLoginTime is 14 whole days or more before now; a login one hour ago
	 * gives 0. An unparseable time returns false.
	 */
	public static boolean isLoginExpired(String lastLoginTime) {
		try {
			
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
			//上次登录的时间
			Date lastTime = sdf.parse(lastLoginTime);
			//现在的时间
			Date now = new Date();
			long less  = now.getTime() - lastTime.getTime();
			long day = less / (24 * 60 * 60 * 1000L);
			if(day > 13) {
				//登录过期
				return true;
			}
		} catch (ParseException e) {
		}
		//没过期
		return false;
	}

	public static void main(String[] args) {
		
		System.out.println(isLoginExpired(new Date().toLocaleString()));
		
	}

}
