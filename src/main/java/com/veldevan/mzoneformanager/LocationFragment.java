/*
 * Shows each vehicle's last known position as a colored marker on a Google map, lists the shown
 * vehicles beside it, and can overlay a selected trip with start, end and exception markers.
 * onCreateView inflates the layout and, when a map exists, calls initListeners to register three
 * broadcast receivers plus view listeners. onResume calls refreshLocations, which runs at most one
 * GetLastKnownLocationsTask at a time. The task's onPostExecute rebuilds markers, the vehicle list
 * and the per-color counts, and may zoom to fit or request a forced refresh. The flags
 * parametersChanged and clearMap, set by creation or by the refresh broadcast, steer what the next
 * completed load does.
 */
package com.veldevan.mzoneformanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceError;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.apiclient.VehicleApi;
import com.veldevan.mzoneformanager.entities.EntityList;
import com.veldevan.mzoneformanager.entities.MapMarker.MapMarkerType;
import com.veldevan.mzoneformanager.entities.Trip;
import com.veldevan.mzoneformanager.entities.TripException;
import com.veldevan.mzoneformanager.entities.UnitLocation;
import com.veldevan.mzoneformanager.entities.Vehicle;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class LocationFragment extends Fragment {
  /**
   * Static, so it outlives one fragment instance: when re-inflation fails because the map fragment
   * already exists, the view from the earlier instance is reused.
   */
  private static View view;

  private GoogleMap map;
  private View progressView;
  private VehicleGroupSpinner vehicleGroupSpinner;
  private ListView vehicleListView;
  private View vehiclesView;
  private View markersView;
  private View markerDefinitions;
  private boolean hideMarkerDefinitions;
  private View closeMarkerDefinitions;
  private ToggleMapMarker greenMarker;
  private ToggleMapMarker amberMarker;
  private ToggleMapMarker redMarker;
  private ToggleMapMarker grayMarker;
  private VehicleDetailsView vehicleDetailsView;

  private EntityList<UnitLocation> lastKnownPositions;
  private ArrayList<Vehicle> vehicleList;
  /**
   * Every vehicle marker gets exactly this title, and getInfoContents compares titles against it
   * to recognise vehicle markers; the unit id travels in the snippet.
   */
  private final String VEHICLE_MARKER = "8b5ec3d4-2097-4797-994f-e650cfefdc2d";
  /**
   * Prefix of trip exception marker titles; the exception description is appended after it and cut
   * off again in getInfoContents.
   */
  private final String TRIP_EXCEPTION_MARKER = "f459c906-11ac-4cc1-98a2-919ea3a52545";
  /**
   * Non-null while a load runs; refreshLocations starts a task only when it is null, and
   * onPostExecute, onCancelled and onStop clear it.
   */
  private GetLastKnownLocationsTask asyncTask;
  private Vehicle selectedVehicle;
  private BroadcastReceiver changeMapTypeBroadcastReceiver;
  private BroadcastReceiver refreshBroadcastReceiver;
  private BroadcastReceiver plotTripBroadcastReceiver;
  /**
   * When true, the next successful load hides the progress view and zooms to fit all plotted
   * vehicles, after which it is reset.
   */
  private boolean parametersChanged;
  /**
   * When true, the next completed load calls map.clear(), removing every overlay including a
   * plotted trip, instead of removing only the old vehicle markers.
   */
  private boolean clearMap;
  private Polyline plottedTrip;
  private ArrayList<Marker> plottedTripMarkers;
  private Trip selectedTrip;
  /**
   * True only after initListeners ran, which happens only when a map was obtained; onDestroyView
   * unregisters the receivers only in that case.
   */
  private boolean broadcastReceiversRegistered;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Read first because the hint panel's visibility here and in showProgress depends on it.
    hideMarkerDefinitions = MyApplication.getInstance().getHideMarkerDefinitions();

    // Inflate the layout for this fragment
    if (view != null) {
      // A view can have only one parent, so the kept static view is detached from its old
      // container before it can be returned and attached again.
      ViewGroup parent = (ViewGroup)view.getParent();
      if (parent != null)
        parent.removeView(view);
    }
    try {
      // Inflating creates the map fragment; if it already exists the inflate throws, the catch
      // runs, and the earlier view stays in use with its existing map.
      view = inflater.inflate(R.layout.fragment_location, container, false);

      // google maps is recreated when layout is inflated (not just from back stack)

      setIsNewMapCreated(true);
      parametersChanged = true; // set map bounds to include all vehicles
    } catch (InflateException e) {
      /* map is already there, keep the existing view; the first load clears the earlier markers */
      clearMap = true;
    }
    // Some of these views can be absent from a layout, so findViewById may return null and the
    // code below checks each one before use.
    progressView = view.findViewById(R.id.progress);
    vehicleGroupSpinner = (VehicleGroupSpinner)view.findViewById(R.id.vehicle_group);
    markersView = view.findViewById(R.id.markers);
    markerDefinitions = view.findViewById(R.id.marker_definitions);
    closeMarkerDefinitions = view.findViewById(R.id.close_marker_definitions);
    greenMarker = (ToggleMapMarker)view.findViewById(R.id.green_marker);
    amberMarker = (ToggleMapMarker)view.findViewById(R.id.amber_marker);
    redMarker = (ToggleMapMarker)view.findViewById(R.id.red_marker);
    grayMarker = (ToggleMapMarker)view.findViewById(R.id.gray_marker);

    vehiclesView = view.findViewById(R.id.vehicles_view);
    vehicleDetailsView = (VehicleDetailsView)view.findViewById(R.id.vehicle_details_view);
    vehicleListView = (ListView)view.findViewById(R.id.vehicle_list);

    if (vehicleGroupSpinner != null)
      vehicleGroupSpinner.refresh();

    // The marker hint panel stays hidden once the user has dismissed it.
    if ((markerDefinitions != null) && !hideMarkerDefinitions)
      markerDefinitions.setVisibility(View.VISIBLE);

    // getMap returns null when maps are unavailable; then no listeners or receivers are registered
    // and refreshLocations never starts a task, because it requires a map.
    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
    if (map == null) {
      Toast.makeText(getActivity(), R.string.toast_google_maps_not_available, Toast.LENGTH_LONG).show();
    } else {
      // The stored map type is applied here; later changes arrive by broadcast.
      map.setMapType(MyApplication.getInstance().getMapType());
      initListeners();
    }
    return view;
  }

  /**
   * Registers receivers for map type changes, refresh requests and trip plotting, sets the custom
   * info window content, and wires the list, button and hint listeners. Needs a non-null map and
   * runs once per created view; onDestroyView undoes the registrations.
   */
  private void initListeners() {
    IntentFilter intentChangeMapType = new IntentFilter(Constants.INTENT_CHANGE_MAP_TYPE);
    changeMapTypeBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (map != null) {
          // Falls back to the normal map type when the intent carries no type.
          int mapType = intent.getIntExtra(Constants.EXTRA_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
          map.setMapType(mapType);
        }
      }
    };
    getActivity().registerReceiver(changeMapTypeBroadcastReceiver, intentChangeMapType);

    refreshBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Both flags default to false, so a bare refresh broadcast just reloads from cache.
        parametersChanged = intent.getBooleanExtra(Constants.EXTRA_PARAMETERS_CHANGED, false);
        clearMap = intent.getBooleanExtra(Constants.EXTRA_CLEAR_MAP, false);
        // A parameter change replaces the vehicle list, so progress is shown and the details panel
        // hidden until the new data arrives.
        if (parametersChanged) {
          showProgress(true);
          vehicleDetailsView.setVisibility(View.INVISIBLE);
        }
        // Only clearMap without parametersChanged forces a server fetch; for example
        // parametersChanged=true and clearMap=true reads the cache, and onPostExecute then forces
        // a fetch if the cached data is missing or too old.
        refreshLocations((!parametersChanged && clearMap) ? ResponseMode.FORCE_REFRESH : ResponseMode.CACHE_ONLY);
      }
    };
    getActivity().registerReceiver(refreshBroadcastReceiver, new IntentFilter(Constants.INTENT_UPDATE_REPORT));

    plotTripBroadcastReceiver = new BroadcastReceiver() {
      @SuppressWarnings("unchecked")
      @Override
      public void onReceive(Context context, Intent intent) {
        // A trip is drawn only when both the trip and its positions are present; the exception
        // list is passed on as received.
        selectedTrip = (Trip)intent.getSerializableExtra(Constants.EXTRA_TRIP);
        EntityList<float[]> tripPositions = (EntityList<float[]>)intent.getSerializableExtra(Constants.EXTRA_TRIP_POSITIONS);
        EntityList<TripException> tripExceptions = (EntityList<TripException>)intent.getSerializableExtra(Constants.EXTRA_TRIP_EXCEPTIONS);
        if ((selectedTrip != null) && (tripPositions != null))
          plotTrip(selectedTrip, tripPositions, tripExceptions);
      }
    };
    getActivity().registerReceiver(plotTripBroadcastReceiver, new IntentFilter(Constants.INTENT_PLOT_TRIP));

    // Returning null from getInfoWindow keeps the default window frame, so the map calls
    // getInfoContents for the inner content only.
    map.setInfoWindowAdapter(new InfoWindowAdapter() {

      @Override
      public View getInfoWindow(Marker marker) {
        return null;
      }

      @Override
      public View getInfoContents(Marker marker) {
        View view = null;
        // Markers whose title matches neither tag get a null view, which leaves the default info
        // window content.
        if (marker.getTitle().equals(VEHICLE_MARKER)) {
          view = getActivity().getLayoutInflater().inflate(R.layout.vehicle_marker_view, null);
          ImageView icon = (ImageView)view.findViewById(R.id.icon);
          TextView description = (TextView)view.findViewById(R.id.description);
          TextView timestamp = (TextView)view.findViewById(R.id.timestamp);
          TextView location = (TextView)view.findViewById(R.id.location);

          // Counts the vehicles passed before the match, so it ends as the matching vehicle's
          // index in vehicleList, the same list the adapter shows, and is used to scroll the list
          // to it.
          int position = 0;
          if (vehicleList != null) {
            for (Vehicle vehicle : vehicleList) {
              // The snippet holds the vehicle id as text, so the id is converted to a string for
              // comparison.
              if (String.valueOf(vehicle.Id).equals(marker.getSnippet())) {
                // Opening a vehicle's info window also makes it the selected vehicle and
                // highlights it in the list.
                if (selectedVehicle != null)
                  selectedVehicle.IsSelected = false;
                selectedVehicle = vehicle;
                selectedVehicle.IsSelected = true;
                if (vehicleListView != null) {
                  ((VehicleListAdapter)vehicleListView.getAdapter()).notifyDataSetChanged();
                  vehicleListView.smoothScrollToPosition(position);
                }

                description.setText(vehicle.Description);
                timestamp.setText(vehicle.LastKnownLocation.getLocalTimestamp().toString(DateTimeFormat.mediumDateTime()));
                location.setText(vehicle.LastKnownLocation.Location);

                // When no icon bitmap is returned, the layout's default image stays.
                Bitmap bitmap = new VehicleApi().getIcon(getActivity().getCacheDir(), vehicle.Id, true);
                if (bitmap != null)
                  icon.setImageBitmap(bitmap);

                break;
              }
              position++;
            }
          }

        } else {
          // For an exception marker the title is the prefix plus the description, so cutting at
          // the prefix length leaves only the description.
          if (marker.getTitle().startsWith(TRIP_EXCEPTION_MARKER)) {
            view = getActivity().getLayoutInflater().inflate(R.layout.vehicle_marker_view, null);
            ImageView icon = (ImageView)view.findViewById(R.id.icon);
            TextView description = (TextView)view.findViewById(R.id.description);
            TextView timestamp = (TextView)view.findViewById(R.id.timestamp);
            TextView location = (TextView)view.findViewById(R.id.location);
            icon.setImageResource(R.drawable.warning);
            description.setText(marker.getTitle().substring(TRIP_EXCEPTION_MARKER.length()));
            timestamp.setText(marker.getSnippet());
            // Exception markers carry only a description and time, so the location line is hidden.
            location.setVisibility(View.GONE);
          }
        }
        return view;
      }
    });

    if (vehicleListView != null)
      vehicleListView.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
          // Moves the selection flag from the previous vehicle to the tapped one before the
          // adapter redraws.
          if (selectedVehicle != null)
            selectedVehicle.IsSelected = false;
          selectedVehicle = (Vehicle)parent.getItemAtPosition(position);
          selectedVehicle.IsSelected = true;
          ((VehicleListAdapter)vehicleListView.getAdapter()).notifyDataSetChanged();
          vehicleDetailsView.init(selectedVehicle);

          // In portrait the details appear at once and the vehicle is plotted immediately; in
          // landscape the list slides out first, and plotting and trip loading wait until that
          // animation has finished.
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            vehicleDetailsView.setVisibility(View.VISIBLE);
            plotVehicle(selectedVehicle);
            vehicleDetailsView.getTrips();

          } else {
            // slide out list, slide in details
            Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out);
            slideOut.setAnimationListener(new AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {
              }
              @Override
              public void onAnimationRepeat(Animation animation) {
              }
              @Override
              public void onAnimationEnd(Animation animation) {
                // Hidden only when the slide-out ends, so the list stays visible while it
                // animates.
                vehiclesView.setVisibility(View.INVISIBLE);
                plotVehicle(selectedVehicle);
                vehicleDetailsView.getTrips();
              }
            });
            vehiclesView.startAnimation(slideOut);

            Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in);
            // Made visible before its slide-in starts so the animation is seen.
            vehicleDetailsView.setVisibility(View.VISIBLE);
            vehicleDetailsView.startAnimation(slideIn);
          }
        }
      });

    // Recentres the map on the selected vehicle; does nothing before a vehicle is selected.
    View vehicleLocation = view.findViewById(R.id.vehicle_location);
    if (vehicleLocation != null) {
      vehicleLocation.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (selectedVehicle != null)
            plotVehicle(selectedVehicle);
        }
      });
    }

    View backToVehicles = view.findViewById(R.id.back_to_vehicles);
    // Wired only in landscape, where the details panel takes the list's place.
    if ((backToVehicles != null) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
      backToVehicles.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // slide out details, slide in list
          Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_out);
          slideOut.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
              // Hidden only after its slide-out has finished.
              vehicleDetailsView.setVisibility(View.INVISIBLE);
            }
          });
          vehicleDetailsView.startAnimation(slideOut);

          Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
          // Made visible before sliding in so the animation is seen.
          vehiclesView.setVisibility(View.VISIBLE);
          vehiclesView.startAnimation(slideIn);
        }
      });

    if (closeMarkerDefinitions != null) {
      closeMarkerDefinitions.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Saved in the application so the hint stays hidden later; the local flag also stops
          // showProgress from bringing it back.
          MyApplication.getInstance().setHideMarkerDefinitions(true);
          if (markerDefinitions != null) {
            markerDefinitions.setVisibility(View.GONE);
          }
          hideMarkerDefinitions = true;
        }
      });
    }

    // Set last, after all three receivers were registered above.
    broadcastReceiversRegistered = true;
  }

  /**
   * Cross-fades the vehicle list, marker toggles and hint panel against the progress view over 200
   * ms. Does nothing unless all four views exist. Each view is made visible before fading so the
   * fade can be seen, and its final visibility is set when the fade ends.
   */
  private void showProgress(final boolean show) {
    if ((markersView != null) && (vehicleListView != null) && (progressView != null) && (markerDefinitions != null)) {
      int shortAnimTime = 200;

      vehicleListView.setVisibility(View.VISIBLE);
      vehicleListView.animate().setDuration(shortAnimTime).alpha(
        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // GONE after fading out, so the hidden list takes no layout space.
          vehicleListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
      });

      markersView.setVisibility(View.VISIBLE);
      markersView.animate().setDuration(shortAnimTime).alpha(
        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          markersView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
      });

      // The hint panel is left alone once dismissed, so it never fades back in.
      if (!hideMarkerDefinitions) {
        markerDefinitions.setVisibility(View.VISIBLE);
        markerDefinitions.animate().setDuration(shortAnimTime).alpha(
          show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            markerDefinitions.setVisibility(show ? View.GONE : View.VISIBLE);
          }
        });
      }

      progressView.setVisibility(View.VISIBLE);
      progressView.animate().setDuration(shortAnimTime).alpha(
        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
      });
    }
  }

  /**
   * Selects the vehicle, animates the camera to its marker and opens that marker's info window,
   * which in turn runs getInfoContents. The vehicle must be non-null with a last known location.
   */
  public void plotVehicle(Vehicle vehicle) {
    // Worked out before selectedVehicle is replaced; the list is redrawn only when the selection
    // actually changed.
    boolean notify = (vehicle != selectedVehicle);
    if (selectedVehicle != null)
      selectedVehicle.IsSelected = false;
    vehicle.IsSelected = true;
    selectedVehicle = vehicle;
    UnitLocation location = selectedVehicle.LastKnownLocation;
    // MapMarker is null when the vehicle's color was filtered out or its position had a zero
    // coordinate, so a toast says the location is unknown instead.
    if (location.MapMarker != null) {
      map.animateCamera(CameraUpdateFactory.newLatLng((location.MapMarker.getPosition())));
      location.MapMarker.showInfoWindow();

    } else {
      String message = String.format(getResources().getString(R.string.toast_vehicle_X_location_unknown), selectedVehicle.Description);
      Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
    if (notify && (vehicleListView != null))
      ((VehicleListAdapter)vehicleListView.getAdapter()).notifyDataSetChanged();
  }

  /**
   * Closes every vehicle info window, so none covers a trip being plotted.
   */
  public void hideAllInfoWindows() {
    if (vehicleList != null)
      for (Vehicle vehicle : vehicleList) {
        if (vehicle.LastKnownLocation.MapMarker != null)
          vehicle.LastKnownLocation.MapMarker.hideInfoWindow();
      }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Progress is shown only when no data has been loaded yet and a load with changed parameters
    // is pending.
    if ((vehicleList == null) && parametersChanged)
      showProgress(true);

    // Every resume starts from the cache; onPostExecute decides whether a forced fetch follows.
    refreshLocations(ResponseMode.CACHE_ONLY);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The my-location layer is on only between onStart and onStop.
    if (map != null)
      map.setMyLocationEnabled(true);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cancelling keeps onPostExecute from running after the fragment stops and frees
    // refreshLocations to start a new task later.
    if (asyncTask != null) {
      asyncTask.cancel(true);
      asyncTask = null;
    }
    if (map != null)
      map.setMyLocationEnabled(false);
    // Trip overlays are removed on stop and reappear only when a trip is broadcast again.
    removePlottedTrip();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregistering a receiver that was never registered throws, so the flag guards this and is
    // cleared first so it happens once.
    if (broadcastReceiversRegistered) {
      broadcastReceiversRegistered = false;
      getActivity().unregisterReceiver(changeMapTypeBroadcastReceiver);
      getActivity().unregisterReceiver(refreshBroadcastReceiver);
      getActivity().unregisterReceiver(plotTripBroadcastReceiver);
    }
  }

  // Async Tasks

  public class GetLastKnownLocationsTask extends AsyncTask<ResponseMode, Void, ServiceResponse> {
    /**
     * Kept from doInBackground so onPostExecute knows whether the result came from a forced fetch.
     */
    private ResponseMode responseMode;

    @Override
    protected ServiceResponse doInBackground(ResponseMode... params) {
      // With no argument the task forces a server fetch.
      responseMode = (params.length > 0) ? params[0] : ResponseMode.FORCE_REFRESH;
      return new VehicleApi().getLastKnownPositions(responseMode, MyApplication.getInstance().getReportVehicleGroupId());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(ServiceResponse response) {
      // Cleared first, so a refreshLocations call made later in this method can start a new task.
      asyncTask = null;

      // clearMap wipes every overlay, trip included; otherwise only the previous vehicle markers
      // are removed and a plotted trip stays.
      if (clearMap) {
        map.clear();
        clearMap = false;
      } else {
        if (vehicleList != null)
          for (Vehicle vehicle : vehicleList) {
            if (vehicle.LastKnownLocation.MapMarker != null)
              vehicle.LastKnownLocation.MapMarker.remove();
          }
      }

      // a forced refresh that fails shows its error instead of being repeated
      if ((responseMode == ResponseMode.FORCE_REFRESH) || (response.error != ServiceError.NO_CACHED_DATA) && (response.result != null) &&
        !response.time.isBefore(DateTime.now().minusMinutes(100))) {

        // Since && binds tighter than ||, a forced response is always handled here, while a cached
        // one is handled only if its error is not NO_CACHED_DATA, it has a result and it is at
        // most 100 minutes old.
        if (response.isSuccess()) {
          // Bounding box of the plotted vehicles, X being longitude (Position[0]) and Y latitude
          // (Position[1]).
          float minX = 0;
          float maxX = 0;
          float minY = 0;
          float maxY = 0;
          // Tells whether the box already holds a first point.
          boolean markerPlotted = false;

          MyApplication app = MyApplication.getInstance();
          // Per-color visibility chosen through the marker toggles.
          boolean showGreenMarkers = app.getMapShowVehicles(MapMarkerType.GREEN);
          boolean showAmberMarkers = app.getMapShowVehicles(MapMarkerType.AMBER);
          boolean showRedMarkers = app.getMapShowVehicles(MapMarkerType.RED);
          boolean showGrayMarkers = app.getMapShowVehicles(MapMarkerType.GRAY);
          int greenCount = 0;
          int amberCount = 0;
          int redCount = 0;
          int grayCount = 0;
          // The result of this call is treated as an EntityList of UnitLocation.
          lastKnownPositions = (EntityList<UnitLocation>) response.result;
          // Rebuilt on every load and holds only vehicles whose color is shown.
          vehicleList = new ArrayList<Vehicle>();
          // Counts every returned position, hidden colors included; used in the located-vehicles
          // toast.
          int vehicleCount = lastKnownPositions.Items.length;

          for (UnitLocation location : lastKnownPositions.Items) {
            boolean showMarker = false;
            // Position holds longitude first, so LatLng receives index 1 then index 0.
            MarkerOptions markerOptions = new MarkerOptions().position(
              new LatLng(location.Position[1], location.Position[0])).title(VEHICLE_MARKER).snippet(
              String.valueOf(location.Id));

            BitmapDescriptor icon = null;
            // The color depends only on how old the unit's timestamp is.
            MapMarkerType markerType = getMapMarkerType(location.getUtcTimestamp());

            switch (markerType) {
              case GREEN:
                if (showGreenMarkers) {
                  showMarker = true;
                  icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_green);
                }
                // Counts include hidden vehicles, so each toggle shows how many vehicles have its
                // color.
                greenCount++;
                break;
              case AMBER:
                if (showAmberMarkers) {
                  showMarker = true;
                  icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_amber);
                }
                amberCount++;
                break;
              case RED:
                if (showRedMarkers) {
                  showMarker = true;
                  icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_red);
                }
                redCount++;
                break;
              case GRAY:
                if (showGrayMarkers) {
                  showMarker = true;
                  icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_gray);
                }
                grayCount++;
                break;
            }

            if (showMarker)
              vehicleList.add(new Vehicle(location));

            // A position with either coordinate exactly zero counts as unknown: it gets no marker
            // and stays out of the box, though the vehicle is still listed.
            if ((location.Position[0] != 0) && (location.Position[1] != 0)) {
              if (showMarker) {
                // The first plotted point sets the box and later ones widen it; for (10,50) then
                // (12,48) the box ends as minX 10, maxX 12, minY 48, maxY 50.
                if (!markerPlotted) {
                  minX = maxX = location.Position[0];
                  minY = maxY = location.Position[1];
                } else {
                  if (minX > location.Position[0])
                    minX = location.Position[0];
                  if (maxX < location.Position[0])
                    maxX = location.Position[0];
                  if (minY > location.Position[1])
                    minY = location.Position[1];
                  if (maxY < location.Position[1])
                    maxY = location.Position[1];
                }
                markerPlotted = true;
              }

              // icon is set only for colors being shown, so hidden vehicles get no marker.
              if (icon != null) {
                markerOptions.icon(icon);
                location.MapMarker = map.addMarker(markerOptions);
              }
            }
          }

          if (vehicleListView != null)
            vehicleListView.setAdapter(new VehicleListAdapter(LocationFragment.this, vehicleList));
          if (parametersChanged)
            showProgress(false);

          // Counts are stored in the application as well as shown on the toggles.
          app.setMapVehicleCount(MapMarkerType.GREEN, greenCount);
          app.setMapVehicleCount(MapMarkerType.AMBER, amberCount);
          app.setMapVehicleCount(MapMarkerType.RED, redCount);
          app.setMapVehicleCount(MapMarkerType.GRAY, grayCount);

          if (greenMarker != null)
            greenMarker.setCount(greenCount);
          if (amberMarker != null)
            amberMarker.setCount(amberCount);
          if (redMarker != null)
            redMarker.setCount(redCount);
          if (grayMarker != null)
            grayMarker.setCount(grayCount);

          // Zooms only when some marker was plotted and the map is new or parameters changed; both
          // flags are then cleared so later refreshes keep the user's camera. 100 is the padding
          // in pixels.
          if (markerPlotted && (getIsNewMapCreated() || parametersChanged)) {
            // zoom to minimum bounding box that contains the selected vehicles
            LatLngBounds bounds = new LatLngBounds(new LatLng(minY, minX), new LatLng(maxY, maxX));
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            setIsNewMapCreated(false);
            parametersChanged = false;
          }

          // Cached data older than LOCATIONS_EXPIRE_AFTER_MINUTES is still drawn, then a forced
          // fetch replaces it; otherwise a toast reports the count, only for server data and only
          // when the fragment is visible.
          if (response.time.isBefore(DateTime.now().minusMinutes(Constants.LOCATIONS_EXPIRE_AFTER_MINUTES)))
            refreshLocations(ResponseMode.FORCE_REFRESH);
          else {
            if (isAdded() && !response.isFromCache && isVisible())
              Toast.makeText(getActivity(), String.format(
                getResources().getString(R.string.toast_x_vehicles_located), vehicleCount),
                Toast.LENGTH_SHORT).show();
          }

        } else {
          // A failed response keeps the map as cleared above and shows the error message.
          if (isAdded() && isVisible())
            Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
      } else {
        // Reached for unusable cached data; for example a cached response 150 minutes old triggers
        // a forced fetch here.
        refreshLocations(ResponseMode.FORCE_REFRESH);
      }
    }

    @Override
    protected void onCancelled() {
      // Cleared so the next refreshLocations call can start a task.
      asyncTask = null;
    }
  }

  /**
   * Ignored while a task is running or when there is no map, so a request made during a load is
   * dropped rather than queued. Only non-cache modes show the locating toast.
   */
  private void refreshLocations(ResponseMode responseMode) {
    if ((asyncTask == null) && (map != null)) {
      if (!(responseMode == ResponseMode.CACHE_ONLY) && isVisible()) {
        Toast.makeText(getActivity(), R.string.toast_locating_vehicles, Toast.LENGTH_SHORT).show();
      }
      asyncTask = new GetLastKnownLocationsTask();
      asyncTask.execute(responseMode);
    }
  }

  /**
   * Stored in the default shared preferences, so it survives the fragment being recreated; false
   * when never set.
   */
  public boolean getIsNewMapCreated() {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    return sharedPref.getBoolean(Constants.PREF_IS_NEW_MAP_CREATED, false);
  }

  public void setIsNewMapCreated(boolean value) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // commit writes synchronously, so getIsNewMapCreated sees the value at once.
    sharedPref.edit().putBoolean(Constants.PREF_IS_NEW_MAP_CREATED, value).commit();
  }

  /**
   * Removes the trip polyline and its start, end and exception markers from the map.
   */
  private void removePlottedTrip() {
    if (plottedTrip != null)
      plottedTrip.remove();
    if (plottedTripMarkers != null)
      for (Marker marker : plottedTripMarkers)
        marker.remove();
  }

  /**
   * Replaces any plotted trip with a semi-transparent line through its valid positions, start and
   * end markers, and one marker per exception, then zooms to the line. The start and end markers
   * read selectedTrip, which the plot-trip receiver sets to this same trip before calling.
   */
  private void plotTrip(Trip trip, EntityList<float[]> tripPositions, EntityList<TripException> tripExceptions) {
    removePlottedTrip();

    PolylineOptions polylineOptions = new PolylineOptions();
    float minX = 0;
    float maxX = 0;
    float minY = 0;
    float maxY = 0;
    boolean tripValid = false;

    for (float[] tripPosition : tripPositions.Items) {
      // Points with a zero coordinate are skipped, as for vehicle positions.
      if ((tripPosition[0] != 0) && (tripPosition[1] != 0)) {
        // Computed before tripValid is set, so it is true only for the first usable point, which
        // initialises the box.
        boolean firstValidPosition = !tripValid;
        tripValid = true;
        polylineOptions.add(new LatLng(tripPosition[1], tripPosition[0]));

        if (firstValidPosition) {
          minX = maxX = tripPosition[0];
          minY = maxY = tripPosition[1];
        } else {
          if (minX > tripPosition[0])
            minX = tripPosition[0];
          if (maxX < tripPosition[0])
            maxX = tripPosition[0];
          if (minY > tripPosition[1])
            minY = tripPosition[1];
          if (maxY < tripPosition[1])
            maxY = tripPosition[1];
        }
      }
    }

    // With no usable point nothing is drawn, and the earlier trip has already been removed.
    if (tripValid) {
      hideAllInfoWindows();

      // Blue at alpha 127 of 255, about half transparent, 5 pixels wide.
      polylineOptions.color(Color.argb(127, 0, 0, 255));
      polylineOptions.width(5);
      plottedTrip = map.addPolyline(polylineOptions);

      plottedTripMarkers = new ArrayList<Marker>();
      // Title is the start label plus the start location when it is not empty; the snippet is the
      // formatted local start time.
      MarkerOptions markerStart = new MarkerOptions()
        .position(new LatLng(selectedTrip.StartPosition[1], selectedTrip.StartPosition[0]))
        .title(
          getResources().getString(R.string.start)
            + (TextUtils.isEmpty(selectedTrip.StartLocation) ? "" : (": " + selectedTrip.StartLocation)))
        .snippet(selectedTrip.StartLocalTimestamp.toString(DateTimeFormat.mediumDateTime()))
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start))
        // Bottom right anchor
        .anchor(0.9f, 0.9f);
      plottedTripMarkers.add(map.addMarker(markerStart));

      MarkerOptions markerEnd = new MarkerOptions()
        .position(new LatLng(selectedTrip.EndPosition[1], selectedTrip.EndPosition[0]))
        .title(
          getResources().getString(R.string.end)
            + (TextUtils.isEmpty(selectedTrip.EndLocation) ? "" : (": " + selectedTrip.EndLocation)))
        .snippet(selectedTrip.EndLocalTimestamp.toString(DateTimeFormat.mediumDateTime()))
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_finish))
        // Bottom left anchor
        .anchor(0.0f, 1.0f);
      plottedTripMarkers.add(map.addMarker(markerEnd));

      // The prefixed title lets getInfoContents recognise exception markers; only the time of day
      // is shown.
      for (TripException tripException : tripExceptions.Items) {
        MarkerOptions markerException = new MarkerOptions()
          .position(new LatLng(tripException.Position[1], tripException.Position[0]))
          .title(TRIP_EXCEPTION_MARKER + tripException.Description)
          .snippet(tripException.LocalTimestamp.toString(DateTimeFormat.mediumTime()))
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_exception))
          // Center anchor
          .anchor(0.5f, 0.5f);
        plottedTripMarkers.add(map.addMarker(markerException));
      }

      // zoom to minimum bounding box that contains the trip
      LatLngBounds bounds = new LatLngBounds(new LatLng(minY, minX), new LatLng(maxY, maxX));
      // The box covers the line's points only; 100 pixels of padding keep them off the edge.
      map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

    } else {
      Toast.makeText(getActivity(), R.string.toast_cannot_plot_trip_locations_missing, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Sorts a timestamp by age against the current UTC time: newer than 24 hours GREEN, newer than 7
   * days AMBER, newer than one month RED, otherwise GRAY. Because isAfter is strict, a timestamp
   * exactly 24 hours old is AMBER; one 3 days old fails the first test and passes the second, so
   * it is AMBER.
   */
  public static MapMarkerType getMapMarkerType(DateTime timestamp) {
    DateTime date = DateTime.now(DateTimeZone.UTC);
    if (timestamp.isAfter(date.minusHours(24)))
      return MapMarkerType.GREEN;
    if (timestamp.isAfter(date.minusDays(7)))
      return MapMarkerType.AMBER;
    if (timestamp.isAfter(date.minusMonths(1)))
      return MapMarkerType.RED;
    return MapMarkerType.GRAY;
  }
}
