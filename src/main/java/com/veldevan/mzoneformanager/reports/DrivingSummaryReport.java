/*
 * Shows driving totals for a vehicle group over a date range. GetReportData asks UtilizationApi
 * for a DrivingSummary, and ShowReportData writes its figures into views looked up once in the
 * constructor. The constructor inflates either a compact or a full-screen layout. Per-vehicle
 * figures, per-day figures and the top-vehicle table exist only in full-screen mode, and their
 * only uses sit inside isFullScreen checks. On each full-screen display the table is rebuilt in a
 * fixed order: old rows are removed, then distance rows, a driving-time title, its header and
 * driving-time rows are appended.
 */
package com.veldevan.mzoneformanager.reports;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.veldevan.mzoneformanager.HoursMinutesView;
import com.veldevan.mzoneformanager.MZoneReport;
import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.ReportType;
import com.veldevan.mzoneformanager.ValueWithUnitView;
import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.UtilizationApi;
import com.veldevan.mzoneformanager.entities.DrivingSummary;
import com.veldevan.mzoneformanager.entities.Vehicle;

public class DrivingSummaryReport extends MZoneReport {

	
	private ValueWithUnitView totalDistance;
	private HoursMinutesView totalTime;
	private ValueWithUnitView averageSpeed;
	/**
	 * From here down, fields are looked up only in full-screen mode and stay null in the compact
	 * layout.
	 */
	private TextView vehicleCount;
	private ValueWithUnitView vehicleDistance;
	private HoursMinutesView vehicleTime;
	private ValueWithUnitView dailyDistance;
	private HoursMinutesView dailyTime;
	private View dailyHeader;
	private View dailySubheader;
	private TableLayout topTable;
	private View dailyDistanceHeader;
	private View childView;

	public DrivingSummaryReport(Context context) {

		this(context, false);
	}
	
	public DrivingSummaryReport(Context context, boolean isFullScreen) {
		super(context);
		
		// Both fields are set before inflating because the layout choice and the extra lookups
		// below depend on isFullScreen.
		this.context = context;
		this.isFullScreen = isFullScreen;
		
		reportType = ReportType.DRIVING_SUMMARY;
		defaultReportTitle = context.getString(R.string.report_title_driving_summary);
		
		childView = inflate(context, isFullScreen ? R.layout.report_driving_summary_full : R.layout.report_driving_summary, reportDataView);
		
		totalDistance = (ValueWithUnitView)childView.findViewById(R.id.total_distance);
		totalTime = (HoursMinutesView)childView.findViewById(R.id.total_time);
		averageSpeed = (ValueWithUnitView)childView.findViewById(R.id.average_speed);
		
		if (isFullScreen) {
			
			// exportView is taken from the full-screen layout only, so it is not assigned here in
			// compact mode.
			exportView = reportDataView.findViewById(R.id.export_view);
			
			vehicleCount = (TextView)childView.findViewById(R.id.vehicle_count);
			vehicleDistance = (ValueWithUnitView)childView.findViewById(R.id.vehicle_distance);
			vehicleTime = (HoursMinutesView)childView.findViewById(R.id.vehicle_time);
			
			dailyDistance = (ValueWithUnitView)childView.findViewById(R.id.daily_distance);
			dailyTime = (HoursMinutesView)childView.findViewById(R.id.daily_time);
			dailyHeader = childView.findViewById(R.id.daily_header);
			dailySubheader = childView.findViewById(R.id.daily_subheader);
			
			topTable = (TableLayout)childView.findViewById(R.id.top_table);
			dailyDistanceHeader = childView.findViewById(R.id.daily_distance_header);
		}
	}
	
	@Override
	protected ServiceResponse GetReportData(ResponseMode responseMode) {
		
		UtilizationApi api = new UtilizationApi();
						
		// Passes the raw start and end dates with no grouping period, unlike the fuel chart
		// reports.
		return api.getDrivingSummary(responseMode, reportParameters.VehicleGroupId, reportParameters.StartDate, reportParameters.EndDate);
	}

