// Plain stand-in for the Google Maps Android API's camera update: keeps the target or bounds it was made with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

	private final LatLng target;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
		this.target = target;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The real CameraUpdate exposes no getters; this one does.
	 */
	public LatLng getTarget() {
		return target;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

}
