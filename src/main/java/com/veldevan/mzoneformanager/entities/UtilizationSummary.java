/*
 * One utilization percentage for a vehicle group and date range, without ReportEntityBase's day
 * count.
 */
package com.veldevan.mzoneformanager.entities;

import java.util.UUID;

import org.joda.time.DateTime;

public class UtilizationSummary  {

    public UUID VehicleGroupId;
	public DateTime DateRangeBegin;
	public DateTime DateRangeEnd;
	public float PercentageOfUtilization;
}
