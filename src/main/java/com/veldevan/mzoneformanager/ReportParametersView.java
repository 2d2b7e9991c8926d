/*
 * Compound view with a date range spinner and a vehicle group spinner that edit either the
 * application-wide report settings or one favourite report. Picking a preset range either updates
 * the application setting and broadcasts a refresh intent, or rewrites the favourite in its table
 * and redraws that report. Picking Custom opens a date range dialog, and the dialog's callbacks
 * arrive back here. A flag suppresses the spinner listener while the spinner is changed in code.
 */
package com.veldevan.mzoneformanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.veldevan.mzoneformanager.dal.FavouriteReportsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;
import com.veldevan.mzoneformanager.utils.MySpinner;

import org.joda.time.DateTime;

public class ReportParametersView extends LinearLayout implements SelectDateRangeDialogFragment.SelectDateRangeDialogListener
{
	/**
	 * Decides which of the two modes each change follows.
	 */
	private MZoneReport favouriteReport; // if not null, this is the Favourite Report, eg. if we're on an open Favourite screen
	/**
	 * Set to true before code changes the spinner selection, so the resulting event is not treated
	 * as a user choice. The listener resets it to false after each event.
	 */
	private boolean ignoreDateRangeSpinnerEvent;

	private MySpinner dateRangeSpinner;
	private VehicleGroupSpinner vehicleGroupSpinner;

	public ReportParametersView(Context context)
	{
		this(context, null);
	}

