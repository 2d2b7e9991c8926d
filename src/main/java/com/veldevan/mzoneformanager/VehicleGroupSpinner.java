/*
 * A spinner of vehicle groups read once from VehicleGroupsTable, whose initial selection is the
 * app's current report group applied through refresh. When favouriteReport is null, picking a
 * group changes the app-wide report group and broadcasts a report update. When favouriteReport is
 * set, the pick rewrites that favourite report's group, shows the report again and stores its id
 * in preferences. The selection listener is attached from a posted Runnable, after the constructor
 * has already applied the initial selection.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.veldevan.mzoneformanager.dal.FavouriteReportsTable;
import com.veldevan.mzoneformanager.dal.VehicleGroupsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;
import com.veldevan.mzoneformanager.entities.VehicleGroup;

import java.util.UUID;

public class VehicleGroupSpinner extends LinearLayout {

	private Spinner spinner;
	/**
	 * Loaded once in the constructor. Array positions match adapter positions, which setSelection
	 * relies on.
	 */
	private VehicleGroup[] vehicleGroups;
	/**
	 * When null, selections change the app-wide report group; when set, they edit this favourite
	 * report instead.
	 */
	public MZoneReport favouriteReport;
	
	public VehicleGroupSpinner(Context context) {
	    this(context, null);
	}

	public VehicleGroupSpinner(Context context, AttributeSet attrs) {
	    super(context, attrs);

	    LayoutInflater inflater = (LayoutInflater)getContext().
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.vehicle_group_spinner, this, true);

	    spinner = (Spinner)findViewById(R.id.spinner);
	    
	    VehicleGroupsTable table = new VehicleGroupsTable(MyApplication.getInstance());
	    vehicleGroups = table.getAll();
	    // The table is disposed right after reading; the array stays in memory.
	    table.dispose();
	    
	    ArrayAdapter<VehicleGroup> adapter = new ArrayAdapter<VehicleGroup>(getContext(), android.R.layout.simple_spinner_item, vehicleGroups);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);

	    refresh();
	    
	    spinner.post(new Runnable() {
			@Override
			public void run() {
				spinner.setOnItemSelectedListener(new VehicleGroupItemSelectedListener());
			}
	    });
	    
	    // A tap anywhere on this layout opens the spinner's dropdown.
	    this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	spinner.performClick();
			}
	    });
	}

	public void refresh() {
	    UUID vehicleGroupId = MyApplication.getInstance().getReportVehicleGroupId();
	    setSelection(vehicleGroupId);
	}
	
	/**
	 * Selects the position whose group id matches. A null or unknown id leaves the selection
	 * unchanged, and with duplicate ids the last match wins.
	 */
	public void setSelection(UUID vehicleGroupId) {
		for (int i = 0; i < vehicleGroups.length; i++) {
			if (vehicleGroups[i].Id.equals(vehicleGroupId))
				spinner.setSelection(i);
		}
	}
	
	protected class VehicleGroupItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			VehicleGroup vehicleGroup = (VehicleGroup)parent.getItemAtPosition(pos);
			if (favouriteReport == null) {
				MyApplication.getInstance().setReportVehicleGroup(vehicleGroup.Id, vehicleGroup.Description);
				
				// The extras tell receivers that the report parameters changed and that the map
				// should be cleared.
				Intent intent = new Intent(Constants.INTENT_UPDATE_REPORT);
				intent.putExtra(Constants.EXTRA_PARAMETERS_CHANGED, true);
				intent.putExtra(Constants.EXTRA_CLEAR_MAP, true);
				getContext().sendBroadcast(intent);
				
			} else {
				FavouriteReportsTable table = new FavouriteReportsTable(getContext());
				// Loads the stored favourite by id, changes only its vehicle group and writes it
				// back before showing the report with parameters built from it.
				FavouriteReport report = table.get(favouriteReport.favouriteReportId);
				report.VehicleGroupId = vehicleGroup.Id;
				table.update(report);
				table.dispose();
				
				favouriteReport.showReport(new ReportParameters(report));
				
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
	            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
	            // Stores this favourite report's id under PREF_FAVOURITE_REPORT_ID; commit writes
	            // synchronously.
	            sharedPrefEditor.putInt(Constants.PREF_FAVOURITE_REPORT_ID, favouriteReport.favouriteReportId).commit();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
