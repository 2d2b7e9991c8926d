/*
 * Builds fuel history charts for the cost, volume and consumption reports that extend it.
 * getChartView turns a FuelHistory into a bar series with per-bar labels. When a distance series
 * of matching length exists, it also turns that into a line series. Subclasses must set reportType
 * and isFullScreen, and usually yAxisLabel, before calling it, because all three steer which
 * chart, labels and decimal places are produced.
 */
package com.veldevan.mzoneformanager.reports;

import android.content.Context;
import android.view.View;

import com.veldevan.mzoneformanager.MZoneReport;
import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.ReportType;
import com.veldevan.mzoneformanager.entities.FuelHistory;
import com.veldevan.mzoneformanager.utils.ChartHelper;
import com.veldevan.mzoneformanager.utils.ChartSettings;

public abstract class FuelHistoryReport extends MZoneReport {

	protected String yAxisLabel;
	/**
	 * Built once in the constructor from the app's distance unit and shared by every chart this
	 * report draws.
	 */
	protected final String distanceLabel;
	
	public FuelHistoryReport(Context context) {
		
		super(context);
		
		MyApplication app = MyApplication.getInstance();
		distanceLabel = getResources().getString(R.string.distance) + " (" + app.getDistanceMeasurementUnit().getAbbreviation() + ")";
	}

	/**
	 * In full-screen mode each bar gets its own period label. In compact mode only the middle bar
	 * is labelled, with a summary of the whole span, and the other labels stay null; e.g. 7 daily
	 * items label only index 3, with the last_x_days text for 7. With no items, both arrays are
	 * empty.
	 */
	protected View getChartView(FuelHistory result) {
		
		float[] data = new float[result.Items.length];
		String[] labels = new String[result.Items.length];
		
		for (int i = 0, count = result.Items.length; i < count; i++) {
			
			data[i] = result.Items[i].Value;
			
			if (isFullScreen) {
				
				labels[i] = result.PeriodType.getPeriodLabel(result.Items, i);
			}
			else if (i == result.Items.length / 2 ) {
				
				// compact chart: a single label in the middle describing the whole period
				switch (result.PeriodType) {
				
				case byday:
					labels[i] = String.format(getResources().getString(R.string.last_x_days), count);
					break;
					
				case byweek:
					labels[i] = String.format(getResources().getString(R.string.last_x_weeks), count);
					break;
					
				case bymonth:
					labels[i] = String.format(getResources().getString(R.string.last_x_months), count);
					break;
				}
			}
		}
		
		float[] distances = null;
		
		// Distances are used only when they pair one-to-one with items; otherwise the chart falls
		// back to bars alone.
		if (result.Distances != null && result.Items.length == result.Distances.length) {
			
			distances = new float[result.Distances.length];
			
			for (int i = 0, count = result.Items.length; i < count; i++) {
				
				distances[i] = result.Distances[i].Value;				
			}
		}
		
		ChartSettings settings = new ChartSettings(isFullScreen);
		// Cost values get two decimals and volume or consumption one.
		if (reportType == ReportType.FUEL_COST) {
			
			settings.fractionDigitCount = 2;
		}
		else {
			settings.fractionDigitCount = 1;
		}
		settings.showValueLabels = isFullScreen;
		
		// Consumption always gets a bar chart, and so does any report without usable distances;
		// the others overlay distance as a line.
		return reportType == ReportType.FUEL_CONSUMPTION || distances == null 
				? ChartHelper.getBarChartView(getContext(), data, yAxisLabel, labels, settings)
				: ChartHelper.getBarAndLineChartView(getContext(), data, distances, yAxisLabel, 
						distanceLabel, labels, settings);
	}
}
