/*
 * Static date helpers built on java.util.Calendar and SimpleDateFormat. They truncate times to a
 * precision, find the bounds of a day, month or year, read calendar fields, compute field-wise
 * differences, merge a date with a time, and parse or format strings. Methods that take a TimeZone
 * fall back to TimeZoneHelper.getCurrent() when it is null, so a per-thread zone set there changes
 * their results. The getX(date, locale) readers use a locale-based Calendar in the default zone
 * instead. Pattern formatting and parsing go through getDateFormat's per-pattern cache, and the
 * parse methods return the input unchanged on failure.
 */
package tw.com.quariren.CHGH.lib;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.joda.time.Interval;
import org.joda.time.Period;

/**
 * 日期通用帮助类
 *
 */
public class DateHelper {

	/**
	 * Index 0 is empty so Calendar.DAY_OF_WEEK values (1 = Sunday through 7 = Saturday) index the
	 * array directly.
	 */
	public static final String[] SIMPLE_WEEK_DAYS = { "", "日", "一", "二", "三", "四", "五", "六" };

	public static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd");

	public static final SimpleDateFormat DATETIME_FORMATER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Mutates the passed Date in place and returns that same instance.
	 */
	public static final Date round(Date dt, int prec) {
		dt.setTime(round(dt.getTime(), prec));
		return dt;
	}

	/**
	 * Truncates to a multiple of prec, e.g. round(1234, 1000) = 1000. Java's % keeps the sign, so
	 * -1234 gives -1000 (toward zero), and a prec of 0 throws ArithmeticException.
	 */
	public static final long round(long l, int prec) {
		long r = l % prec;
		return l - r;
	}

	public static final boolean isRounded(Date dt, int prec) {
		return dt.getTime() % prec == 0L;
	}

	/**
	 * For example, a prec of 60000 drops the seconds and milliseconds of the epoch value.
	 */
	public static final Date now(int prec) {
		return new Date(round(System.currentTimeMillis(), prec));
	}

	public static final Date now() {
		return new Date();
	}

	public static final Date today() {
		return beginOfDate(new Date(), null);
	}

	/**
	 * Subtracts a fixed 24 hours rather than a calendar day, so across a daylight-saving change
	 * the clock time of the result shifts.
	 */
	public static final Date previousDate(Date date) {
		long time = date.getTime();
		time -= 86400000L;
		return new Date(time);
	}

	public static final Date beginOfMonth() {
		return beginOfMonth(new Date(), null);
	}

	public static final Date beginOfMonth(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		// clear() resets every field, including the time of day, so the result is midnight on the
		// first of the month in the chosen zone.
		cal.clear();
		cal.set(y, m, 1);
		return cal.getTime();
	}

	public static final Date endOfMonth() {
		return endOfMonth(new Date(), null);
	}

	public static final Date endOfMonth(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		// This is the length of the given month in that zone, e.g. 29 for a leap-year February.
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.clear();
		cal.set(y, m, days + 1); // 下月1号减1毫秒，即本月最后一天的23:59:59.999
		cal.setTimeInMillis(cal.getTimeInMillis() - 1);
		return cal.getTime();
	}

	public static final boolean isEndOfMonth(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int d = cal.get(Calendar.DAY_OF_MONTH);
		// Only the day number is compared, so any time on the last day counts.
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return d == lastDay;
	}

	public static final boolean isBeginOfMonth(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int d = cal.get(Calendar.DAY_OF_MONTH);
		return d == 1;
	}

	public static final Date beginOfDate(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		// Clearing before set drops the hours, minutes, seconds and milliseconds, leaving midnight
		// of that day.
		cal.clear();
		cal.set(y, m, d);
		return cal.getTime();
	}

	public static final Date endOfDate(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		cal.clear();
		// day + 1 may exceed the month length; lenient Calendar rolls day 32 of January into the
		// first of February, and subtracting 1 ms then gives 23:59:59.999 of the original day.
		cal.set(y, m, day + 1);
		cal.setTimeInMillis(cal.getTimeInMillis() - 1);
		return cal.getTime();
	}

	public static final Date beginOfYear() {
		return beginOfYear(new Date(), null);
	}

	public static final Date beginOfYear(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int y = cal.get(Calendar.YEAR);
		cal.clear();
		cal.set(y, 0, 1);
		return cal.getTime();
	}

	public static final Date endOfYear() {
		return endOfYear(new Date(), null);
	}

	public static final Date endOfYear(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int y = cal.get(Calendar.YEAR);
		cal.clear();
		// Start of the next year minus 1 ms gives the last millisecond of this year.
		cal.set(y + 1, 0, 1);
		cal.setTimeInMillis(cal.getTimeInMillis() - 1);
		return cal.getTime();
	}

