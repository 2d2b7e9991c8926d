/*
 * Shows how a vehicle group's driving time splits between time inside and outside its time profile
 * over the report's date range. GetReportData asks UtilizationApi for the figures, using the group
 * and dates held in reportParameters. ShowReportData then turns the returned OvertimeUtilization
 * into a pie chart. In compact mode the pie alone replaces the contents of reportDataView. In
 * full-screen mode the constructor has inflated a larger layout, and its chart container, three
 * time totals and vehicle table are filled as well.
 */
package com.veldevan.mzoneformanager.reports;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.veldevan.mzoneformanager.HoursMinutesView;
import com.veldevan.mzoneformanager.MZoneReport;
import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.ReportType;
import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.UtilizationApi;
import com.veldevan.mzoneformanager.entities.OvertimeUtilization;
import com.veldevan.mzoneformanager.entities.Vehicle;
import com.veldevan.mzoneformanager.utils.ChartHelper;
import com.veldevan.mzoneformanager.utils.ChartSettings;

public class OvertimeUtilizationReport extends MZoneReport
{
	/**
	 * These view fields are assigned only by the full-screen constructor and stay null in compact
	 * mode, which is why ShowReportData touches them only when isFullScreen is set.
	 */
	private View childView;
	private HoursMinutesView worktime;
	private HoursMinutesView overtime;
	private HoursMinutesView totalTime;
	private RelativeLayout chartContainer;
	private TableLayout topUtilizedTable;

	public OvertimeUtilizationReport(Context context)
	{
		this(context, false);
	}
	
	public OvertimeUtilizationReport(Context context, boolean fullScreen)
	{
		super(context);
		this.context = context;
		isFullScreen = fullScreen;
		reportType = ReportType.OVERTIME_UTILIZATION;
		defaultReportTitle = context.getString(R.string.report_title_overtime_utilization);
		
		if (isFullScreen)
		{
			// The full layout is inflated into reportDataView, and every view below is looked up
			// in that tree, including the inherited exportView.
			childView = inflate(context, R.layout.report_overtime_utilization_full, reportDataView);
			exportView = reportDataView.findViewById(R.id.export_view);
			worktime = (HoursMinutesView)childView.findViewById(R.id.worktime);
			overtime = (HoursMinutesView)childView.findViewById(R.id.overtime);
			totalTime = (HoursMinutesView)childView.findViewById(R.id.total_time);
			chartContainer = (RelativeLayout)childView.findViewById(R.id.chart_container);
			topUtilizedTable = (TableLayout)childView.findViewById(R.id.top_utilized_table);
		}
	}

	@Override
	protected ServiceResponse GetReportData(ResponseMode responseMode){
		UtilizationApi api = new UtilizationApi();
		return api.getOvertimeUtilization(responseMode, reportParameters.VehicleGroupId, reportParameters.StartDate, reportParameters.EndDate);
	}

