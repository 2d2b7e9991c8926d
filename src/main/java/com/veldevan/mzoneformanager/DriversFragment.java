/*
 * A report category whose initializeReports adds no reports.
 */
package com.veldevan.mzoneformanager;

public class DriversFragment extends ReportCategoryBase
{
	@Override
	protected void initializeReports()
	{
	}
}
