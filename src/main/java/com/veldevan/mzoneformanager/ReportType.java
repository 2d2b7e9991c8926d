/*
 * Lists the available report kinds, grouped as test, fuel, driving and staff. Each value can give
 * its title from string resources and create the report object that draws it.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.res.Resources;

import com.veldevan.mzoneformanager.reports.DrivingSummaryReport;
import com.veldevan.mzoneformanager.reports.FuelConsumptionReport;
import com.veldevan.mzoneformanager.reports.FuelCostReport;
import com.veldevan.mzoneformanager.reports.FuelSummaryReport;
import com.veldevan.mzoneformanager.reports.FuelVolumeReport;
import com.veldevan.mzoneformanager.reports.OvertimeUtilizationReport;
import com.veldevan.mzoneformanager.reports.TimeProfileUtilizationReport;

import java.util.Locale;

public enum ReportType
{
	TEST_REPORT,
	TEST_REPORT2,
	
	// fuel
	FUEL_SUMMARY,
	FUEL_VOLUME,
	FUEL_CONSUMPTION,
	FUEL_COST,
	
	// driving
	DRIVING_SUMMARY,
	
	// staff
	TIME_PROFILE_UTILIZATION,
	OVERTIME_UTILIZATION;

	/**
	 * Looks up a string resource named "report_title_" plus the lowercase name, such as
	 * report_title_fuel_cost for FUEL_COST, and falls back to the constant name.
	 */
	public String getDefaultTitle(Context context)
	{
		Resources res = context.getResources();
		int resId = res.getIdentifier("report_title_" + name().toLowerCase(Locale.US), "string", 
				context.getPackageName());
		return resId != 0 ?
				res.getString(resId) : name();
	}

	/**
	 * Creates a new report instance on each call. isFullScreen is passed to every concrete report
	 * except the fuel consumption report, whose constructor takes only the context.
	 */
	public MZoneReport getReportObject(Context context, boolean isFullScreen)
	{
		MZoneReport reportObject;
		switch (this)
		{
			case FUEL_SUMMARY:
				reportObject = new FuelSummaryReport(context, isFullScreen);
				break;

			case FUEL_VOLUME:
				reportObject = new FuelVolumeReport(context, isFullScreen);
				break;

			case FUEL_COST:
				reportObject = new FuelCostReport(context, isFullScreen);
				break;

			case FUEL_CONSUMPTION:
				// The full-screen flag is not passed here.
				reportObject = new FuelConsumptionReport(context);
				break;

			case DRIVING_SUMMARY:
				reportObject = new DrivingSummaryReport(context, isFullScreen);
				break;
				
			case OVERTIME_UTILIZATION:
				reportObject = new OvertimeUtilizationReport(context, isFullScreen);
				break;
				
			case TIME_PROFILE_UTILIZATION:
				reportObject = new TimeProfileUtilizationReport(context, isFullScreen);
				break;

			case TEST_REPORT:
			case TEST_REPORT2:
			// The test values and any type without a case return null, so callers must handle a
			// null report.
			default:
				reportObject = null;
		}

		return reportObject;
	}

}
