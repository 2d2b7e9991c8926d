/*
 * Shows one vehicle's details: its description, the time since its last event, its last known
 * location with a marker coloured by age, an icon loaded in the background, a poll action and a
 * date-grouped list of recent trips. init must be called with a vehicle before getTrips or a poll,
 * because the background tasks read selectedVehicle. Trip requests go through the shared asyncTask
 * field, and a new one starts only while that field is null. getTrips first reads the cache, and
 * GetTripsTask.onPostExecute follows up with a forced refresh when the cached result is missing or
 * stale. init cancels any running trips task before a different vehicle is shown.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceError;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.VehicleApi;
import com.veldevan.mzoneformanager.entities.EntityList;
import com.veldevan.mzoneformanager.entities.Trip;
import com.veldevan.mzoneformanager.entities.Vehicle;
import com.veldevan.mzoneformanager.utils.GroupedListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

public class VehicleDetailsView extends LinearLayout {
	
	/**
	 * Set by init and read on background threads by the poll and trips tasks, so it must be set
	 * before either task runs.
	 */
	private Vehicle selectedVehicle;
	private ImageView vehicleIcon;
	private TextView vehicleDescription;
	private TextView lastEventTime;
	private ImageView markerIcon;
	private TextView locationName;
	private TextView locationTime;
	private Button pollButton;
	private View pollProgress;
	private View pollSuccess;
	private View lastTrips;
	private View refreshTrips;
	private View loadingTrips;
	private ListView tripsListView;
	private View noTrips;
	private View tripsLayout;
	/**
	 * Set by getTrips so the next successful load fades the trips layout in. It is cleared after
	 * the animation, so later refreshes appear without the fade.
	 */
	private boolean fadeInTrips;
	/**
	 * The running trips task, or null. Refresh taps and getTrips start a request only when it is
	 * null; it is cleared on completion, on cancellation and in init.
	 */
	private GetTripsTask asyncTask;
	/**
	 * The trip row last tapped, kept so that tapping a different row can collapse it first.
	 */
	private TripListItem selectedTripView;
	
	public VehicleDetailsView(Context context)
	{
	    this(context, null);
	}

	public VehicleDetailsView(Context context, AttributeSet attrs) {
	    super(context, attrs);

	    LayoutInflater inflater = (LayoutInflater)getContext().
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The layout is attached directly to this view, so the findViewById calls below find its
	    // children.
	    inflater.inflate(R.layout.vehicle_details_view, this, true);

	    // Get a reference to the controls in the layout
	    vehicleIcon = (ImageView)findViewById(R.id.vehicle_icon);
	    vehicleDescription = (TextView)findViewById(R.id.vehicle_description);
	    lastEventTime = (TextView)findViewById(R.id.last_event_time);
	    markerIcon = (ImageView)findViewById(R.id.marker_icon);
	    locationName = (TextView)findViewById(R.id.location_name);
	    locationTime = (TextView)findViewById(R.id.location_time);
	    pollButton = (Button)findViewById(R.id.poll);
	    pollProgress = findViewById(R.id.poll_progress);
	    pollSuccess = findViewById(R.id.poll_success);
	    lastTrips = findViewById(R.id.last_trips);
	    refreshTrips = findViewById(R.id.refresh_trips);
	    loadingTrips = findViewById(R.id.loading_trips);
	    tripsListView = (ListView)findViewById(R.id.trips_list);
	    noTrips = findViewById(R.id.no_trips);
	    tripsLayout = findViewById(R.id.trips_layout);
	    
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	// remove dark background and back icon.
			findViewById(R.id.back_to_vehicles).setBackgroundResource(0);
			findViewById(R.id.back_icon).setVisibility(View.GONE);
			// show padding with location color
			findViewById(R.id.padding).setVisibility(View.VISIBLE);
		}
	    
	    // The button is hidden while polling so a second tap cannot start another poll.
	    // PollVehicleTask either shows the success mark or brings the button back.
	    pollButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pollButton.setVisibility(View.GONE);
				pollProgress.setVisibility(View.VISIBLE);
				PollVehicleTask pollTask = new PollVehicleTask();
				pollTask.execute();
			}
	    });
	    
	    lastTrips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A refresh tap is ignored while a trips request is already running.
				if (asyncTask == null) {
					refreshTrips.setVisibility(View.GONE);
					loadingTrips.setVisibility(View.VISIBLE);

					asyncTask = new GetTripsTask();
					// FORCE_REFRESH bypasses the cache. When it finishes, onPostExecute shows the
					// refresh control again rather than retrying.
					asyncTask.execute(ResponseMode.FORCE_REFRESH);
				}
			}
	    });
	    
	    tripsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a different row is collapsed; the tapped row then updates itself through
				// expandedChanged.
				if (selectedTripView != null && !selectedTripView.equals(view))
					// forces other trip view to collapse
					selectedTripView.setExpanded(false);

				selectedTripView = (TripListItem)view;
				selectedTripView.expandedChanged();
			}
	    });
	}
	
	/**
	 * Fills the header from the vehicle and resets the poll and trip controls. It does not load
	 * trips; getTrips does. vehicle.LastKnownLocation is read without a null check, so it must be
	 * set.
	 */
	public void init(Vehicle vehicle) {
		this.selectedVehicle = vehicle;
		vehicleDescription.setText(vehicle.Description);
		lastEventTime.setText(Html.fromHtml(getEventTimeDiffString(vehicle)));
		
		String placeName = vehicle.LastKnownLocation.Location;
		// A null or empty location name falls back to the unknown-location string.
		if (TextUtils.isEmpty(placeName))
			placeName = this.getResources().getString(R.string.unknown_location);
		locationName.setText(placeName);
		locationTime.setText(vehicle.LastKnownLocation.getLocalTimestamp().toString(DateTimeFormat.mediumDateTime()));
		
		DateTime timestamp = vehicle.LastKnownLocation.getUtcTimestamp();
		// LocationFragment.getMapMarkerType picks the marker colour from the UTC timestamp of the
		// last known location.
		switch(LocationFragment.getMapMarkerType(timestamp)) {
		case GREEN:
			markerIcon.setImageDrawable(getResources().getDrawable(R.drawable.marker_green));
			break;
		case AMBER:
			markerIcon.setImageDrawable(getResources().getDrawable(R.drawable.marker_amber));
			break;
		case RED:
			markerIcon.setImageDrawable(getResources().getDrawable(R.drawable.marker_red));
			break;
		case GRAY:
			markerIcon.setImageDrawable(getResources().getDrawable(R.drawable.marker_gray));
			break;
		}
		
		GetVehicleIconTask getIconTask = new GetVehicleIconTask();
		getIconTask.execute(vehicle.Id);
		
		pollButton.setVisibility(View.VISIBLE);
		pollProgress.setVisibility(View.GONE);
		pollSuccess.setVisibility(View.GONE);
		loadingTrips.setVisibility(View.GONE);
		tripsListView.setVisibility(View.GONE);
		noTrips.setVisibility(View.GONE);
		refreshTrips.setVisibility(View.GONE);

		// Cancelling the previous vehicle's trips task stops its result from being drawn here.
		// Clearing the field lets the next getTrips start a new request.
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}
	
	/**
	 * Shows the loading indicator and starts a cache-only read. If a request is already running,
	 * only the indicator and the fade flag change.
	 */
	public void getTrips() {
		fadeInTrips = true;
		loadingTrips.setVisibility(View.VISIBLE);
		if (asyncTask == null) {
			asyncTask = new GetTripsTask();
			asyncTask.execute(ResponseMode.CACHE_ONLY);
		}
	}
	

	/**
	 * Builds the last-event text with the elapsed time in bold, in the largest unit that still
	 * counts at least two. For example, 5400 seconds gives 90 minutes, and 200000 seconds gives 2
	 * days because getStandardDays truncates.
	 */
	private String getEventTimeDiffString(Vehicle vehicle) {
		Duration timeDiff = new Duration(vehicle.LastKnownLocation.getUtcTimestamp(), DateTime.now(DateTimeZone.UTC));
		long seconds = timeDiff.getStandardSeconds();
		String time;
		// A timestamp in the future gives the bare seconds word with no number.
		if (seconds < 0)
			time = getResources().getString(R.string.seconds);
		else if (seconds < 120) /* 2 minutes */
			time = seconds + " " + getResources().getString(R.string.seconds);
		else if (seconds < 7200) /* 2 hours */
			time = timeDiff.getStandardMinutes() + " " + getResources().getString(R.string.minutes);
		else if (seconds < 172800) /* 2 days */
			time = timeDiff.getStandardHours() + " " + getResources().getString(R.string.hours);
		else if (seconds < 31536000) /* 1 year */
			time = timeDiff.getStandardDays() + " " + getResources().getString(R.string.days);
		else
			time = getResources().getString(R.string.more_than_year);
		
		// The result contains HTML bold tags, which init renders through Html.fromHtml.
		return String.format(getResources().getString(R.string.last_event_received), "<b>" + time + "</b>");
	}
    
    /**
     * Fetches the vehicle icon off the main thread using the app cache directory. The image is
     * replaced only when a bitmap comes back.
     */
    private class GetVehicleIconTask extends AsyncTask<UUID, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(UUID... params) {
			if (params.length > 0) {
				VehicleApi vehicleApi = new VehicleApi();
				return vehicleApi.getIcon(getContext().getCacheDir(), params[0]);
			} else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Bitmap icon) {
			if (icon != null)
				vehicleIcon.setImageBitmap(icon);
		}
	}

	/**
	 * Asks the service to poll the selected vehicle, then updates the poll controls with the
	 * outcome.
	 */
	private class PollVehicleTask extends AsyncTask<Void, Void, ServiceResponse<Void>> {

		@Override
		protected ServiceResponse<Void> doInBackground(Void... params) {
			VehicleApi vehicleApi = new VehicleApi();
			return vehicleApi.pollVehicle(selectedVehicle.Id);
		}
		
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected void onPostExecute(ServiceResponse<Void> result) {
			// On success the success mark replaces the progress indicator, and the poll button
			// stays hidden.
			if (result.isSuccess()) {
				pollSuccess.setVisibility(View.VISIBLE);
				pollProgress.setVisibility(View.GONE);
			} else {
				// The poll button comes back so the user can try again.
				pollProgress.setVisibility(View.GONE);
				pollButton.setVisibility(View.VISIBLE);
				Toast.makeText(getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
    /**
     * Loads the vehicle's trips in the given mode and fills the list with one section per date.
     * AUTO is used when no mode is passed.
     */
    public class GetTripsTask extends AsyncTask<ResponseMode, Void, ServiceResponse<EntityList<Trip>>> {
		private ResponseMode mode;

		@Override
		protected ServiceResponse<EntityList<Trip>> doInBackground(ResponseMode... params) {
			// The mode is kept in a field so onPostExecute can tell whether this request was
			// already a forced refresh.
			mode = params.length > 0 ? params[0] : ResponseMode.AUTO;
			VehicleApi vehicleApi = new VehicleApi();
			return vehicleApi.getTrips(selectedVehicle.Id, mode);
		}
		
		@Override
		protected void onCancelled() {
			// Cleared so the refresh tap and getTrips can start a new request, unless a newer task
			// has already taken its place.
			if (asyncTask == this)
				asyncTask = null;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ServiceResponse<EntityList<Trip>> result) {
			// Cleared first so the branch at the end can put a follow-up task in its place.
			asyncTask = null;
			
			if (result.isSuccess()) {
				EntityList<Trip> trips = result.result;
				GroupedListAdapter adapter = new GroupedListAdapter(getContext(), R.layout.trip_list_header);
				
				HashMap<String, ArrayList<Trip>> groupedTrips = Trip.getGroupedTrips(trips.Items);
				// The keys are date strings parsed below with YYYY-MM-dd. After sorting, the loop
				// walks them from the last key down, so the latest date is listed first.
				Object[] datesArray = groupedTrips.keySet().toArray();
				// sort so we can iterate in reverse chronological order
				Arrays.sort(datesArray);
				for (int i=datesArray.length-1; i>=0; i--) {
					TripListAdapter sectionAdapter = new TripListAdapter(getContext(), groupedTrips.get(datesArray[i]));	
					DateTime date = DateTime.parse((String)datesArray[i], DateTimeFormat.forPattern("YYYY-MM-dd"));
					// Each date becomes a section headed in medium date format, backed by its own
					// TripListAdapter.
					adapter.addSection(date.toString(DateTimeFormat.mediumDate()), sectionAdapter);
				}
				
				tripsListView.setAdapter(adapter);
				tripsListView.setVisibility(View.VISIBLE);
				// The list is shown even when it is empty; the no-trips message appears only for
				// zero items.
				noTrips.setVisibility(trips.Items.length == 0 ? View.VISIBLE : View.GONE);
				loadingTrips.setVisibility(View.GONE);
				
				if (fadeInTrips) {
					Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
					tripsLayout.startAnimation(fadeIn);
					fadeInTrips = false;
				}
			}
			
			// If the cache retrieved was older than an hour, get new trips in silent mode.
			// In the meantime users can expand the trips displayed. A forced refresh that fails
			// is not repeated; the refresh control is shown instead.
			if (mode == ResponseMode.FORCE_REFRESH || result.error != ServiceError.NO_CACHED_DATA && result.result != null && !result.time.isBefore(DateTime.now().minusHours(Constants.TRIPS_EXPIRE_AFTER_HOURS))) {
				refreshTrips.setVisibility(View.VISIBLE);
				loadingTrips.setVisibility(View.GONE);
			} else {
				asyncTask = new GetTripsTask();
				asyncTask.execute(ResponseMode.FORCE_REFRESH);
			}
		}
	}
}
