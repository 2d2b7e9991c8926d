/*
 * Charts fuel consumption per period for a vehicle group. GetReportData asks FuelApi for
 * consumption grouped by the parameters' period. ShowReportData replaces the report area with a
 * chart from the inherited getChartView, which draws a plain bar chart for FUEL_CONSUMPTION.
 */
package com.veldevan.mzoneformanager.reports;

import android.content.Context;

import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.ReportType;
import com.veldevan.mzoneformanager.apiclient.FuelApi;
import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.entities.FuelHistory;

public class FuelConsumptionReport extends FuelHistoryReport {

	public FuelConsumptionReport(Context context) {
		
		super(context);
		
		reportType = ReportType.FUEL_CONSUMPTION;
		defaultReportTitle = context.getString(R.string.report_title_fuel_consumption);
		
		MyApplication app = MyApplication.getInstance();
		// The unit is read once here, so the axis label keeps the unit in effect when the report
		// was created.
		yAxisLabel = getResources().getString(R.string.consumption) + " (" + app.getConsumptionMeasurementUnit() + ")";
	}
	
	@Override
	protected ServiceResponse GetReportData(ResponseMode responseMode) {
		
		FuelApi api = new FuelApi();
		
		// Starts from getGroupByPeriodStartDate, not StartDate, so the range lines up with the
		// grouping period.
		return api.getFuelConsumption(responseMode, reportParameters.VehicleGroupId, reportParameters.getGroupByPeriodStartDate(),
				reportParameters.EndDate, reportParameters.getGroupByPeriod());
	}

	@Override
	protected void ShowReportData(ServiceResponse response) {
		
		// Clearing first keeps repeated displays from stacking charts.
		reportDataView.removeAllViews();
		reportDataView.setPadding(8, 4, 8, 4);
		
		reportDataView.addView(getChartView((FuelHistory) response.result));

	}
}
