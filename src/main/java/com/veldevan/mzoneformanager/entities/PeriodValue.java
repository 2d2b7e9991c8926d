package com.veldevan.mzoneformanager.entities;

import org.joda.time.DateTime;

/**
 * One value for the period that starts at PeriodStart; Value can be null.
 */
public class PeriodValue {

	public DateTime PeriodStart;
	public Float Value;
}
