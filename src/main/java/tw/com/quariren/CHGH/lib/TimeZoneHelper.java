/*
 * Keeps an optional per-thread time zone that DateHelper reads through getCurrent, which falls
 * back to the JVM default when none is set. Because the holder is inheritable, threads started
 * afterwards begin with their parent's zone. It also builds GMT-offset zones from a count of
 * minutes.
 */
package tw.com.quariren.CHGH.lib;

import java.util.TimeZone;

public class TimeZoneHelper {

	private static final InheritableThreadLocal<TimeZone> _thdTZone = new InheritableThreadLocal<TimeZone>();

	public static final TimeZone getCurrent() {
		TimeZone tz = _thdTZone.get();
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		return tz;
	}

	/**
	 * Set thread local timezone
	 *
	 * @param timezone
	 * @return old timezone
	 */
	public static final TimeZone setThreadLocal(TimeZone timezone) {
		// The old value is returned so a caller can restore it afterwards. Passing null clears the
		// thread's zone, so getCurrent falls back to the default.
		TimeZone old = _thdTZone.get();
		_thdTZone.set(timezone);
		return old;
	}

	public static final TimeZone getThreadLocal() {
		return _thdTZone.get();
	}

	/**
	 * Returns a GMT timezone object with the given offset
	 *
	 * @param ofsmins
	 *            offsets in minutes
	 */
	public static final TimeZone getTimeZone(int ofsmins) {
		// Examples: 330 gives "GMT+05:30", -480 gives "GMT-8" and 0 gives "GMT+0". Whole hours are
		// written unpadded, and zero-padding is applied only when minutes are present.
		StringBuffer sb = new StringBuffer(8).append("GMT");
		if (ofsmins >= 0) {
			sb.append('+');
		} else {
			sb.append('-');
			ofsmins = -ofsmins;
		}
		int hr = ofsmins / 60;
		int min = ofsmins % 60;
		if (min == 0) {
			sb.append(hr);
		} else {
			if (hr < 10) {
				sb.append('0');
			}
			sb.append(hr).append(':');
			if (min < 10) {
				sb.append('0');
			}
			sb.append(min);
		}
		return TimeZone.getTimeZone(sb.toString());
	}
}
