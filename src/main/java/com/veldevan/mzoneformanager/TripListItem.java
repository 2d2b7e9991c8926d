/*
 * A list row for one trip that switches between a compact and a detailed layout according to the
 * trip's isSelected flag. It can also fetch what is needed to draw the trip on a map. init must
 * run before the row is compared, expanded or tapped, because those read trip. Tapping Plot starts
 * two background tasks, one for positions and one for exceptions; whichever finishes second calls
 * plotTrip, which broadcasts the trip with both lists and restores the button. A failed task shows
 * its error as a toast, and a failed or cancelled task restores the button.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.TripsApi;
import com.veldevan.mzoneformanager.entities.EntityList;
import com.veldevan.mzoneformanager.entities.Trip;
import com.veldevan.mzoneformanager.entities.TripException;
import com.veldevan.mzoneformanager.utils.DateHelper;

import java.util.Locale;

import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

public class TripListItem extends RelativeLayout {

	/**
	 * Loads the trip's position arrays off the main thread; with no parameter the id is 0.
	 */
	public class GetTripPositionsTask extends AsyncTask<Long, Void, ServiceResponse> {

		@Override
		protected ServiceResponse doInBackground(Long... params) {
			
			long tripId = 0;
			if(params.length > 0) tripId = params[0];						

			TripsApi api = new TripsApi();
			return api.getPositions(tripId);
		}

		@Override
		protected void onPostExecute(ServiceResponse result) {
			// Clears the reference so the Plot guard allows a new run once both tasks have
			// finished.
			asyncTaskPositions = null;			
			
			if(!result.isSuccess()) {
				Toast.makeText(getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();	
				taskEnded();
				return;
			}

			// Plots only if the exceptions task has already delivered; otherwise that task plots
			// when it finishes.
			tripPositions = (EntityList<float[]>)result.result;			
			if(tripExceptions != null)
				plotTrip();
		}

		@Override
		protected void onCancelled() {
			asyncTaskPositions = null;			
			taskEnded();
		}
	}

	/**
	 * Counterpart of the positions task, loading the trip's exceptions.
	 */
	public class GetTripExceptionsTask extends AsyncTask<Long, Void, ServiceResponse> {

		@Override
		protected ServiceResponse doInBackground(Long... params) {
			
			long tripId = 0;
			if(params.length > 0) tripId = params[0];						

			TripsApi api = new TripsApi();
			return api.getExceptions(tripId);
		}

		@Override
		protected void onPostExecute(ServiceResponse result) {
			asyncTaskExceptions = null;			
			
			if(!result.isSuccess()) {
				Toast.makeText(getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();	
				taskEnded();
				return;
			}

			// Plots only if the positions task has already delivered its list.
			tripExceptions = (EntityList<TripException>)result.result;			
			if(tripPositions != null)
				plotTrip();
		}

		@Override
		protected void onCancelled() {
			asyncTaskExceptions = null;			
			taskEnded();
		}
	}
	
	private Context context;
	private Trip trip;
	
	private Button plot;
	private View progressView;
	
	private GetTripPositionsTask asyncTaskPositions;
	private GetTripExceptionsTask asyncTaskExceptions;

	/**
	 * Both stay null until fetched and are reset on each Plot tap, so a list from an earlier run
	 * cannot trigger plotting.
	 */
	private EntityList<float[]> tripPositions;
	private EntityList<TripException> tripExceptions;
	
	private View simpleView, detailsView;
	
	public TripListItem(Context context) {
		super(context);
		this.context = context;
		inflate(context, R.layout.trip_list_item, this);
		this.setBackgroundResource(R.drawable.trip_item_selector);
		
		simpleView = this.findViewById(R.id.simple_view);
		detailsView = this.findViewById(R.id.details_view);
		plot = (Button)this.findViewById(R.id.plot);
		progressView = this.findViewById(R.id.progress);
	}	

	public void init(Trip trip)
	{
		this.trip = trip;

		// The time from start to end; DateHelper formats its whole seconds.
		Duration duration  = new Duration(trip.StartLocalTimestamp, trip.EndLocalTimestamp);

		MyApplication app = MyApplication.getInstance();
		String distanceUnit = app.getDistanceMeasurementUnit().getAbbreviation();

		// A distance of 12.345 with unit "km" becomes "12.3 km", using the default locale's
		// decimal separator.
		String distance = String.format(Locale.getDefault(), "%.1f %s", trip.Distance, distanceUnit);
		String durationString = DateHelper.durationToString(duration.getStandardSeconds());

		// simple view
		((TextView)this.findViewById(R.id.date)).setText(trip.EndLocalTimestamp.toString(DateTimeFormat.shortTime()));
		((TextView)this.findViewById(R.id.place)).setText(trip.EndLocation);
		((TextView)this.findViewById(R.id.distance_duration)).setText(new StringBuilder(distance).append(" / ").append(durationString).toString());

		// details view
		((TextView)this.findViewById(R.id.start_date)).setText(trip.StartLocalTimestamp.toString(DateTimeFormat.shortTime()));
		((TextView)this.findViewById(R.id.start_place)).setText(trip.StartLocation);
		((TextView)this.findViewById(R.id.end_date)).setText(trip.EndLocalTimestamp.toString(DateTimeFormat.shortTime()));
		((TextView)this.findViewById(R.id.end_place)).setText(trip.EndLocation);
		((TextView)this.findViewById(R.id.distance)).setText(String.format(context.getResources().getString(R.string.distance_with_value), distance));
		((TextView)this.findViewById(R.id.duration)).setText(String.format(context.getResources().getString(R.string.duration_with_value), durationString));
		((TextView)this.findViewById(R.id.exceptions)).setText(String.format(context.getResources().getString(R.string.exceptions), trip.NumberOfExceptions));
		
		plot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignores taps while either fetch is still running.
				if(asyncTaskPositions != null || asyncTaskExceptions != null)
					return;

				progressView.setVisibility(View.VISIBLE);
				plot.setVisibility(View.GONE);

				// Cleared so each task's null check sees only data from this run.
				tripPositions = null;
				tripExceptions = null;
				
				asyncTaskPositions = new GetTripPositionsTask();
				asyncTaskExceptions = new GetTripExceptionsTask();
				
				// Both tasks start together with the same trip id.
				asyncTaskPositions.execute(trip.Id);
				asyncTaskExceptions.execute(trip.Id);
			}
		});
		
		// Starts in the idle state, with Plot visible and the progress view hidden.
		plot.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		
		updateView();
	}
	
	@Override
	public boolean equals(Object object)
	{
		// Rows are equal when their trips have the same Id; both rows must have been initialised.
		return (object != null && object instanceof TripListItem && trip.Id == ((TripListItem)object).trip.Id);
	}

	/**
	 * Toggles only when the requested state differs from the trip's flag, so repeated calls with
	 * the same value do nothing.
	 */
	public void setExpanded(boolean expanded) {	
		if(expanded != trip.isSelected)
			expandedChanged();
	}
	
	public void expandedChanged()
	{
		// The expanded state is stored on the Trip, not on the view, so any row later initialised
		// with this trip shows the same state.
		trip.isSelected = !trip.isSelected;
		updateView();
	}

	private void updateView()
	{
		if(trip.isSelected)
		{
			// Marks the row activated, which state-aware backgrounds such as the selector set in
			// the constructor can react to.
			setActivated(true);
			simpleView.setVisibility(GONE);
			detailsView.setVisibility(VISIBLE);
		}
		else
		{
			setActivated(false);
			simpleView.setVisibility(VISIBLE);
			detailsView.setVisibility(GONE);
		}
	}
	
	private void plotTrip()
	{
		Intent intent = new Intent(Constants.INTENT_PLOT_TRIP);
		// The trip and both lists travel as intent extras, so their types must be ones putExtra
		// accepts.
		intent.putExtra(Constants.EXTRA_TRIP, trip);
		intent.putExtra(Constants.EXTRA_TRIP_POSITIONS, tripPositions);
		intent.putExtra(Constants.EXTRA_TRIP_EXCEPTIONS, tripExceptions);
		context.sendBroadcast(intent); 
		
		// Plotting ends the run, so the Plot button comes back.
		taskEnded();
	}
	
	/**
	 * The shared end point of every fetch path: it hides the progress view and shows Plot again.
	 */
	private void taskEnded() {

		plot.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}
}
