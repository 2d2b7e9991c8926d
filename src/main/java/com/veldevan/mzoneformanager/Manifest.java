/*
 * Holds the app's custom maps permission name as a string constant.
 */
package com.veldevan.mzoneformanager;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.veldevan.mzoneformanager.permission.MAPS_RECEIVE";
	}
}
