// Plain stand-in for the Google Maps Android API: keeps what the app gives it so tests can read it; draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private int mapType = MAP_TYPE_NORMAL;
	private InfoWindowAdapter infoWindowAdapter;
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap() {
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void animateCamera(CameraUpdate update) {
		// Taken at once, with no animation, unlike the Maps API, where the camera moves over time.
		camera = update;
	}

	// The last camera update's target, or the centre of its bounds; null before any update.
	public LatLng getCameraTarget() {
		if (camera == null)
			return null;
		return camera.getBounds() != null ? camera.getBounds().getCenter() : camera.getTarget();
	}

	public LatLngBounds getCameraBounds() {
		return camera == null ? null : camera.getBounds();
	}

	public void setMyLocationEnabled(boolean enabled) {
		// No permission check, unlike the Maps API, which throws SecurityException without
		// location permission.
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers))
			marker.remove();
		polylines.clear();
	}

	// Markers on the map, in the order they were added.
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	// The view the info window adapter gave for the open info window; null when none is open.
	public View getInfoWindowView() {
		return infoWindowView;
	}

	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}

	public void removePolyline(Polyline polyline) {
		polylines.remove(polyline);
	}

	// Opens the marker's info window as a map does: the adapter's window first, else its contents.
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		infoWindowView = null;
		// With no adapter, or with both calls giving null, no view is kept, where the Maps API
		// shows its default window with title and snippet.
		if (infoWindowAdapter != null) {
			infoWindowView = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindowView == null)
				infoWindowView = infoWindowAdapter.getInfoContents(marker);
		}
	}

	public void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
			infoWindowView = null;
		}
	}

	public boolean isInfoWindowShown(Marker marker) {
		return infoWindowMarker == marker;
	}
}