	@Override
	protected void ShowReportData(ServiceResponse response){
		OvertimeUtilization overtimeUtilization = (OvertimeUtilization)response.result;
		
		long working = overtimeUtilization.TotalDrivingTimeInsideProfileTime;
		long overtimeDriving = overtimeUtilization.TotalDrivingTimeOutsideProfileTime;
		// With no data at all, show a full work-hours pie instead of an empty one
		if (working == 0 && overtimeDriving == 0)
			working = 1;
		float[] values =
		{
			working,
			overtimeDriving
		};

		// Multiplying by 100f forces float division. The worktime share is rounded and overtime
		// takes the remainder, so the two labels always add up to 100. For example, 3600 inside
		// and 1200 outside gives round(75.0) = 75% and 25%, and the all-zero case gives 100% and
		// 0% because working was forced to 1.
		long percentOfWorktime = Math.round(working * 100f / (working + overtimeDriving));
		long percentOfOvertime = 100 - percentOfWorktime;

		String[] labels =
		{
			getResources().getString(R.string.work_hours) + " (" + percentOfWorktime + "%) ",
			getResources().getString(R.string.overtime) + " (" + percentOfOvertime + "%)"
		};

		ChartSettings chartSettings = new ChartSettings(isFullScreen);
		chartSettings.showLegend = false;
		View pieChartView = ChartHelper.getPieChartView(getContext(), values, labels, chartSettings);
		
		if (isFullScreen)
		{
			chartContainer.removeAllViews();
			chartContainer.addView(pieChartView);
			// The totals use the unadjusted fields, so an empty range reads zero here even though
			// the pie was drawn with a working value of 1.
			worktime.setValue(overtimeUtilization.TotalDrivingTimeInsideProfileTime);
			overtime.setValue(overtimeUtilization.TotalDrivingTimeOutsideProfileTime);
			totalTime.setValue(overtimeUtilization.TotalDrivingTimeInsideProfileTime + overtimeUtilization.TotalDrivingTimeOutsideProfileTime);
			
			// The table is cleared once because both calls below append their blocks to it,
			// best-utilized first and worst-utilized under it.
			topUtilizedTable.removeAllViews();
			showTopVehicles(overtimeUtilization.BestUtilized, R.string.top_5_best_utilized, R.string.top_5_best_utilized_subtitle);
			showTopVehicles(overtimeUtilization.WorstUtilized, R.string.top_5_worst_utilized, R.string.top_5_worst_utilized_subtitle);
		}
		else
		{
			reportDataView.removeAllViews();
			reportDataView.addView(pieChartView);
		}
	}
	
	/**
	 * Appends one titled block to topUtilizedTable: a title with subtitle, a column header, then
	 * one row per vehicle in array order, numbered from 1. Each view is inflated without a parent
	 * and attached by addView.
	 */
	private void showTopVehicles(Vehicle[] utilizedVehicles, int titleStringId, int subtitleStringId)
	{
		View titleWSubtitleView = inflate(context, R.layout.top_table_title_w_subtitle, null);
		((TextView)titleWSubtitleView.findViewById(R.id.title)).setText(titleStringId);
		((TextView)titleWSubtitleView.findViewById(R.id.subtitle)).setText(subtitleStringId);
		topUtilizedTable.addView(titleWSubtitleView);
		
		View header = inflate(context, R.layout.top_overtime_vehicles_header, null);
		topUtilizedTable.addView(header);
		
		int number = 1;
		for (Vehicle vehicle : utilizedVehicles)
		{
			View row = inflate(context, R.layout.top_overtime_vehicles_row, null);
			((TextView)row.findViewById(R.id.number)).setText(String.valueOf(number++));
			((TextView)row.findViewById(R.id.description)).setText(vehicle.Description);
			((TextView)row.findViewById(R.id.driver_count)).setText(String.valueOf(vehicle.NumberOfDrivers));
			((HoursMinutesView)row.findViewById(R.id.worktime)).setValue(vehicle.DrivingTimeInsideProfileTime);
			((HoursMinutesView)row.findViewById(R.id.overtime)).setValue(vehicle.DrivingTimeOutsideProfileTime);

			// The ratio is the whole percentage of driving spent inside the profile, truncated by
			// long division. Inside 90 and outside 30 gives 9000 / 120 = 75, and inside 2 and
			// outside 1 gives 66. A vehicle with no driving gets -1, which shows as a dash and
			// avoids dividing by zero.
			long ratio = 100;
			if (vehicle.DrivingTimeInsideProfileTime == 0 && vehicle.DrivingTimeOutsideProfileTime == 0)
				ratio = -1;
			else if (vehicle.DrivingTimeInsideProfileTime > 0 || vehicle.DrivingTimeOutsideProfileTime > 0)
				ratio = 100 * vehicle.DrivingTimeInsideProfileTime /
				(vehicle.DrivingTimeInsideProfileTime + vehicle.DrivingTimeOutsideProfileTime);
			((TextView)row.findViewById(R.id.ratio)).setText(ratio > -1 ? ratio + "%" : "-");

			topUtilizedTable.addView(row);
		}
	}
}
