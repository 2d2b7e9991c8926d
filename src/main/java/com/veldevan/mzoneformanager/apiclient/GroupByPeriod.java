/*
 * Names the grouping period that goes into fuel request paths, and formats each data point's
 * PeriodStart as a chart label to match that period.
 */
package com.veldevan.mzoneformanager.apiclient;

import com.veldevan.mzoneformanager.entities.PeriodValue;

public enum GroupByPeriod {
	byday, // values per day
	byweek, // values per week
	bymonth; // values per month
	
	/**
	 * byday gives the day of the month, such as "05". bymonth gives the short month name, such as
	 * "Mar". byweek falls to the default and gives "05-Mar".
	 */
	public String getPeriodLabel(PeriodValue[] points, int index) {
		String label;
		
		switch (this) {
		case byday:
			label = points[index].PeriodStart.toString("dd");
			break;
		
		case bymonth:
			label = points[index].PeriodStart.toString("MMM");
			break;
		
		default:
			label = points[index].PeriodStart.toString("dd-MMM");
			break;
		}
		
		return label;
	}
}
