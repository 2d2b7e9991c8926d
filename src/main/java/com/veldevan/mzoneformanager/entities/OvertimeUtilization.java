package com.veldevan.mzoneformanager.entities;

/**
 * Driving time split into time inside and outside profile time, plus best and worst vehicles.
 */
public class OvertimeUtilization extends ReportEntityBase {

    public long TotalDrivingTimeInsideProfileTime;
    public long TotalDrivingTimeOutsideProfileTime;
    public Vehicle[] BestUtilized;
    public Vehicle[] WorstUtilized;
}