	public static final short twoMonthShort() {
		return twoMonthShort(new Date(), null);
	}

	public static final short twoMonthShort(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int m = cal.get(Calendar.MONTH);
		// Maps each zero-based month to the one-based first month of its two-month period:
		// January/February give 1, March/April give 3, and so on up to November/December giving
		// 11.
		m = (m / 2) * 2 + 1;
		return (short) m;
	}


	public static final int yearOfDate(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		return cal.get(Calendar.YEAR);
	}

	/**
	 * 返回 0-11之间。
	 */
	public static final int monthOfDate(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		return cal.get(Calendar.MONTH);
	}

	/**
	 * 返回 1-12之间。
	 */
	public static final int monthOfDatePlus1(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		int m = cal.get(Calendar.MONTH);
		return m + 1;
	}

	/**
	 * 返回 1-31之间。
	 */
	public static final int dayMonthOfDate(Date date, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public static final Date add(Date date, TimeZone tz, int calField, int delta) {
		Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZoneHelper.getCurrent());
		cal.setTimeInMillis(date.getTime());
		// A negative delta moves back. Adding months clamps the day, e.g. the 31st plus one month
		// lands on the last day of a shorter month.
		cal.add(calField, delta);
		return cal.getTime();
	}

	/**
	 *
	 * @param calField
	 *            时间字段：Calendar.HOUR
	 * @return 如果 d0<d1 則返回負數
	 */
	public static final long subtract(Date d0, TimeZone tz, int calField, Date d1) {
		if (tz == null) {
			tz = TimeZoneHelper.getCurrent();
		}
		boolean negative = false;
		// After the swap d0 is the later date. cal0 is built from the earlier date (d1) and cal1
		// from the later one, each result is computed as later minus earlier, and negative
		// restores the caller's order.
		if (d1.after(d0)) {
			negative = true;
			Date dt = d0;
			d0 = d1;
			d1 = dt;
		}
		Calendar cal0 = Calendar.getInstance(tz);
		cal0.setTimeInMillis(d1.getTime());
		Calendar cal1 = Calendar.getInstance(tz);
		cal1.setTimeInMillis(d0.getTime());
		int y0 = cal0.get(Calendar.YEAR), y1 = cal1.get(Calendar.YEAR);
		long l = 0L;
		switch (calField) {
			case Calendar.YEAR:
				// Counts only calendar-year changes, so 31 December to 1 January of the next year
				// gives 1.
				l = negative ? y0 - y1 : y1 - y0;
				break;
			case Calendar.MONTH:
				int m0 = cal0.get(Calendar.MONTH), m1 = cal1.get(Calendar.MONTH);
				// Example: earlier in November (month 10) and later in February (month 1) of the
				// next year gives 12 + 1 - 10 = 3.
				int ms = (y1 - y0) * 12 + m1 - m0;
				l = negative ? -ms : ms;
				break;
			// Every field not listed, including DAY_OF_MONTH, counts calendar days. Because a
			// switch jumps straight to matching labels, the HOUR, MINUTE, SECOND and MILLISECOND
			// cases below are still reached even though default comes first.
			default:
				int dy0 = cal0.get(Calendar.DAY_OF_YEAR), dy1 = cal1.get(Calendar.DAY_OF_YEAR);
				int max = 0;
				if (y0 == y1) {
					max = 0;
				} else {
					max = cal0.getActualMaximum(Calendar.DAY_OF_YEAR);
				}
				// Days left in the earlier year plus the later day-of-year. Example: same year,
				// days 10 and 40, gives 30; day 365 of a 365-day year to day 2 of the next year
				// gives 365 - 365 + 2 = 2.
				int ds = max - dy0 + dy1;
				Calendar c = Calendar.getInstance(tz);
				for (int y = y0 + 1; y < y1; y++) {
					// c starts at the current time and only its year is changed, so
					// getActualMaximum returns 365 or 366 for each whole year in between.
					c.set(Calendar.YEAR, y);
					int yl0 = c.getActualMaximum(Calendar.DAY_OF_YEAR);
					ds += yl0;
				}
				l = negative ? -ds : ds;
				break;
			case Calendar.HOUR:
				long t0 = d1.getTime();
				long t1 = d0.getTime();
				// This floors negative epoch values into the hour that contains them. For -1 ms,
				// -1 - 3599999 = -3600000, which gives hour -1, whereas plain division would give
				// 0. The result counts hour boundaries crossed, so 10:59 to 11:01 gives 1.
				if (t0 < 0) {
					t0 -= (3600000 - 1);
				}
				long h0 = t0 / 3600000;
				if (t1 < 0) {
					t1 -= (3600000 - 1);
				}
				long h1 = t1 / 3600000;
				l = negative ? h0 - h1 : h1 - h0;
				break;
			case Calendar.MINUTE:
				// Same floored bucketing as the hour case, with one-minute buckets; the SECOND
				// case below repeats it with one-second buckets.
				t0 = d1.getTime();
				t1 = d0.getTime();
				if (t0 < 0) {
					t0 -= (60000 - 1);
				}
				long m0L = t0 / 60000;
				if (t1 < 0) {
					t1 -= (60000 - 1);
				}
				long m1L = t1 / 60000;
				l = negative ? m0L - m1L : m1L - m0L;
				break;
			case Calendar.SECOND:
				t0 = d1.getTime();
				t1 = d0.getTime();
				if (t0 < 0) {
					t0 -= (1000 - 1);
				}
				long s0 = t0 / 1000;
				if (t1 < 0) {
					t1 -= (1000 - 1);
				}
				long s1 = t1 / 1000;
				l = negative ? s0 - s1 : s1 - s0;
				break;
			case Calendar.MILLISECOND:
				// A plain millisecond difference, negative when d1 is after d0.
				l = negative ? d1.getTime() - d0.getTime() : d0.getTime() - d1.getTime();
				break;
		}
		return l;
	}

