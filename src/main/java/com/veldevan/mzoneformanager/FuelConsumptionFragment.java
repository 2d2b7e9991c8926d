package com.veldevan.mzoneformanager;

import com.veldevan.mzoneformanager.reports.FuelConsumptionReport;
import com.veldevan.mzoneformanager.reports.FuelCostReport;
import com.veldevan.mzoneformanager.reports.FuelSummaryReport;
import com.veldevan.mzoneformanager.reports.FuelVolumeReport;

/**
 * Adds the four fuel reports in this order.
 */
public class FuelConsumptionFragment extends ReportCategoryBase
{
	@Override
	protected void initializeReports()
	{
		reports.add(new MZoneReportContainer(getActivity(), new FuelSummaryReport(getActivity())));
		reports.add(new MZoneReportContainer(getActivity(), new FuelVolumeReport(getActivity())));
		reports.add(new MZoneReportContainer(getActivity(), new FuelCostReport(getActivity())));
		reports.add(new MZoneReportContainer(getActivity(), new FuelConsumptionReport(getActivity())));
	}
}
