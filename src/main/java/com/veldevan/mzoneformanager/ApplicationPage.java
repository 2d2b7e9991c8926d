/*
 * Names the four pages that can fill MainActivity's content area.
 */
package com.veldevan.mzoneformanager;

/**
 * The pages that HomeFragment's list opens in MainActivity.
 */
public enum ApplicationPage {
	FAVOURITE_REPORTS,
	VEHICLE_UTILIZATION,
	FUEL_CONSUMPTION,
	MAP
}
