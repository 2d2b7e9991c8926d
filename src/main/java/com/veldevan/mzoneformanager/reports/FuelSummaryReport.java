/*
 * Shows fuel totals for a vehicle group over a date range. GetReportData asks FuelApi for a
 * FuelSummary, and ShowReportData writes its totals into views looked up once in the constructor.
 * In full-screen mode it also fills per-vehicle averages, a current fuel level table and a
 * top-vehicle table. Both tables are trimmed back to their fixed header rows before new rows are
 * appended, so repeated displays replace rather than accumulate rows.
 */
package com.veldevan.mzoneformanager.reports;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.veldevan.mzoneformanager.MZoneReport;
import com.veldevan.mzoneformanager.R;
import com.veldevan.mzoneformanager.ReportType;
import com.veldevan.mzoneformanager.ValueWithUnitView;
import com.veldevan.mzoneformanager.apiclient.FuelApi;
import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.entities.FuelSummary;
import com.veldevan.mzoneformanager.entities.Vehicle;

import java.text.NumberFormat;

public class FuelSummaryReport extends MZoneReport {

	private ValueWithUnitView totalVolume;
	private ValueWithUnitView totalCost;
	private ValueWithUnitView averageConsumption;
	/**
	 * From here down, fields are looked up only in full-screen mode and stay null in the compact
	 * layout.
	 */
	private TextView vehicleCount;
	private ValueWithUnitView vehicleVolume;
	private ValueWithUnitView vehicleCost;
	private TableLayout topTable;
	private TableLayout topFuelLevelTable;
	private View childView;

	public FuelSummaryReport(Context context) {

		this(context, false);
	}
	
	public FuelSummaryReport(Context context, boolean isFullScreen) {
		super(context);
		
		this.context = context;
		// Both fields are set before inflating because the layout choice and the extra lookups
		// depend on isFullScreen.
		this.isFullScreen = isFullScreen;
		
		reportType = ReportType.FUEL_SUMMARY;
		defaultReportTitle = context.getString(R.string.report_title_fuel_summary);

		childView = inflate(context, isFullScreen ? R.layout.report_fuel_summary_full : R.layout.report_fuel_summary, reportDataView);
		
		totalVolume = (ValueWithUnitView)childView.findViewById(R.id.total_volume);
		totalCost = (ValueWithUnitView)childView.findViewById(R.id.total_cost);
		averageConsumption = (ValueWithUnitView)childView.findViewById(R.id.average_consumption);
		
		if (isFullScreen) {
			
			exportView = reportDataView.findViewById(R.id.export_view);
			
			vehicleCount = (TextView)childView.findViewById(R.id.vehicle_count);
			vehicleVolume = (ValueWithUnitView)childView.findViewById(R.id.vehicle_volume);
			vehicleCost = (ValueWithUnitView)childView.findViewById(R.id.vehicle_cost);
			
			topFuelLevelTable = (TableLayout)childView.findViewById(R.id.top_fuel_level_table);
			topTable = (TableLayout)childView.findViewById(R.id.top_table);
		}
	}
	
	@Override
	protected ServiceResponse GetReportData(ResponseMode responseMode) {
		
		FuelApi api = new FuelApi();
						
		// Uses the plain start and end dates; no grouping period applies to a summary.
		return api.getFuelSummary(responseMode, reportParameters.VehicleGroupId, reportParameters.StartDate, reportParameters.EndDate);
	}

	@Override
	protected void ShowReportData(ServiceResponse response) {

		FuelSummary result = (FuelSummary) response.result;
		
		totalVolume.setValue(result.TotalVolume);
		totalCost.setValue(result.TotalCost);
		averageConsumption.setValue(result.AverageConsumption);
		
		if (isFullScreen) {
			
			int reportDays = result.NumberOfDays();
			
			vehicleCount.setText(String.format(getResources().getString(R.string.x_vehicles), result.VehicleCount));

			// A VehicleCount of 0 shows 0 rather than dividing; e.g. 500 volume over 4 vehicles
			// gives 125.
			vehicleVolume.setValue(result.VehicleCount > 0 ? result.TotalVolume.floatValue() / result.VehicleCount : 0);		
			vehicleCost.setValue(result.VehicleCount > 0 ? result.TotalCost.floatValue() / result.VehicleCount : 0);
			
			// keep the two header rows, drop rows from a previous run
			if (topFuelLevelTable.getChildCount() > 2) {
				topFuelLevelTable.removeViews(2, topFuelLevelTable.getChildCount() - 2);
			}
			
			int index = 1;
			// One row per vehicle in the order received, numbered from 1.
			for (Vehicle vehicle : result.CurrentFuelLevel) {
				
				View row = inflate(context,  R.layout.top_fuel_level_row, null);
				
				((TextView)row.findViewById(R.id.number)).setText(String.valueOf(index++));
				((TextView)row.findViewById(R.id.description)).setText(vehicle.Description);
				((ValueWithUnitView)row.findViewById(R.id.distance)).setValue(vehicle.Distance);
				
				// A missing fuel level is shown as "?".
				if (vehicle.FuelLevel == null) {
					
					((TextView)row.findViewById(R.id.fuel_level)).setText("?");
				}
				else {
					
					// FuelLevel is a string holding a fraction; the percent format scales it by
					// 100, so "0.75" shows as 75%. A non-numeric string makes parseFloat throw
					// NumberFormatException.
					final String percent = NumberFormat.getPercentInstance().format(Float.parseFloat(vehicle.FuelLevel));

					((TextView)row.findViewById(R.id.fuel_level)).setText(percent);
				}
				
				topFuelLevelTable.addView(row);
			}
						
			// Keeps only the first row of the top table and drops rows from a previous display.
			if (topTable.getChildCount() > 1) {
				topTable.removeViews(1, topTable.getChildCount() - 1);
			}
			
			// Volume rows come first, then the consumption title; each call to showTopVehicles
			// adds its own header row.
			showTopVehicles(result.TopFuelVolume, reportDays, true);
			
			TextView topTime = (TextView)inflate(context, R.layout.top_table_title, null);
			topTime.setText(R.string.top_5_fuel_consumption);
			topTable.addView(topTime);
			
			showTopVehicles(result.TopFuelConsumption, reportDays, false);			
		}
	}
	
	/**
	 * Adds a header row, then one numbered row per vehicle with volume, distance and consumption.
	 * The column the list is ranked by, volume or consumption, is shown in the theme's green.
	 */
	private void showTopVehicles(Vehicle[] vehicles, int reportDays, boolean volume) {
		
		View headerRow = inflate(context,  R.layout.top_fuel_header, null);
		topTable.addView(headerRow);
		
		int index = 1;
		for (Vehicle vehicle : vehicles) {
			
			View row = inflate(context,  R.layout.top_fuel_row, null);

			((TextView)row.findViewById(R.id.number)).setText(String.valueOf(index++));
			((TextView)row.findViewById(R.id.description)).setText(vehicle.Description);
			((ValueWithUnitView)row.findViewById(R.id.volume)).setValue(vehicle.Volume);
			((ValueWithUnitView)row.findViewById(R.id.distance)).setValue(vehicle.Distance);
			((ValueWithUnitView)row.findViewById(R.id.consumption)).setValue(vehicle.Consumption);
			// highlight the column the table is ranked by
			((ValueWithUnitView)row.findViewById(volume ? R.id.volume : R.id.consumption))
				.setTextColor(getResources().getColor(R.color.theme_green));
			
			topTable.addView(row);
		}

	}
}
