/*
 * Saved report definition with a title, report type, order number, date settings and vehicle
 * group.
 */
package com.veldevan.mzoneformanager.entities;

import com.veldevan.mzoneformanager.ReportParameters;
import com.veldevan.mzoneformanager.ReportType;

import java.util.UUID;

import org.joda.time.DateTime;

public class FavouriteReport {
	
	public FavouriteReport(){}
	/**
	 * Copies only the date range, start, end and group id from the parameters; Id, Title,
	 * ReportType and OrderNo keep their defaults.
	 */
	public FavouriteReport(ReportParameters parameters) {
        this.DateRange = parameters.DateRange;
        this.StartDate = parameters.StartDate;
        this.EndDate = parameters.EndDate;
        this.VehicleGroupId = parameters.VehicleGroupId;
	}
	
	public int Id;
	public String Title;
	public ReportType ReportType;
	public ReportParameters.ReportDateRange DateRange;
	public DateTime StartDate;
	public DateTime EndDate;
	public UUID VehicleGroupId;
	public int OrderNo;
}
