/*
 * Summarises how a vehicle group's time profile hours were spent over the report's date range,
 * split into driving, idling and parked time. GetReportData fetches a TimeProfileUtilization from
 * UtilizationApi using the group and dates in reportParameters. ShowReportData derives the pie
 * slices and percentage labels from it. In compact mode only the pie is placed in reportDataView.
 * In full-screen mode the layout inflated by the constructor also receives totals, per-vehicle and
 * per-day averages, a utilization histogram and the most and least utilized vehicle tables.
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
import com.veldevan.mzoneformanager.entities.TimeProfileUtilization;
import com.veldevan.mzoneformanager.entities.Vehicle;
import com.veldevan.mzoneformanager.utils.ChartHelper;
import com.veldevan.mzoneformanager.utils.ChartSettings;

public class TimeProfileUtilizationReport extends MZoneReport
{
	/**
	 * All view fields are assigned only by the full-screen constructor and stay null otherwise.
	 * topLeastUtilizedTable can also be null in full-screen mode when the inflated layout has no
	 * view with that id, a case ShowReportData handles.
	 */
	private View childView;
	private TextView vehicleCount;
	
	private HoursMinutesView totalWorkHours;
	private HoursMinutesView vehicleWorkHours;
	private HoursMinutesView dailyWorkHours;
	
	private HoursMinutesView totalDrivingTime;
	private HoursMinutesView vehicleDrivingTime;
	private HoursMinutesView dailyDrivingTime;
	
	private HoursMinutesView totalIdleTime;
	private HoursMinutesView vehicleIdleTime;
	private HoursMinutesView dailyIdleTime;
	
	private TableLayout topMostUtilizedTable;
	private TableLayout topLeastUtilizedTable;
	
	private RelativeLayout chartContainer;
	private RelativeLayout histogramContainer;

	public TimeProfileUtilizationReport(Context context)
	{
		this(context, false);
	}

	public TimeProfileUtilizationReport(Context context, boolean fullScreen)
	{
		super(context);
		this.context = context;
		isFullScreen = fullScreen;
		reportType = ReportType.TIME_PROFILE_UTILIZATION;
		defaultReportTitle = context.getString(R.string.report_title_time_profile_utilization);
		
		if (isFullScreen)
		{
			childView = inflate(context, R.layout.report_time_profile_utilization_full, reportDataView);
			exportView = reportDataView.findViewById(R.id.export_view);
			vehicleCount = (TextView)childView.findViewById(R.id.vehicle_count);
			totalWorkHours = (HoursMinutesView)childView.findViewById(R.id.total_work_hours);
			vehicleWorkHours = (HoursMinutesView)childView.findViewById(R.id.vehicle_work_hours);
			dailyWorkHours = (HoursMinutesView)childView.findViewById(R.id.daily_work_hours);
			totalDrivingTime = (HoursMinutesView)childView.findViewById(R.id.total_driving_time);
			vehicleDrivingTime = (HoursMinutesView)childView.findViewById(R.id.vehicle_driving_time);
			dailyDrivingTime = (HoursMinutesView)childView.findViewById(R.id.daily_driving_time);
			totalIdleTime = (HoursMinutesView)childView.findViewById(R.id.total_idle_time);
			vehicleIdleTime = (HoursMinutesView)childView.findViewById(R.id.vehicle_idle_time);
			dailyIdleTime = (HoursMinutesView)childView.findViewById(R.id.daily_idle_time);
			topMostUtilizedTable = (TableLayout)childView.findViewById(R.id.top_most_utilized_table);
			topLeastUtilizedTable = (TableLayout)childView.findViewById(R.id.top_least_utilized_table);
			chartContainer = (RelativeLayout)childView.findViewById(R.id.chart_container);
			histogramContainer = (RelativeLayout)childView.findViewById(R.id.histogram_container);
		}
	}

	@Override
	protected ServiceResponse GetReportData(ResponseMode responseMode){
		UtilizationApi api = new UtilizationApi();			
		return api.getTimeProfileUtilization(responseMode, reportParameters.VehicleGroupId, reportParameters.StartDate, reportParameters.EndDate);
	}

	@Override
	protected void ShowReportData(ServiceResponse response){
		TimeProfileUtilization timeProfileUtilization = (TimeProfileUtilization)response.result;

		long totalParkedTime;
		// Work time is the profile time, raised to the driving time when the group drove longer
		// than its profile, so parked time is never negative. For example, profile 36000, driving
		// 14400 and idle 3600 give workTime 36000 and parked 21600.
		long workTime = Math.max(timeProfileUtilization.TotalDrivingTime, timeProfileUtilization.TotalTimeProfileTime);
		totalParkedTime = workTime - timeProfileUtilization.TotalDrivingTime;
		// Idle time is carved out of driving, and the response object itself is overwritten. Every
		// later use, including the displayed total and the averages, therefore sees the reduced
		// value. In the example, driving becomes 10800, and the three slices add back up to
		// workTime 36000.
		timeProfileUtilization.TotalDrivingTime = Math.max(timeProfileUtilization.TotalDrivingTime - timeProfileUtilization.TotalIdleDuration, 0);
		
		// If all values are zero then set parked time to 1 so that a full pie chart is displayed
		if (timeProfileUtilization.TotalDrivingTime == 0 && timeProfileUtilization.TotalIdleDuration == 0 && totalParkedTime == 0)
		{
			workTime = totalParkedTime = 1;
		}

		float[] values =
		{
			timeProfileUtilization.TotalDrivingTime,
			timeProfileUtilization.TotalIdleDuration,
			totalParkedTime
		};

		String[] labels =
		{
			getResources().getString(R.string.driving),
			getResources().getString(R.string.idling),
			getResources().getString(R.string.parked)
		};
		
		// workTime is still 0 when only idle time was reported, with no driving or profile time,
		// so the labels then carry no percentages instead of dividing by zero. In the example they
		// read 30%, 10% and 60%, each rounded on its own, so they need not add up to 100.
		if (workTime > 0)
		{
			labels[0] += " (" + Math.round((timeProfileUtilization.TotalDrivingTime * 100f) / workTime) + "%) ";
			labels[1] += " (" + Math.round((timeProfileUtilization.TotalIdleDuration * 100f) / workTime) + "%)";
			labels[2] += " (" + Math.round((totalParkedTime * 100f) / workTime) + "%)";
		}

		ChartSettings chartSettings = new ChartSettings(isFullScreen);
		chartSettings.showLegend = false;
		View pieChartView = ChartHelper.getPieChartView(getContext(), values, labels, chartSettings);
		
		if (isFullScreen)
		{
			int days = timeProfileUtilization.NumberOfDays();
			
			vehicleCount.setText(String.format(getResources().getString(R.string.x_vehicles), timeProfileUtilization.VehicleCount));
			
			totalWorkHours.setValue(timeProfileUtilization.TotalTimeProfileTime);
			totalDrivingTime.setValue(timeProfileUtilization.TotalDrivingTime);
			totalIdleTime.setValue(timeProfileUtilization.TotalIdleDuration);

			// Averages are guarded against a zero VehicleCount, and the daily ones are also
			// divided by days, all with truncating long division. For example, profile time 36000
			// across 2 vehicles gives 18000 per vehicle, and 3600 per day over 5 days.
			vehicleWorkHours.setValue(timeProfileUtilization.VehicleCount > 0 ? timeProfileUtilization.TotalTimeProfileTime / timeProfileUtilization.VehicleCount : 0);
			vehicleDrivingTime.setValue(timeProfileUtilization.VehicleCount > 0 ? timeProfileUtilization.TotalDrivingTime / timeProfileUtilization.VehicleCount : 0);
			vehicleIdleTime.setValue(timeProfileUtilization.VehicleCount > 0 ? timeProfileUtilization.TotalIdleDuration / timeProfileUtilization.VehicleCount : 0);

			dailyWorkHours.setValue(timeProfileUtilization.VehicleCount > 0 ? timeProfileUtilization.TotalTimeProfileTime / timeProfileUtilization.VehicleCount / days : 0);
			dailyDrivingTime.setValue(timeProfileUtilization.VehicleCount > 0 ? timeProfileUtilization.TotalDrivingTime / timeProfileUtilization.VehicleCount / days : 0);
			dailyIdleTime.setValue(timeProfileUtilization.VehicleCount > 0 ? timeProfileUtilization.TotalIdleDuration / timeProfileUtilization.VehicleCount / days : 0);
			
			chartContainer.removeAllViews();
			chartContainer.addView(pieChartView);
			
			// Each histogram entry becomes one bar whose height is its Value and whose label is
			// its Bin as an integer followed by a percent sign, so Bin 50 reads "50%".
			float[] histogram_values = new float[timeProfileUtilization.UtilizationHistogram.length];
			String[] histogram_labels = new String[timeProfileUtilization.UtilizationHistogram.length];
			for (int i = 0; i < histogram_values.length; ++i)
			{
				histogram_values[i] = timeProfileUtilization.UtilizationHistogram[i].Value;
				histogram_labels[i] = String.format("%1$d%%", timeProfileUtilization.UtilizationHistogram[i].Bin);
			}
			
			// The pie's settings object is reused for the bar chart, so these two flags are set
			// only after the pie view has been built.
			chartSettings.smallMargins = true;
			chartSettings.offsetValues = true;
			
			histogramContainer.removeAllViews();
			histogramContainer.addView(ChartHelper.getBarChartView(getContext(), histogram_values, getResources().getString(R.string.number_of_vehicles), histogram_labels, chartSettings));
			
			// Each table is cleared before its list is appended. Without a separate least-utilized
			// table, both blocks go into the most-utilized table, which is then cleared only once,
			// and the least-utilized block lands under the first.
			topMostUtilizedTable.removeAllViews();
			showTopVehicles(topMostUtilizedTable, timeProfileUtilization.MostUtilized, R.string.top_5_most_utilized);
			if(topLeastUtilizedTable != null) topLeastUtilizedTable.removeAllViews();
			showTopVehicles(topLeastUtilizedTable != null ? topLeastUtilizedTable : topMostUtilizedTable, timeProfileUtilization.LeastUtilized, R.string.top_5_least_utilized);
		}
		else
		{
			reportDataView.removeAllViews();
			reportDataView.addView(pieChartView);
		}
	}
	
	/**
	 * Appends to the given table a title, a column header and one row per vehicle, numbered from 1
	 * in array order. The rows show each vehicle's own DrivingTime, which is not reduced by idle
	 * time as the group total was.
	 */
	private void showTopVehicles(TableLayout topUtilizedTable, Vehicle[] utilizedVehicles, int titleStringId)
	{
		TextView title = (TextView)inflate(context, R.layout.top_table_title, null);
		title.setText(titleStringId);
		topUtilizedTable.addView(title);
		
		View header = inflate(context, R.layout.top_utilized_vehicles_header, null);
		topUtilizedTable.addView(header);
		
		int number = 1;
		for (Vehicle vehicle : utilizedVehicles)
		{
			View row = inflate(context, R.layout.top_utilized_vehicles_row, null);
			((TextView)row.findViewById(R.id.number)).setText(String.valueOf(number++));
			((TextView)row.findViewById(R.id.description)).setText(vehicle.Description);
			((HoursMinutesView)row.findViewById(R.id.driving_time)).setValue(vehicle.DrivingTime);
			((HoursMinutesView)row.findViewById(R.id.idle_time)).setValue(vehicle.IdleDuration);
			((HoursMinutesView)row.findViewById(R.id.work_hours)).setValue(vehicle.TimeProfileTime);
			
			// Utilization is driving time as a share of profile time, rounded to a whole percent
			// by %.0f, so 5400 over 7200 gives 0.75 and shows "75%". The value is not capped, so
			// driving beyond profile time reads above 100%. Zero profile time shows a dash instead
			// of an infinite ratio.
			if (vehicle.TimeProfileTime == 0)
			{
				((TextView)row.findViewById(R.id.utilization)).setText("-");
			}
			else
			{
				float utilization = 1f * vehicle.DrivingTime / vehicle.TimeProfileTime;
				((TextView)row.findViewById(R.id.utilization)).setText(String.format("%.0f%%", utilization * 100));
			}
			
			topUtilizedTable.addView(row);
		}
	}
}