	public ReportParametersView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.report_parameters_view, this, true );

		dateRangeSpinner = (MySpinner)findViewById(R.id.date_range_spinner);
		initializeDateRangeSpinner();

		vehicleGroupSpinner = (VehicleGroupSpinner)findViewById(R.id.vehicle_group_spinner);

		// Sets the initial selection before any listener exists, so startup cannot open the Custom
		// dialog.
		updateView();

		// Posted so the listener is attached only after the view's queued work runs, which comes
		// after the constructor's own selection.
		dateRangeSpinner.post(new Runnable()
		{
			@Override
			public void run()
			{
				dateRangeSpinner.setOnItemSelectedEvenIfUnchangedListener(new DateRangeItemSelectedListener());
			}
		});

		findViewById(R.id.calendar_image).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The calendar icon opens the date range spinner as if it had been tapped.
				dateRangeSpinner.performClick();
			}
		});
	}

	/**
	 * Switches the view into favourite mode and shows the favourite's saved range and vehicle
	 * group instead of the application settings.
	 */
	public void setFavouriteParameters(MZoneReport favouriteReport, ReportParameters reportParams)
	{
		this.favouriteReport = favouriteReport;
		vehicleGroupSpinner.favouriteReport = favouriteReport;
		((DateRangeArrayAdapter)dateRangeSpinner.getAdapter()).favouriteReportId = this.favouriteReport.favouriteReportId;

		// update controls to show this Favourite's settings
		dateRangeSpinner.setSelection(reportParams.DateRange.ordinal());
		vehicleGroupSpinner.setSelection(reportParams.VehicleGroupId);
	}

	private void initializeDateRangeSpinner()
	{
		DateRangeArrayAdapter dateRangeAdapter = new DateRangeArrayAdapter(getContext(), android.R.layout.simple_spinner_item, ReportParameters.ReportDateRange.getAll());
		if (favouriteReport != null)
		{
			dateRangeAdapter.favouriteReportId = favouriteReport.favouriteReportId;
		}
		dateRangeSpinner.setAdapter(dateRangeAdapter);
	}

	/**
	 * Reads the application settings, so in favourite mode it shows the global range rather than
	 * the favourite's.
	 */
	public void updateView()
	{
		ignoreDateRangeSpinnerEvent = true;

		MyApplication app = MyApplication.getInstance();

		ReportParameters.ReportDateRange dateRange = app.getReportDateRange();
		dateRangeSpinner.setSelection(dateRange.ordinal());

		vehicleGroupSpinner.refresh();

		ignoreDateRangeSpinnerEvent = false;
	}

	/**
	 * Called by the dialog with the chosen custom dates. It saves them globally or into the
	 * favourite, then selects Custom without triggering the listener.
	 */
	public void onDialogPositiveClick(DateTime startDate, DateTime endDate)
	{
		MyApplication app = MyApplication.getInstance();

		if (favouriteReport == null)
		{
			app.setReportDateRange(ReportParameters.ReportDateRange.CUSTOM);
			app.setReportCustomStartDate(startDate);
			app.setReportCustomEndDate(endDate);
		}
		else
		{
			changeFavouriteReport(ReportParameters.ReportDateRange.CUSTOM, startDate, endDate);
		}

		ignoreDateRangeSpinnerEvent = true;

		// while the stored range is custom, reinitialize the adapter
		if (app.getReportDateRange() == ReportParameters.ReportDateRange.CUSTOM)
		{
			// Replacing the adapter rebuilds the spinner items; this happens only while the stored
			// application range is CUSTOM.
			initializeDateRangeSpinner();
		}

		dateRangeSpinner.setSelection(ReportParameters.ReportDateRange.CUSTOM.ordinal());

		if (favouriteReport == null)
		{
			// Only the application-wide mode broadcasts a refresh, because in favourite mode
			// changeFavouriteReport has already redrawn the report.
			refreshReports();
		}
	}
	/**
	 * On cancel the spinner returns to the stored application range, hiding the Custom choice that
	 * opened the dialog.
	 */
	public void onDialogNegativeClick()
	{
		ignoreDateRangeSpinnerEvent = true;
		dateRangeSpinner.setSelection(MyApplication.getInstance().getReportDateRange().ordinal());
	}

	private void refreshReports()
	{
		Intent refreshIntent = new Intent(Constants.INTENT_UPDATE_REPORT);
		getContext().sendBroadcast(refreshIntent);
	}

	/**
	 * Start and end dates are written only for CUSTOM; a preset range keeps the favourite's stored
	 * dates, and the constructor used below ignores them.
	 */
	private void changeFavouriteReport(ReportParameters.ReportDateRange dateRange, DateTime startDate, DateTime endDate)
	{
		// replace properties of Favourite with date range, start and end dates
		FavouriteReportsTable table = new FavouriteReportsTable(getContext());
		FavouriteReport favourite = table.get(favouriteReport.favouriteReportId);
		favourite.DateRange = dateRange;
		if (dateRange == ReportParameters.ReportDateRange.CUSTOM)
		{
			favourite.StartDate = startDate;
			favourite.EndDate = endDate;
		}
		table.update(favourite);
		table.dispose();

		// Builds parameters from the updated row, so preset ranges are resolved against today
		// before the report is shown.
		favouriteReport.showReport(new ReportParameters(favourite));

		// persist the value which was selected
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    	// Stores the favourite id in shared preferences under PREF_FAVOURITE_REPORT_ID.
    	sharedPref.edit().putInt(Constants.PREF_FAVOURITE_REPORT_ID, favouriteReport.favouriteReportId).commit();
	}

	protected class DateRangeItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
     	/**
     	 * The position maps to a ReportDateRange through its ordinal, because the adapter holds
     	 * getAll() in declaration order.
     	 */
     	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
     		// don't let the initialize of the spinner cause the Custom dialog to show!
        	if (!ignoreDateRangeSpinnerEvent)
        	{
	        	// if user selects "Custom...", show the dialog instead
	        	if (pos == ReportParameters.ReportDateRange.CUSTOM.ordinal())
	        	{
	        		SelectDateRangeDialogFragment dialog = new SelectDateRangeDialogFragment();
	        		if (favouriteReport != null)
	        		{
		        		FavouriteReportsTable table = new FavouriteReportsTable(getContext());
		        		FavouriteReport favouriteReportEntity = table.get(favouriteReport.favouriteReportId);
		        		table.dispose();
		        		// In favourite mode the dialog starts from the favourite's saved custom
		        		// dates.
		        		dialog.startDate = favouriteReportEntity.StartDate;
		        		dialog.endDate = favouriteReportEntity.EndDate;
	        		}
	        		dialog.DialogListener = ReportParametersView.this;
	        		dialog.show(((Activity)getContext()).getFragmentManager(), null);
	        	}
	        	else
	        	{
		        	ReportParameters.ReportDateRange selectedDateRange = ReportParameters.ReportDateRange.values()[pos];
	
		        	// if this is the Reports list, change the app-wide date range and refresh the reports
		        	if (favouriteReport == null)
		        	{
		        		MyApplication.getInstance().setReportDateRange(selectedDateRange);
	
		        		refreshReports();
		        	}
		        	else
		        	{
		        		changeFavouriteReport(selectedDateRange, null, null);
		        	}
	        	}
        	}
        	// Reset after every event, ignored or not, so each code-driven change suppresses
        	// exactly one callback.
        	ignoreDateRangeSpinnerEvent = false;
        }

     	public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }
}
