/*
 * Fuel values for a vehicle group over a date range, grouped by period, with per-period distances
 * kept in Distances.
 */
package com.veldevan.mzoneformanager.entities;

import com.veldevan.mzoneformanager.apiclient.GroupByPeriod;

import java.util.UUID;

import org.joda.time.DateTime;

public class FuelHistory {
	
	public UUID VehicleGroupId;
	public String ValueType;
	public GroupByPeriod PeriodType;
	public DateTime DateRangeBegin;
	public DateTime DateRangeEnd;
	public int NonDefaultCurrencyEntryCount;
	
	public PeriodValue[] Items;
	public PeriodValue[] Distances;
}
