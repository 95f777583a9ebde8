/*
 * Parses server date strings of the form /Date(millis±hhmm)/, as well as RFC 822 and ISO 8601
 * dates, and renders how long ago a date was as localized text. initialize must run before the
 * relative-date methods, because it loads the unit words and templates, reads the compact-date
 * flag and sets UTC on the date-only formatter. Both relative methods split the elapsed time with
 * parseMilliseconds and show the largest non-zero unit, falling back to the now string.
 */
package com.torberel.news360app.tools;

import android.content.Context;

import com.torberel.news360app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTools {

	/**
	 * The arithmetic is done in int before widening to long, and 86400000 fits in an int.
	 */
	public static final long ONE_DAY_MILLIS = 60 * 60 * 24 * 1000;
	public static final long ONE_HOUR_MILLIS = 60 * 60 * 1000;
	public static final long ONE_MINUTE_MILLIS = 60 * 1000;

	/**
	 * These indexes are positions in the array returned by parseMilliseconds.
	 */
	public static final int YEAR_INDEX = 0;
	public static final int MONTH_INDEX = 1;
	public static final int WEEK_INDEX = 2;
	public static final int DAY_INDEX = 3;
	public static final int HOUR_INDEX = 4;
	public static final int MINUTE_INDEX = 5;

	private static final String DATE_START = "/Date(";
	private static final String DATE_END = ")";
	
	private static final String ISO_8601_DATE = "yyyy-MM-dd";
	private static final String ISO_8601_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * The date-only formatter gets the UTC time zone only in initialize. Until then it uses the
     * default time zone.
     */
    private static final SimpleDateFormat utcISO8601DateFormat = new SimpleDateFormat(ISO_8601_DATE, Locale.US);
    private static final SimpleDateFormat iso8601DateTimeFormat = new SimpleDateFormat(ISO_8601_DATE_TIME, Locale.US);

	private static String now;
	private static String past_template;
	private static String future_template;
	private static String year;
	private static String years;
	private static String month;
	private static String months;
	private static String week;
	private static String weeks;
	private static String day;
	private static String days;
	private static String hour;
	private static String hours;
	private static String min;
	private static String mins;

	// Short text
	private static String week_short;
	private static String day_short;
	private static String hour_short;
	private static String min_short;

	/**
	 * When true, past dates are shown without past_template, while future dates still use
	 * future_template.
	 */
	private static boolean isCompactDate;

	private DateTools() {
    }

	public static void initialize(Context context) {
		now = context.getString(R.string.date_now);
		past_template = context.getString(R.string.date_past_template);
		future_template = context.getString(R.string.date_future_template);
		year = context.getString(R.string.date_year);
		years = context.getString(R.string.date_years);
		month = context.getString(R.string.date_month);
		months = context.getString(R.string.date_months);
		week = context.getString(R.string.date_week);
		weeks = context.getString(R.string.date_weeks);
		day = context.getString(R.string.date_day);
		days = context.getString(R.string.date_days);
		hour = context.getString(R.string.date_hour);
		hours = context.getString(R.string.date_hours);
		min = context.getString(R.string.date_min);
		mins = context.getString(R.string.date_mins);

		week_short = context.getString(R.string.date_week_short);
		day_short = context.getString(R.string.date_day_short);
		hour_short = context.getString(R.string.date_hour_short);
		min_short = context.getString(R.string.date_min_short);

		isCompactDate = context.getResources().getBoolean(R.bool.headline_short_relative_date);

        utcISO8601DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static Date createDateFromJSONDate(String sourceDate) {
		long gmt = createIntervalFromJSONDate(sourceDate);
		return new Date(gmt);
	}

	/**
	 * The part before the sign is milliseconds, and a four-character suffix is read as hhmm, added
	 * for + and subtracted for -. For example, "/Date(1000+0130)/" gives 1000 + 3600000 + 1800000
	 * = 5401000. Missing markers or an unparseable number leave the result at 0.
	 */
	public static long createIntervalFromJSONDate(String sourceDate) {
		long gmt = 0;
		int start = sourceDate.indexOf(DATE_START);
		int end = sourceDate.indexOf(DATE_END, start);
		int operation = 0;

		if (start > -1 && end > -1) {
			String gmtTimezone = sourceDate.substring(
					start + DATE_START.length(), end).trim();

			String[] splittedDate = null;

			if (gmtTimezone.contains("+")) {
				splittedDate = gmtTimezone.split("\\+");
				operation = +1;
			} else if (gmtTimezone.contains("-")) {
				splittedDate = gmtTimezone.split("\\-");
				operation = -1;
			} else {
				splittedDate = new String[] { gmtTimezone };
			}

			if (splittedDate.length != 0) {
				try {
					gmt = Long.parseLong(splittedDate[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (splittedDate.length > 1) {
					String tmp = splittedDate[1];

					if (tmp != null) {
						tmp = tmp.trim();

						// Only a suffix of exactly four characters is applied. Any other length
						// returns the raw milliseconds.
						if (splittedDate[1].length() == 4) {
							try {
								long timeZoneOffsetMillis = 1000 * 60
										* Long.parseLong(tmp.substring(0, 2))
										* 60 + 60 * 1000
										* Long.parseLong(tmp.substring(2));

								if (operation == +1) {
									gmt += timeZoneOffsetMillis;
								} else {
									gmt -= timeZoneOffsetMillis;
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return gmt;
	}

	/**
	 * Units are checked from years down to minutes, so only the largest non-zero one is shown. For
	 * example, 40 days ago gives month 1 and prints 1 month, wrapped in past_template unless
	 * compact. Anything under a minute either way stays as now.
	 */
	public static String createRelativeDate(Date sourceDate) {
		if(sourceDate==null){
			return "";
		}
		String result = now;

		Date currentDate = new Date();

		long diff = currentDate.getTime() - sourceDate.getTime();

		int[] parsedDate = parseMilliseconds(diff);
		if (parsedDate[YEAR_INDEX] != 0) {
			result = getDateString(parsedDate[YEAR_INDEX], year, years);
		} else if (parsedDate[MONTH_INDEX] != 0) {
			result = getDateString(parsedDate[MONTH_INDEX], month, months);
		} else if (parsedDate[WEEK_INDEX] != 0) {
			result = getDateString(parsedDate[WEEK_INDEX], week, weeks);
		} else if (parsedDate[DAY_INDEX] != 0) {
			result = getDateString(parsedDate[DAY_INDEX], day, days);
		} else if (parsedDate[HOUR_INDEX] != 0) {
			result = getDateString(parsedDate[HOUR_INDEX], hour, hours);
		} else if (parsedDate[MINUTE_INDEX] != 0) {
			result = getDateString(parsedDate[MINUTE_INDEX], min, mins);
		}
		
		return result;
	}

	public static String createRelativeDateShort(Date sourceDate) {
		if(sourceDate==null){
			return "";
		}
		String result = now;

		Date currentDate = new Date();

		long diff = currentDate.getTime() - sourceDate.getTime();

		int[] parsedDate = parseMilliseconds(diff);

		// Years are folded into weeks at 52 per year, and months are ignored. For example, 375
		// days gives year 1 and week 1, so 53 weeks.
		int weeks = parsedDate[WEEK_INDEX] + parsedDate[YEAR_INDEX] * 52;

		if (weeks != 0) {
			result = getShortDateString(weeks, week_short);
		} else if (parsedDate[DAY_INDEX] != 0) {
			result = getShortDateString(parsedDate[DAY_INDEX], day_short);
		} else if (parsedDate[HOUR_INDEX] != 0) {
			result = getShortDateString(parsedDate[HOUR_INDEX], hour_short);
		} else if (parsedDate[MINUTE_INDEX] != 0) {
			result = getShortDateString(parsedDate[MINUTE_INDEX], min_short);
		}
		return result;
	}

	/**
	 * 
	 * @param ms
	 *            - milliseconds
	 * @return integer array contains year, mn, w, d, h, m
	 */
	private static int[] parseMilliseconds(long ms) {
		// Divides the whole days into fields. For example, 40 days and 3 hours gives year 0, month
		// 1, week 5, day 10 and hour 3. Week is taken from the full remaining days, independent of
		// month. Negative ms gives negative fields because Java division truncates.
		int[] result = new int[6];

		int totalSeconds = (int) (ms / 1000);

		int temp = totalSeconds / (60 * 60 * 24);
		result[YEAR_INDEX] = temp / 365;
		int day = temp % 365;
		result[MONTH_INDEX] = day / 30;
		result[WEEK_INDEX] = day / 7;
		result[DAY_INDEX] = day % 30;
		temp = totalSeconds % (60 * 60 * 24);
		result[HOUR_INDEX] = temp / (60 * 60);
		temp = totalSeconds % (60 * 60);
		result[MINUTE_INDEX] = temp / 60;
		
		return result;
	}

	/**
	 * A positive value means a past date. The absolute value chooses the singular word for 1 and
	 * the plural otherwise. For example, -3 with hours gives future_template applied to "3 " plus
	 * the plural hour word.
	 */
	private static String getDateString(int value, String dateItem, String dateItems) {
		boolean isActual = value > 0;
		String actualValue = Math.abs(value) + " ";

		if (Math.abs(value) == 1) {
			actualValue += dateItem;
		} else {
			actualValue += dateItems;
		}

		if (isActual) {
		    if(!isCompactDate) {
			    actualValue = String.format(Locale.US, past_template, actualValue);
            }
		} else {
			actualValue = String.format(Locale.US, future_template, actualValue);
		}

		return actualValue;
	}
	
	/**
	 * The unit suffix is appended with no space. A negative value is negated and passed through
	 * future_template.
	 */
	private static String getShortDateString(int value, String shortDateItem){
		if(value>0){
			return value+shortDateItem;
		}
		return String.format(Locale.US, future_template, -value+shortDateItem);
	}

	/**
	 * Produces the form that createIntervalFromJSONDate reads with no offset, so 1000 gives
	 * /Date(1000)/.
	 */
	public static String getJsonUtcDate(long millis) {
		return DATE_START + millis + DATE_END+"/";
	}

	/**
	 * Builds a new formatter on each call. Unparseable or null input returns null.
	 */
	public static Date parseRFC822Date(String incomingDate) {
		Date result = null;

		SimpleDateFormat dFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);

		try {
			result = dFormat.parse(incomingDate);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	/**
	 * The Z in the pattern expects a numeric offset such as +0000. A failed parse returns null.
	 */
	public static Date parseISO8601DateTimeFormat(String incomingDate){
		Date result = null;
		try{
			result = iso8601DateTimeFormat.parse(incomingDate);
		}
		catch(Exception e){
			result = null;
		}
		return result;
	}

    /**
     * Formats only the date part, computed in UTC once initialize has run.
     */
    public static String applyUtcISO8601DateFormat(Date date) {
        return utcISO8601DateFormat.format(date);
    }
}
