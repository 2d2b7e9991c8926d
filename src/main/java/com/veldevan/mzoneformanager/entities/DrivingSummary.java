/*
 * Driving-report result: total time and distance, vehicle count and two top-vehicle lists.
 */
package com.veldevan.mzoneformanager.entities;

public class DrivingSummary extends ReportEntityBase {

    public Vehicle[] TopDrivingTimeVehicles;
    public Vehicle[] TopDrivingDistanceVehicles;
    public long TotalDrivingTime;
    public float TotalDistance;
    public int VehicleCount;
}
