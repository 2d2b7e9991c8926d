/*
 * A report category holding three utilization reports, driving summary, time profile and overtime,
 * added in that order to the inherited reports list.
 */
package com.veldevan.mzoneformanager;

import com.veldevan.mzoneformanager.reports.DrivingSummaryReport;
import com.veldevan.mzoneformanager.reports.OvertimeUtilizationReport;
import com.veldevan.mzoneformanager.reports.TimeProfileUtilizationReport;

public class VehicleUtilizationFragment extends ReportCategoryBase {

	/**
	 * Each report and container is built with getActivity(), so this must run while the fragment
	 * is attached to an activity.
	 */
	@Override
	protected void initializeReports() {
		reports.add(new MZoneReportContainer<DrivingSummaryReport>(getActivity(), new DrivingSummaryReport(getActivity())));
		reports.add(new MZoneReportContainer<TimeProfileUtilizationReport>(getActivity(), new TimeProfileUtilizationReport(getActivity())));
		reports.add(new MZoneReportContainer<OvertimeUtilizationReport>(getActivity(), new OvertimeUtilizationReport(getActivity())));
	}
}
