/*
 * Static helpers that add to, set and read single calendar fields, and that parse or format dates
 * with a pattern and an optional time zone. Each Date overload copies the instant into a fresh
 * Calendar, delegates to the Calendar overload and converts back, so the Date passed in is left
 * unchanged. The Calendar overloads modify and return the caller's own Calendar. Parsing and
 * formatting build a new SimpleDateFormat on each call, so no formatter instance is shared.
 */
package de.lanritro.xsl;

public class TimeHelper {
	public TimeHelper(){

	}

	public static java.util.Date now() {
		return new java.util.Date();
	}

	public static java.util.Calendar addYear(final java.util.Calendar cal,
			final int amount) {
		// Field 1 is Calendar.YEAR; add adjusts smaller fields when needed, so a leap day plus one
		// year becomes the 28th of February.
		cal.add(1, amount);
		return cal;
	}

	public static java.util.Date addYear(final java.util.Date date,
			final int amount) {
		// Calendar.getInstance uses the default time zone and locale, so field values follow local
		// time.
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return addYear(cal, amount).getTime();
	}

	public static java.util.Calendar addMonth(final java.util.Calendar cal,
			final int amount) {
		// Field 2 is Calendar.MONTH; the day is clamped to the new month's length, so the 31st
		// plus one month can land on the 30th.
		cal.add(2, amount);
		return cal;
	}

	public static java.util.Date addMonth(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return addMonth(cal, amount).getTime();
	}

	public static java.util.Calendar addDay(final java.util.Calendar cal,
			final int amount) {
		// Field 5 is DAY_OF_MONTH; adding carries across month and year boundaries, e.g. the 31st
		// of December plus one day is the 1st of January.
		cal.add(5, amount);
		return cal;
	}

	public static java.util.Date addDay(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return addDay(cal, amount).getTime();
	}

	public static java.util.Calendar addHour(final java.util.Calendar cal,
			final int amount) {
		// Field 11 is HOUR_OF_DAY, so hours follow the 24-hour clock: 23:00 plus 2 gives 01:00 on
		// the next day.
		cal.add(11, amount);
		return cal;
	}

	public static java.util.Date addHour(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return addHour(cal, amount).getTime();
	}

	public static java.util.Calendar addMinute(final java.util.Calendar cal,
			final int amount) {
		// Field 12 is MINUTE; 50 minutes plus 15 carries into the next hour.
		cal.add(12, amount);
		return cal;
	}

	public static java.util.Date addMinute(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return addMinute(cal, amount).getTime();
	}

	public static java.util.Calendar addSecond(final java.util.Calendar cal,
			final int amount) {
		// Field 13 is SECOND; negative amounts move backwards in time.
		cal.add(13, amount);
		return cal;
	}

	public static java.util.Date addSecond(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return addSecond(cal, amount).getTime();
	}

	public static java.util.Calendar setYear(final java.util.Calendar cal,
			final int amount) {
		// set only records the field, and the Calendar recomputes on the next get or getTime;
		// under the default lenient mode, out-of-range values roll over.
		cal.set(1, amount);
		return cal;
	}

	public static java.util.Date setYear(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return setYear(cal, amount).getTime();
	}

	public static java.util.Calendar setMonth(final java.util.Calendar cal,
			final int amount) {
		// The month is zero-based, so 0 is January and 11 is December; with a lenient Calendar, 12
		// becomes January of the following year.
		cal.set(2, amount);
		return cal;
	}

	public static java.util.Date setMonth(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return setMonth(cal, amount).getTime();
	}

	public static java.util.Calendar setDay(final java.util.Calendar cal,
			final int amount) {
		// The day of month starts at 1; a value of 0 moves to the last day of the previous month
		// under lenient rules.
		cal.set(5, amount);
		return cal;
	}

	public static java.util.Date setDay(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return setDay(cal, amount).getTime();
	}

	public static java.util.Calendar setHour(final java.util.Calendar cal,
			final int amount) {
		// Takes a 24-hour value from 0 to 23; 24 rolls into the next day.
		cal.set(11, amount);
		return cal;
	}

	public static java.util.Date setHour(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return setHour(cal, amount).getTime();
	}

	public static java.util.Calendar setMinute(final java.util.Calendar cal,
			final int amount) {
		cal.set(12, amount);
		return cal;
	}

	public static java.util.Date setMinute(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return setMinute(cal, amount).getTime();
	}

	public static java.util.Calendar setSecond(final java.util.Calendar cal,
			final int amount) {
		cal.set(13, amount);
		return cal;
	}

	public static java.util.Date setSecond(final java.util.Date date,
			final int amount) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return setSecond(cal, amount).getTime();
	}

	public static int getYear(final java.util.Calendar cal) {
		return cal.get(1);
	}

	public static int getYear(final java.util.Date date) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return getYear(cal);
	}

	public static int getMonth(final java.util.Calendar cal) {
		// Returns the zero-based month, so March gives 2.
		return cal.get(2);
	}

	public static int getMonth(final java.util.Date date) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return getMonth(cal);
	}

	public static int getDay(final java.util.Calendar cal) {
		return cal.get(5);
	}

	public static int getDay(final java.util.Date date) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return getDay(cal);
	}

	public static int getHour(final java.util.Calendar cal) {
		// Returns HOUR_OF_DAY, from 0 to 23, not the 12-hour value.
		return cal.get(11);
	}

	public static int getHour(final java.util.Date date) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return getHour(cal);
	}

	public static int getMinute(final java.util.Calendar cal) {
		return cal.get(12);
	}

	public static int getMinute(final java.util.Date date) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return getMinute(cal);
	}

	public static int getSecond(final java.util.Calendar cal) {
		return cal.get(13);
	}

	public static int getSecond(final java.util.Date date) {
		final java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return getSecond(cal);
	}

	public static java.util.Date parse(final String format, final String value)
			throws java.text.ParseException {
		// Parses in the default time zone; SimpleDateFormat is lenient by default, so day 32 rolls
		// into the next month rather than failing.
		return createFormat(format).parse(value);
	}

	public static java.util.Date parse(final String format,
			final String timezone, final String value)
			throws java.text.ParseException {
		return createFormat(format, timezone).parse(value);
	}

	public static String format(final String format, final java.util.Date date)
			throws java.text.ParseException {
		return createFormat(format).format(date);
	}

	public static String format(final String format, final java.util.Calendar cal)
			throws java.text.ParseException {
		// Only the Calendar's instant is formatted, so its own time zone is ignored and the
		// default zone is used.
		return createFormat(format).format(cal.getTime());
	}

	public static String format(final String format, final String timezone,
			final java.util.Date date) throws java.text.ParseException {
		return createFormat(format, timezone).format(date);
	}

	public static String format(final String format, final String timezone,
			final java.util.Calendar cal) throws java.text.ParseException {
		// Formats the Calendar's instant in the named zone, not in the Calendar's own zone.
		return createFormat(format, timezone).format(cal.getTime());
	}

	public static java.text.SimpleDateFormat createFormat(final String format) {
		// The pattern follows SimpleDateFormat syntax; an invalid pattern throws
		// IllegalArgumentException.
		return new java.text.SimpleDateFormat(format);
	}

	public static java.text.SimpleDateFormat createFormat(final String format,
			final String timezone) {
		final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				format);
		// TimeZone.getTimeZone returns GMT for an unknown ID instead of failing, so a misspelled
		// zone formats and parses in GMT.
		sdf.setTimeZone(java.util.TimeZone.getTimeZone(timezone));
		return sdf;
	}
}