	/**
	 * Merge date and time as an Date object.
	 *
	 * @return a new merged date timestamp
	 */
	public static final Date merge(Date d0, Date d1, TimeZone tz) {
		if (tz == null) {
			tz = TimeZoneHelper.getCurrent();
		}
		// The date fields come from d0 and the time of day from d1, both read in tz. Only d0's
		// copy in dc is changed, and a new Date is returned.
		Calendar dc = Calendar.getInstance(tz);
		dc.setTimeInMillis(d0.getTime());
		Calendar tc = Calendar.getInstance(tz);
		tc.setTimeInMillis(d1.getTime());
		int hour = tc.get(Calendar.HOUR_OF_DAY);
		int min = tc.get(Calendar.MINUTE);
		int sec = tc.get(Calendar.SECOND);
		int msec = tc.get(Calendar.MILLISECOND);
		dc.set(Calendar.HOUR_OF_DAY, hour);
		dc.set(Calendar.MINUTE, min);
		dc.set(Calendar.SECOND, sec);
		dc.set(Calendar.MILLISECOND, msec);
		return dc.getTime();
	}

	public static final long getTimezoneOffset(TimeZone timezone, Date date) {
		// The result is in milliseconds, and DST savings are added only when the given date falls
		// in daylight time for that zone.
		int timeZoneOffset = timezone.getRawOffset();
		if (timezone.inDaylightTime(date)) {
			timeZoneOffset += timezone.getDSTSavings();
		}
		return timeZoneOffset;
	}

	/**
	 * One formatter is cached per pattern string, and every caller gets its own copy of it, since
	 * SimpleDateFormat is not thread-safe.
	 */
	static WeakHashMap<String, SimpleDateFormat> formatDate = new WeakHashMap<String, SimpleDateFormat>();

	/**
	 * synchronized guards the shared map. Its weak keys let an entry disappear once the pattern
	 * string is no longer referenced elsewhere, and then a fresh formatter is built.
	 */
	public static synchronized SimpleDateFormat getDateFormat(String format) {
		SimpleDateFormat sdfDate = formatDate.get(format);
		if (sdfDate == null) {
			sdfDate = new SimpleDateFormat(format);
			formatDate.put(format, sdfDate);
		}
		return (SimpleDateFormat) sdfDate.clone();
	}

	public static String formatDate(java.util.Date date) {
		return formatDate(getDefaultDateFormat(), date);
	}

	public static String formatDate(String format, java.util.Date date) {
		SimpleDateFormat sdfDate = getDateFormat(format);
		return sdfDate.format(date);
	}

	/**
	 * Uses the full "yyyy-MM-dd HH:mm:ss" pattern, so a date-only string fails to parse and is
	 * returned unchanged.
	 */
	public static Object parseDate(Object value) {
		return parseDate(getDefaultDateFormat(), value);
	}

	public static Object parseDate(String format, Object value) {
		Object ret = null;
		try {
			SimpleDateFormat sdfDate = getDateFormat(format);
			// A null value becomes the string "null", which fails to parse and is returned
			// unchanged by the catch.
			ret = sdfDate.parse(String.valueOf(value));
		} catch (Exception e) {
			// Callers get either a Date or the original object, so they must check the type of the
			// result.
			ret = value;
		}
		return ret;
	}

	public static Object parseTime(Object value) {
		return parseTime(getDefaultDateFormat(), value);
	}