	@Override
	protected void ShowReportData(ServiceResponse response) {

		// The cast assumes getDrivingSummary put a DrivingSummary in result.
		DrivingSummary result = (DrivingSummary) response.result;
		
		// Average speed below is distance per hour, with zero driving time giving 0 instead of
		// dividing by zero; e.g. 180 over 7200 s gives 180 / 2 = 90.
		totalDistance.setValue(result.TotalDistance);
		totalTime.setValue(result.TotalDrivingTime);
				
		// driving time is in seconds, speed is per hour
		averageSpeed.setValue(result.TotalDrivingTime > 0 ? result.TotalDistance / (result.TotalDrivingTime / 3600f) : 0);
				
		
		if (isFullScreen) {
						
			// Divisor for every daily average below; a value of 1 hides all daily columns, since
			// each would just repeat its total.
			int reportDays = result.NumberOfDays();
			
			vehicleCount.setText(String.format(getResources().getString(R.string.x_vehicles), result.VehicleCount));
			vehicleDistance.setValue(result.VehicleCount > 0 ? result.TotalDistance / result.VehicleCount : 0);
			vehicleTime.setValue(result.VehicleCount > 0 ? result.TotalDrivingTime / result.VehicleCount : 0);
			
			dailyDistance.setValue(result.VehicleCount > 0 ? result.TotalDistance / result.VehicleCount / reportDays : 0);
			dailyTime.setValue(result.VehicleCount > 0 ? result.TotalDrivingTime / result.VehicleCount / reportDays : 0);
			
			dailyHeader.setVisibility(reportDays == 1 ? View.GONE : View.VISIBLE);
			dailySubheader.setVisibility(reportDays == 1 ? View.GONE : View.VISIBLE);
			dailyDistance.setVisibility(reportDays == 1 ? View.GONE : View.VISIBLE);
			dailyTime.setVisibility(reportDays == 1 ? View.GONE : View.VISIBLE);
			
			dailyDistanceHeader.setVisibility(reportDays == 1 ? View.GONE : View.VISIBLE);
			
			// keep the table title row, drop rows from a previous run
			if (topTable.getChildCount() > 1) {
				topTable.removeViews(1, topTable.getChildCount() - 1);
			}
						
			// Distance rows must come right after the kept title row, before the driving-time
			// title is appended.
			showTopVehicles(result.TopDrivingDistanceVehicles, reportDays, true);
			
			// With a null parent the inflated root is returned, so top_table_title's root must be
			// a TextView for this cast.
			TextView topTime = (TextView)inflate(context, R.layout.top_table_title, null);
			topTime.setText(R.string.top_5_driving_time);
			topTable.addView(topTime);
			
			View headerRow = inflate(context, R.layout.top_driving_time_header, null);
			// Hides the daily header to match the daily_avg cells that showTopVehicles hides for
			// single-day reports.
			headerRow.findViewById(R.id.daily_time_header).setVisibility(reportDays == 1 ? View.GONE : View.VISIBLE);
			topTable.addView(headerRow);

			showTopVehicles(result.TopDrivingTimeVehicles, reportDays, false);			
		}
	}

	
	/**
	 * Appends one row per vehicle to topTable, numbered from 1 in array order. The flag picks both
	 * the layout and the value shown: Distance or DrivingTime. Both layouts need number,
	 * description, total and daily_avg ids. The daily average is the value over reportDays; e.g.
	 * 900 over 3 days shows 300.
	 */
	private void showTopVehicles(Vehicle[] vehicles, int reportDays, boolean distance) {

		int index = 1;
		for (Vehicle vehicle : vehicles) {
			
			View row;
			
			if (distance) {
				row = inflate(context,  R.layout.top_driving_distance_row, null);
				
				((ValueWithUnitView)row.findViewById(R.id.total)).setValue(vehicle.Distance);
				((ValueWithUnitView)row.findViewById(R.id.daily_avg)).setValue(vehicle.Distance / reportDays);
			}
			else {
				row = inflate(context,  R.layout.top_driving_time_row, null);
				
				((HoursMinutesView)row.findViewById(R.id.total)).setValue(vehicle.DrivingTime);
				((HoursMinutesView)row.findViewById(R.id.daily_avg)).setValue(vehicle.DrivingTime / reportDays);
			}
			
			((TextView)row.findViewById(R.id.number)).setText(String.valueOf(index++));
			((TextView)row.findViewById(R.id.description)).setText(vehicle.Description);
			
			
			// On a one-day report the daily cell would equal the total, so it is hidden.
			if (reportDays == 1) {
				row.findViewById(R.id.daily_avg).setVisibility(View.GONE);
			}
			
			topTable.addView(row);
		}
	}
}
