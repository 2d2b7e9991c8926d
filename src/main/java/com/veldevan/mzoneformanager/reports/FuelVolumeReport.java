/*
 * Charts fuel volume per period for a vehicle group, using the shared chart building in
 * FuelHistoryReport. In full-screen mode the constructor inflates a layout with a chart container
 * and axis labels for volume and distance. ShowReportData then swaps only the chart inside that
 * container. In compact mode the whole report area is replaced by the chart on each display.
 */
package com.veldevan.mzoneformanager.reports;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.ReportType;
import com.veldevan.mzoneformanager.apiclient.FuelApi;
import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.entities.FuelHistory;

public class FuelVolumeReport extends FuelHistoryReport {

	private RelativeLayout chartContainer;
	private View childView;

	public FuelVolumeReport(Context context) {

		this(context, false);
	}
	
	/**
	 * Sets context and isFullScreen itself before inflating, because the full-screen branch and
	 * later getChartView calls read them.
	 */
	public FuelVolumeReport(Context context, boolean isFullScreen) {
		super(context);
		
		this.context = context;
		this.isFullScreen = isFullScreen;
		
		reportType = ReportType.FUEL_VOLUME;
		defaultReportTitle = context.getString(R.string.report_title_fuel_volume);
		
		if (isFullScreen) {
			
			childView = inflate(context, R.layout.report_fuel_volume_full, reportDataView);
			
			chartContainer = (RelativeLayout)childView.findViewById(R.id.chart_container);
			
			TextView distanceLabelView = (TextView)childView.findViewById(R.id.distance_label);
			TextView yAxisLabelView = (TextView)childView.findViewById(R.id.volume_label);
			
			MyApplication app = MyApplication.getInstance();
			// yAxisLabel is assigned only in full-screen mode, so the compact chart gets no volume
			// label from this constructor.
			yAxisLabel = getResources().getString(R.string.volume) + " (" + app.getFluidMeasurementUnit().getAbbreviation() + ")";

			yAxisLabelView.setText(yAxisLabel);
			distanceLabelView.setText(distanceLabel);

		}
	}
	
	@Override
	protected ServiceResponse GetReportData(ResponseMode responseMode) {
		
		FuelApi api = new FuelApi();
		
		// Starts from getGroupByPeriodStartDate so the date range matches whole grouping periods.
		return api.getFuelVolume(responseMode, reportParameters.VehicleGroupId, reportParameters.getGroupByPeriodStartDate(),
				reportParameters.EndDate, reportParameters.getGroupByPeriod());
	}

	@Override
	protected void ShowReportData(ServiceResponse response) {

		if (isFullScreen) {

			// Only the chart container is cleared, which keeps the axis label views set in the
			// constructor.
			chartContainer.removeAllViews();
			chartContainer.addView(getChartView((FuelHistory) response.result));

		}
		else {
			
			// Compact mode replaces everything in the report area and resets its padding before
			// adding the chart.
			reportDataView.removeAllViews();
			reportDataView.setPadding(8, 4, 8, 4);
			
			reportDataView.addView(getChartView((FuelHistory) response.result));
		}
	}
}
