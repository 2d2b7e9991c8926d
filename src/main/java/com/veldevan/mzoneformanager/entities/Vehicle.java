/*
 * Vehicle record shared by several reports: id, name, metrics for each report type, last known
 * location and a selection flag.
 */
package com.veldevan.mzoneformanager.entities;

import java.util.UUID;

public class Vehicle {

	public Vehicle() {
	}

	/**
	 * Takes the id and description from the location and keeps the location object itself as
	 * LastKnownLocation.
	 */
	public Vehicle(UnitLocation location) {

		Id = location.Id;
		Description = location.Description;
		LastKnownLocation = location;
	}

	public UUID Id;
	public String Description;


	public long DrivingTime;
	public float Distance;
	public int NumberOfDrivers;
	public long IdleDuration;
	public long TimeProfileTime;
	public long DrivingTimeInsideProfileTime;
	public long DrivingTimeOutsideProfileTime;
	public float Volume;
	public float Consumption;
	public String FuelLevel;
	
	public UnitLocation LastKnownLocation;
	public boolean IsSelected;

	@Override
	public String toString() {

		return Description;
	}
}
