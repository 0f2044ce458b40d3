/*
 * Converts between date strings, times of day and timestamps. Date strings use the yyyy-MM-dd form
 * and clock times the HH:mm form, while getCurrentTime produces the yyyy-MM-dd HH:mm form that
 * isNotAfterNow parses back with the same pattern. Most methods build a fresh SimpleDateFormat per
 * call; formatDay and getDateInfo use the shared static formatters instead. On parse failure the
 * date methods return an empty string or false instead of throwing, but the clock-time helpers
 * split on ':' and parse the pieces directly, so malformed input throws there.
 */
package com.norrorix.work.jiumanstore.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateUtil {

	/**
	 * Shared formatters that use the default locale and time zone; dayFormat backs formatDay and
	 * chineseDayFormat backs getDateInfo.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat chineseDayFormat = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Builds local time to the minute; Time.month is zero-based, hence the +1, and the year passes
	 * through twoDigits unchanged because it is always 10 or more.
	 */
	public static String getCurrentTime() {
		Time time = new Time();
		time.setToNow();
		return DateUtil.twoDigits(time.year) + "-" + DateUtil.twoDigits(time.month + 1) + "-" + DateUtil.twoDigits(time.monthDay) + " " + DateUtil.twoDigits(time.hour) + ":" + DateUtil.twoDigits(time.minute);
	}

	/**
	 * Left-pads with a single zero below 10, so 7 becomes "07" while 12 stays "12".
	 */
	public static String twoDigits(int value) {
		return value < 10 ? "0" + value : value + "";
	}

	/**
	 * Parses a yyyy-MM-dd date, shifts it by whole 86,400-second days, going back for negative
	 * days, and formats it again; unparseable input yields the empty string.
	 */
	public static String addDays(String dateStr, int days) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date olddate;
		String newdate = "";
		try {
			olddate = sdf.parse(dateStr);
			// Works in seconds and converts back to milliseconds; with days = 2 the instant moves
			// by 172,800 seconds.
			olddate.setTime((olddate.getTime() / 1000 + 60 * 60 * 24 * days) * 1000);
			newdate = sdf.format(olddate);
		} catch (Exception e) {

		}
		return newdate;
	}

	/**
	 * Adds minutes to an HH:mm time and wraps past midnight: "23:30" plus 45 gives 1,455 minutes,
	 * hour 24 becomes 0 and minute is 15, so "00:15".
	 */
	public static String addMinutesToTime(String time, int min) {
		String minStr = "";
		String timeStr = "";
		String[] timeStrs = time.split(":");
		int totalMinutes = Integer.valueOf(timeStrs[0]) * 60 + Integer.valueOf(timeStrs[1]) + min;
		int hour = (totalMinutes / 60) > 23 ? (totalMinutes / 60) - 24 : (totalMinutes / 60);
		int minutes = totalMinutes % 60;
		timeStr = hour > 9 ? hour + "" : "0" + hour;
		minStr = minutes > 9 ? minutes + "" : "0" + minutes;
		timeStr += ":" + minStr;
		return timeStr;
	}

	/**
	 * Returns end minus start in minutes, negative if end is earlier; "09:00" to "10:30" gives 90,
	 * and a null or empty argument gives 0.
	 */
	public static int diffMinutes(String startTime, String endTime) {
		int minutes = 0;
		if (startTime != null && !startTime.isEmpty() && endTime != null && !endTime.isEmpty()) {
			String[] startStrs = startTime.split(":");
			String[] endStrs = endTime.split(":");
			minutes = Integer.valueOf(endStrs[0]) * 60 + Integer.valueOf(endStrs[1]) - Integer.valueOf(startStrs[0]) * 60 - Integer.valueOf(startStrs[1]);
		}
		return minutes;
	}

	/**
	 * Text form of the difference that never goes negative: a start hour above the end hour or a
	 * non-positive difference gives "0", so "10:15" to "10:40" gives "25" and the reverse gives
	 * "0".
	 */
	public static String diffMinutesText(String startTime, String endTime) {
		String minStr = "";
		String[] startStrs = startTime.split(":");
		String[] endStrs = endTime.split(":");
		if (Integer.parseInt(startStrs[0]) > Integer.parseInt(endStrs[0])) {
			minStr = "0";
		} else {
			int totalMinutesStart = Integer.parseInt(startStrs[0]) * 60 + Integer.parseInt(startStrs[1]);
			int totalMinutesEnd = Integer.parseInt(endStrs[0]) * 60 + Integer.parseInt(endStrs[1]);
			int minutes = totalMinutesEnd - totalMinutesStart;
			if (minutes > 0) {
				minStr = minutes + "";
			} else {
				minStr = "0";
			}
		}
		return minStr;
	}

	public static String daysBetween(String start, String end) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date endDate, startDate;
		String betweenDays = "";
		try {
			endDate = sdf.parse(end);
			startDate = sdf.parse(start);
			// Integer division truncates toward zero, so a DST-shortened day can count one less; a
			// negative result means end is earlier. A parse failure returns "".
			long between_days = (endDate.getTime() - startDate.getTime()) / (1000 * 3600 * 24);
			betweenDays += between_days;
		} catch (Exception e) {
			return betweenDays;
		}
		return betweenDays;
	}

	/**
	 * Returns true when the given yyyy-MM-dd HH:mm time is at or after the current minute, because
	 * the check is current minus given <= 0; a parse failure logs the trace and returns false.
	 */
	public static boolean isNotAfterNow(String time) {
		boolean isNot = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date = formatter.parse(time); // 待处理的时间
			long selectedTime = date.getTime(); // 当前选择的时间
			date = formatter.parse(getCurrentTime());
			long currentTime = date.getTime(); // 手机的当前时间
			long diff;
			diff = currentTime - selectedTime;
			if (diff <= 0) {
				// 当前时间<=选择的时间
				isNot = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isNot;

	}

	/**
	 * Leniency is off, so out-of-range fields such as month 13 fail; parse(String) reads from the
	 * start and does not require the whole string to match the pattern.
	 */
	public static boolean isValidDate(String str, String formatter) {

		boolean convertSuccess = true;
		SimpleDateFormat format = new SimpleDateFormat(formatter, Locale.CHINA);
		try {
			format.setLenient(false);
			format.parse(str);
		} catch (Exception e) {
			convertSuccess = false;
		}
		return convertSuccess;
	}

	/**
	 * 年月日
	 */
	public static String formatDay(long datetime) {
		return dayFormat.format(new Date(datetime));
	}

	/**
	 * 根据时间戳返回中文的年月日和星期
	 * 
	 * @param time 时间戳
	 * @return 年月日和星期
	 */
	public static HashMap<String, String> getDateInfo(long time) {
		// The map always carries exactly two keys, "date" from chineseDayFormat and "week" from
		// getWeekday.
		HashMap<String, String> map = new HashMap<String, String>();
		Date date = new Date(time);
		String dataStr = chineseDayFormat.format(date);
		String week = getWeekday(date);
		map.put("date", dataStr);
		map.put("week", week);
		return map;
	}

	/**
	 * 获取星期
	 */
	public static String getWeekday(Date date) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives indexes 0 to 6
		// with Sunday's label first.
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDays[weekday];
	}
}
