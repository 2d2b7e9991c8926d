package com.veldevan.mzoneformanager.entities;

/**
 * Time-profile report result: profile, driving and idle totals, vehicle counts, a utilization
 * histogram and the most and least used vehicles.
 */
public class TimeProfileUtilization extends ReportEntityBase {

	public long TotalTimeProfileTime;
	public long TotalDrivingTime;
	public long TotalIdleDuration;
	public int VehicleCount;
	public int VehicleCountWithoutWorkHours;
	public HistogramEntry[] UtilizationHistogram;
	public Vehicle[] MostUtilized;
	public Vehicle[] LeastUtilized;
}
