/*
 * Shared fields for report results: vehicle group and covered date range.
 */
package com.veldevan.mzoneformanager.entities;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class ReportEntityBase {

    public UUID VehicleGroupId;
	public DateTime DateRangeBegin;
	public DateTime DateRangeEnd;

	public int NumberOfDays() {
		
		Duration timeDiff = new Duration(DateRangeBegin, DateRangeEnd);
		// Whole days are truncated and then 1 is added, so a begin and end 36 hours apart give 1 +
		// 1 = 2.
		return (int)timeDiff.getStandardDays() + 1;
	}
}
