// Plain stand-in for the Google Maps Android API's Polyline: a line on the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final GoogleMap map;
	private final List<LatLng> points;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<LatLng>(options.getPoints());
	}

	public void remove() {
		map.removePolyline(this);
	}

	/**
	 * The stub's own list, not a copy as the Maps API returns.
	 */
	public List<LatLng> getPoints() {
		return points;
	}
}
