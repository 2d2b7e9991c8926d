// Plain stand-in for the Google Maps Android API's Marker: a marker on the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	// Transient, as the app's entities hold a Marker and Gson reflects over their fields (the real Marker holds
	// only an opaque delegate): Gson leaves these out.
	private final transient GoogleMap map;
	private final transient MarkerOptions options;
	private transient boolean removed;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	// The options the marker was added with (icon, anchor).
	public MarkerOptions getOptions() {
		return options;
	}

	public void showInfoWindow() {
		if (!removed)
			map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void remove() {
		removed = true;
		map.removeMarker(this);
	}

	// False once removed from the map (by remove() or the map's clear()).
	public boolean isVisible() {
		return !removed;
	}
}
