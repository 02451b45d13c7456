/*
 * Turns a timestamp into display text: either a relative phrase (under a minute, minutes ago,
 * today at, yesterday at, days ago) or a short date with time, all drawn from string resources.
 * The Calendar and millisecond overloads of getTimeAgoString feed into the overload that takes
 * resource IDs, so callers can swap the wording. getDateMetadataString uses a boolean resource to
 * pick between that relative form and getShortDateTime. Day boundaries come from the device's
 * default calendar and time zone.
 */
package com.oracle.content.mobile.android.util;

import android.content.Context;

import com.oracle.content.mobile.R;
import com.oracle.mobile.android.util.FormatUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateUtil {
    public static final long SECOND_IN_MILLIS = 1000;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60L;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60L;
    public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24L;

    /**
     * A null Calendar yields the empty string instead of reaching the millisecond overload.
     */
    public static String getTimeAgoString(Context context, java.util.Calendar date, boolean isShort) {
        if (date == null) {
            return "";
        }

        return getTimeAgoString(context, date.getTimeInMillis(), isShort);
    }

    /**
     * Supplies the app's default wording; each resource ID goes to the matching parameter of the
     * full overload.
     */
    public static String getTimeAgoString(Context context, long dateInMillis, boolean isShort) {
        return getTimeAgoString(context, dateInMillis, isShort,
                R.string.friendly_date_less_than_one_min_ago,
                R.string.friendly_date_x_minutes_ago_short,
                R.string.friendly_date_today_at_x_time,
                R.string.friendly_date_yesterday_at_x_time,
                R.string.friendly_date_x_days_ago,
                R.string.just_a_date,
                R.string.friendly_date_xdays_at_ytime
                );
    }

    /**
     * Each resource gets its own arguments: the minutes one gets the whole minute count, today and
     * yesterday get the short time through String.format, days ago gets the day count, and the
     * last two get the short date, and the short date plus time.
     */
    public static String getTimeAgoString(Context context, long dateInMillis, boolean isShort,
                                          int less_than_one_min_ago_res_id,
                                          int x_minutes_ago_short_res_id,
                                          int today_at_x_time_res_id,
                                          int yesterday_at_x_time_res_id,
                                          int x_days_ago_res_id,
                                          int just_a_date_res_id,
                                          int friendly_date_xdays_at_ytime_res_id) {
        // A zero or negative delta (the timestamp is now or in the future) skips both
        // relative-minute checks and falls through to the calendar windows.
        long delta = System.currentTimeMillis() - dateInMillis;

        if (delta > 0 && delta < MINUTE_IN_MILLIS) {
            return context.getString(less_than_one_min_ago_res_id);
        }

        if (delta > 0 && delta < HOUR_IN_MILLIS) {
            // Integer division truncates the count: a delta of 150000 ms gives 2, and 59 min 59 s
            // still gives 59.
            return context.getString(x_minutes_ago_short_res_id, delta / MINUTE_IN_MILLIS);
        }

        Date d = new Date(dateInMillis);
        DateFormat timeFormat = FormatUtil.getShortTimeFormatter(context);
        String time = timeFormat.format(d);
        long tomorrow;
        long today;
        long yesterday;

        // Zeroing these fields moves the calendar to local midnight at the start of today. Later
        // steps derive tomorrow and yesterday from this same instance, so the order of the adds
        // matters.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.MILLISECOND, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today = cal.getTimeInMillis();

        cal.add(java.util.Calendar.DATE, 1);
        tomorrow = cal.getTimeInMillis();

        // Going back two days from tomorrow's midnight lands on yesterday's midnight.
        cal.add(java.util.Calendar.DATE, -2);
        yesterday = cal.getTimeInMillis();

        if (dateInMillis >= today && dateInMillis < tomorrow) {
            return String.format(context.getString(today_at_x_time_res_id), time);
        } else if (dateInMillis >= yesterday && dateInMillis < today) {
            return String.format(context.getString(yesterday_at_x_time_res_id), time);
        } else {
            // Each pass moves the calendar one more day back and tests the window from that
            // midnight up to the previous lower bound, so i counts calendar days: at i = 2 the
            // window is the day before yesterday. Anything older than 30 days, or at or after
            // tomorrow's midnight, falls out to the absolute date.
            for (int i = 2; i <= 30; i++) {
                cal.add(java.util.Calendar.DATE, -1);
                long dayCutOff = cal.getTimeInMillis();

                if (dateInMillis >= dayCutOff && dateInMillis < yesterday) {
                    return context.getString(x_days_ago_res_id, i);
                }

                // Moving the upper bound down makes each window start where the next older one
                // ends, with no gap or overlap.
                yesterday = dayCutOff;
            }
        }

        String s = FormatUtil.getShortDateFormatter(context).format(d);

        // The short variant leaves out the time of day.
        if (isShort) {
            return context.getString(just_a_date_res_id, s);
        }

        return context.getString(friendly_date_xdays_at_ytime_res_id, s, time);
    }

    /**
     * Returns the empty string for null. Otherwise it fills the date_time resource with the short
     * date first and the short time second.
     */
    public static String getShortDateTime(Context context, java.util.Calendar date) {
        if (date != null) {
            DateFormat timeFormat = FormatUtil.getShortTimeFormatter(context);
            String time = timeFormat.format(date.getTime());

            DateFormat dateFormat = FormatUtil.getShortDateFormatter(context);
            String date_string = dateFormat.format(date.getTime());
            
            return String.format(context.getString(R.string.date_time), date_string, time);
        }
        
        return "";
    }
    
    /**
     * Wraps the millis in a GregorianCalendar in the default time zone before delegating.
     */
    public static String getShortDateTime(Context context, long timeInMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeInMillis);
        
        return getShortDateTime(context, calendar);
    }

    public static String getDateMetadataString(Context context, int preferenceId, java.util.Calendar date) {
        // The boolean resource named by preferenceId chooses relative wording (always the long
        // variant) when true, and absolute date and time when false. A null date gives the empty
        // string either way.
        boolean show_date_ago = context.getResources().getBoolean(preferenceId);

        if (show_date_ago) {
            return getTimeAgoString(context, date, false);
        }
        
        return getShortDateTime(context, date);
    }

}
