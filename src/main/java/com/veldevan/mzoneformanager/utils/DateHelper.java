/*
 * Formats timestamps and durations for display, and turns a report date range into a start and end
 * DateTime relative to now. Start dates fall at midnight and end dates at 23:59:59, and weeks run
 * Monday to Sunday. A range the switch does not handle yields null.
 */
package com.veldevan.mzoneformanager.utils;

import android.content.Context;

import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.ReportParameters;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateHelper {

    /**
     * A time on the same calendar day shows only the short time; one on the day before today shows
     * the localized yesterday word plus the time; anything else shows a medium date without a
     * time.
     */
    public static String dateTimeToString(DateTime dateTime) {
        if(dateTime.toLocalDate().isEqual(DateTime.now().toLocalDate())) {
            return dateTime.toString(DateTimeFormat.shortTime());
        } else if(dateTime.plusDays(1).toLocalDate().isEqual(DateTime.now().toLocalDate())) {
            return MyApplication.getInstance().getResources().getString(R.string.yesterday) + " " + dateTime.toString(DateTimeFormat.shortTime());                
        } else {
            return dateTime.toString(DateTimeFormat.mediumDate());
        }
    }

    /**
     * Takes seconds, and integer division drops leftover seconds: 7500 s becomes 125 min and is
     * shown as 2 h 5 min, with grouped hours and localized unit words.
     */
    public static String durationToString(long duration) {
        // seconds to minutes
        duration = duration / 60;

        Context context = MyApplication.getInstance();

        String result = (duration % 60) + " " + context.getResources().getString(R.string.time_min);
        if(duration >= 60) {
            result = String.format("%,d", (duration / 60)) + " " + context.getResources().getString(R.string.time_h) + " " + result;
        }

        return result;

    }

    public static DateTime getDateRangeStartDate(ReportParameters.ReportDateRange dateRange) {
        DateTime result = DateTime.now().toLocalDate().toDateTimeAtStartOfDay();

        switch(dateRange) {
          case TODAY:
              break;
          case YESTERDAY:
              result = result.minusDays(1);
              break;
          case THIS_WEEK:
              // Joda numbers Monday as day 1, so on a Wednesday (3) THIS_WEEK goes back 2 days to
              // Monday and PREVIOUS_WEEK goes back 9 days to the Monday before.
              result = result.minusDays(result.dayOfWeek().get() - 1);
              break;
          case PREVIOUS_WEEK:
              result = result.minusDays(result.dayOfWeek().get() + 6);
              break;
          case THIS_MONTH:
              result = result.minusDays(result.dayOfMonth().get() - 1);
              break;
          case PREVIOUS_MONTH:
              result = result.minusDays(result.dayOfMonth().get() - 1).minusMonths(1);
              break;
          default:
              result = null;
        }

        return result;
    }

    public static DateTime getDateRangeEndDate(ReportParameters.ReportDateRange dateRange) {
        // Last second of today; THIS_WEEK moves on to Sunday, PREVIOUS_WEEK back to the Sunday
        // before, and PREVIOUS_MONTH back to the last day of last month.
        DateTime result = DateTime.now().plusDays(1).toLocalDate().toDateTimeAtStartOfDay().minusSeconds(1);

        switch(dateRange) {
          case TODAY:
              break;
          case YESTERDAY:
              result = result.minusDays(1);
              break;
          case THIS_WEEK:
              result = result.plusDays(7 - result.dayOfWeek().get());
              break;
          case PREVIOUS_WEEK:
              result = result.minusDays(result.dayOfWeek().get());
              break;
          case THIS_MONTH:
              result = result.dayOfMonth().withMaximumValue();
              break;
          case PREVIOUS_MONTH:
              result = result.minusDays(result.dayOfMonth().get());
              break;
          default:
              result = null;
        }

        return result;
    }
}