	public static Object parseTime(String format, Object value) {
		Object ret = null;
		try {
			SimpleDateFormat sdfDate = getDateFormat(format);
			Date date = sdfDate.parse(String.valueOf(value));
			// java.sql.Time wraps the full millisecond value, so the parsed date part is kept
			// along with the time.
			ret = new Time(date.getTime());
		} catch (Exception e) {
			ret = value;
		}
		return ret;
	}

	public static Object parseTimestamp(Object value) {
		return parseTimestamp(getDefaultDateFormat(), value);
	}

	public static Object parseTimestamp(String format, Object value) {
		Object ret = null;
		try {
			SimpleDateFormat sdfDate = getDateFormat(format);
			Date date = sdfDate.parse(String.valueOf(value));
			ret = new Timestamp(date.getTime());
		} catch (Exception e) {
			ret = value;
		}
		return ret;
	}


	public static int getYear(java.util.Date date) {
		return getYear(date, Locale.getDefault());
	}

	public static int getYear(java.util.Date date, java.util.Locale locale) {
		// Calendar.getInstance(locale) uses the JVM default zone, not TimeZoneHelper, so results
		// can differ from yearOfDate when a per-thread zone is set.
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		return calendar.get(calendar.YEAR);
	}

	public static int getMonth(java.util.Date date) {
		return getMonth(date, Locale.getDefault());
	}

	public static int getMonth(java.util.Date date, java.util.Locale locale) {
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		return calendar.get(calendar.MONTH) + 1;
	}

	public static int getDate(java.util.Date date) {
		return getDate(date, Locale.getDefault());
	}

	public static int getDate(java.util.Date date, java.util.Locale locale) {
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		return calendar.get(calendar.DATE);
	}

	public static int getHour(java.util.Date date) {
		return getHour(date, Locale.getDefault());
	}

	public static int getHour(java.util.Date date, java.util.Locale locale) {
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		return calendar.get(calendar.HOUR_OF_DAY);
	}

	public static int getMinute(java.util.Date date) {
		return getMinute(date, Locale.getDefault());
	}

	public static int getMinute(java.util.Date date, java.util.Locale locale) {
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		return calendar.get(calendar.MINUTE);
	}

	public static int getSecond(java.util.Date date) {
		return getSecond(date, Locale.getDefault());
	}

	public static int getSecond(java.util.Date date, java.util.Locale locale) {
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		return calendar.get(calendar.SECOND);
	}

	public static int getWeek(java.util.Date date) {
		return getWeek(date, Locale.getDefault());
	}

	public static int getWeek(java.util.Date date, java.util.Locale locale) {
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		// Returns the day of the week (1 = Sunday through 7 = Saturday), not a week number; it
		// matches the SIMPLE_WEEK_DAYS indexes.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static boolean isInDateInterval(java.util.Date begin, java.util.Date end, java.util.Date current) {
		// Both ends are inclusive. When begin is after end, no current date satisfies both checks,
		// so the result is false.
		if ((current.compareTo(begin) >= 0) && (current.compareTo(end) <= 0)) {
			return true;
		}
		return false;
	}

	public static String getDefaultDateFormat() {
		return "yyyy-MM-dd HH:mm:ss";
	}


	/**
	 * 得到UTC時間，型態為指定格式的字串
	 */
	public static String getUTCDateTime(String format) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Only this formatter is set to UTC; the other string helpers below format in the JVM
		// default zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * @param sourceTime
	 *            時間字串
	 * @param sourceFormat
	 *            原時間字串格式，yyyy-MM-dd'T'HH:mm:ss
	 *            .SSXXX或yyyy-MM-dd'T'HH:mm:ss.SSZXXX 可參考java.text.SimpleDateFormat
	 * @param destinationFormat
	 *            轉換後的時間字串格式
	 */
	public static String convertDateStringFormat(String sourceTime, String sourceFormat, String destinationFormat)
			throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat);
		// If the source pattern parses an offset, the instant is adjusted and then formatted in
		// the default zone, so the output clock time can differ from the input's.
		java.util.Date sourceDate = sdf.parse(sourceTime);
		sdf = new SimpleDateFormat(destinationFormat);
		return sdf.format(sourceDate);
	}

	public static java.util.Date stringToDate(String time, String format) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.parse(time);
	}

	public static String dateToString(java.util.Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static Period diff(java.util.Date date1, java.util.Date date2) {
		// Joda's Interval throws IllegalArgumentException when date2 is before date1, so callers
		// must pass the earlier date first.
		Interval interval = new Interval(date1.getTime(), date2.getTime());
		return interval.toPeriod();
	}
}
