/*
 * Holds one set of report filters: a named date range, its resolved start and end, and a vehicle
 * group. The filters can be built from application settings or from a saved favourite, and saved
 * back to the settings. From the range it picks a grouping period and the first date to chart for
 * that period. The nested enum lists the ranges in spinner order and supplies their labels.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.res.Resources;

import com.veldevan.mzoneformanager.apiclient.GroupByPeriod;
import com.veldevan.mzoneformanager.dal.VehicleGroupsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;
import com.veldevan.mzoneformanager.entities.VehicleGroup;
import com.veldevan.mzoneformanager.utils.DateHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ReportParameters implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ReportDateRange DateRange;
	public DateTime StartDate;
	public DateTime EndDate;
	public UUID VehicleGroupId;
	
	public ReportParameters()
	{
	}
	
	/**
	 * Takes the already resolved dates from the application, so for preset ranges the caller gets
	 * current values rather than stored ones.
	 */
	public ReportParameters(MyApplication app)
	{
		DateRange = app.getReportDateRange();
		StartDate = app.getActualReportStartDate();
		EndDate = app.getActualReportEndDate();
		VehicleGroupId = app.getReportVehicleGroupId();
	}
	
	/**
	 * Only a CUSTOM favourite keeps its stored dates; other ranges are recalculated from today, so
	 * a saved "this week" always means the current week.
	 */
	public ReportParameters(FavouriteReport report)
	{
		DateRange = report.DateRange;
		if (DateRange == ReportDateRange.CUSTOM)
		{
			StartDate = report.StartDate;
			EndDate = report.EndDate;
		}
		else
		{
			StartDate = DateHelper.getDateRangeStartDate(DateRange);
			EndDate = DateHelper.getDateRangeEndDate(DateRange);
		}
		VehicleGroupId = report.VehicleGroupId;
	}

	/**
	 * Custom dates are written only for CUSTOM, so preset ranges leave any earlier custom dates in
	 * place. The vehicle group is looked up and saved with its description only when it differs
	 * from the current one and the id is found in the table.
	 */
	public void saveToPreferences(MyApplication app)
	{
		app.setReportDateRange(DateRange);
		if (DateRange.equals(ReportDateRange.CUSTOM))
		{
			app.setReportCustomStartDate(StartDate);
			app.setReportCustomEndDate(EndDate);
		}
		if (!VehicleGroupId.equals(app.getReportVehicleGroupId()))
		{
			VehicleGroupsTable table = new VehicleGroupsTable(app);
			VehicleGroup group = table.get(VehicleGroupId);
			table.dispose();
			if (group != null)
			{
				app.setReportVehicleGroup(group.Id, group.Description);
			}
		}
	}
	
	/**
	 * CUSTOM has no case of its own and falls into the default branch, so it is grouped by day.
	 */
	public GroupByPeriod getGroupByPeriod()
	{
		GroupByPeriod period;
		switch(DateRange)
		{
			// show by day
			case TODAY:
			case YESTERDAY:
			default:
				period = GroupByPeriod.byday;
				break;
			
			// show by week
			case THIS_WEEK:
			case PREVIOUS_WEEK:
				period = GroupByPeriod.byweek;
				break;
				
			// show by month
			case THIS_MONTH:
			case PREVIOUS_MONTH:
				period = GroupByPeriod.bymonth;
				break;
		}
		
		return period;
	}
	
	/**
	 * Returns the first date the grouped chart covers, which can be earlier than StartDate for the
	 * preset ranges.
	 */
	public DateTime getGroupByPeriodStartDate()
	{
		DateTime groupByStartDate;
		switch (getGroupByPeriod())
		{
			case byday:
				if (DateRange == ReportDateRange.CUSTOM)
				{
					// choose a 30-day window based on the end date; but if this is before the start date,
					// then the start date
					groupByStartDate = EndDate.minusDays(29).toDateMidnight().toDateTime();
					if (StartDate.isAfter(groupByStartDate))
					{
						groupByStartDate = StartDate;
					}
				}
				else
				{
					// yesterday or today - choose a 30-day window based on the end date
					groupByStartDate = EndDate.minusDays(29).toDateMidnight().toDateTime();
				}
				break;
				
			case byweek:
				// Twelve weeks back plus one day, at midnight, gives the day after the same
				// weekday twelve weeks earlier, which covers twelve whole weeks ending on EndDate.
				groupByStartDate = EndDate.minusWeeks(12).plusDays(1).toDateMidnight().toDateTime();
				break;
				
			case bymonth:
				// If EndDate is the 20th, going back 19 days reaches the 1st of that month, and 11
				// more months reaches the 1st of the month eleven months earlier, which covers
				// twelve months.
				groupByStartDate = EndDate.minusDays(EndDate.getDayOfMonth() - 1).minusMonths(11).toDateMidnight().toDateTime();
				break;
				
			default:
				groupByStartDate = StartDate;
				break;
		}
		
		return groupByStartDate;
	}
	
	/**
	 * Start and end dates are compared only for CUSTOM, because preset ranges get their dates from
	 * the day they are resolved.
	 */
	@Override
	public boolean equals(Object value)
	{
		boolean result;
		if (value != null && value instanceof ReportParameters)
		{
			ReportParameters params = (ReportParameters)value;
			result = DateRange.equals(params.DateRange) 
				&& VehicleGroupId.equals(params.VehicleGroupId);
			if (DateRange.equals(ReportDateRange.CUSTOM))
			{
				result = result && StartDate.equals(params.StartDate)
					&& EndDate.equals(params.EndDate);
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * The declaration order is used as the spinner position: callers select by ordinal() and map a
	 * position back with values()[pos].
	 */
	public enum ReportDateRange
	{
		TODAY,
		YESTERDAY,
		THIS_WEEK,
		PREVIOUS_WEEK,
		THIS_MONTH,
		PREVIOUS_MONTH,
		CUSTOM;

		public String getLabel(Context context)
		{
			Resources res = context.getResources();
			// Looks up a string resource named after the lowercase constant, such as "this_week",
			// and falls back to the constant name if none exists.
			int resId = res.getIdentifier(name().toLowerCase(Locale.US), "string", 
					context.getPackageName());
			return resId != 0 ?
					res.getString(resId) : name();
		}

		/**
		 * Gets a label for the actual dates of the date range; week ranges are in the form Dec 10 - 14,
		 * Nov 29 - Dec 5 etc. If CUSTOM, returns "...".
		 */
		public String getActualDateLabel(Context context)
		{
			String result;
			switch(this)
			{
				case TODAY:
					result = DateTime.now().toString(DateTimeFormat.forPattern("EEEE, MMM d"));
					break;

				case YESTERDAY:
					result = DateTime.now().minusDays(1).toString(DateTimeFormat.forPattern("EEEE, MMM d"));
					break;

				case THIS_WEEK:
				case PREVIOUS_WEEK:
					DateTime start = DateHelper.getDateRangeStartDate(this);
					DateTime end = DateHelper.getDateRangeEndDate(this);
					// When both ends are in the same month only the end day number is appended, as
					// in "Dec 10 - 14".
					if (start.getMonthOfYear() == end.getMonthOfYear())
					{
						result = start.toString(DateTimeFormat.forPattern("MMM d")) + " - " + end.getDayOfMonth();
					}
					else
					{
						result = start.toString(DateTimeFormat.forPattern("MMM d")) + " - " + end.toString(DateTimeFormat.forPattern("MMM d"));
					}
					break;

				case THIS_MONTH:
					result = DateTime.now().toString(DateTimeFormat.forPattern("MMMM"));
					break;

				case PREVIOUS_MONTH:
					result = DateTime.now().minusMonths(1).toString(DateTimeFormat.forPattern("MMMM"));
					break;

				case CUSTOM:
					result = "..."; // requires dialog to choose date range
					break;

				default:
					result = "";
			}
			return result;
		}

		public static ReportDateRange[] getAll()
		{
			// Returns the constants in declaration order, which keeps array positions equal to
			// ordinals.
			return new ReportDateRange[] { TODAY, YESTERDAY, THIS_WEEK, PREVIOUS_WEEK, THIS_MONTH, PREVIOUS_MONTH, CUSTOM };
		}
	}
}
