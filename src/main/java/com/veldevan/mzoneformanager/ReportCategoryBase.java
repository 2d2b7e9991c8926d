/*
 * Base fragment for a page of report tiles, with subclasses filling the report list. onCreateView
 * creates an empty list and sets the default layout, then lets the subclass add reports and
 * possibly change the layout before inflating it. onResume redraws every report with parameters
 * read from the application settings and re-syncs the parameter controls. onDestroyView tells each
 * report to release itself.
 */
package com.veldevan.mzoneformanager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldevan.mzoneformanager.utils.ExpandableHeightGridView;

import java.util.ArrayList;

public abstract class ReportCategoryBase extends Fragment
{
	/**
	 * Layout resource to inflate; subclasses may replace the default inside initializeReports.
	 */
	protected int viewId; 
	protected ArrayList<MZoneReportContainer> reports;

	private ReportParametersView reportParametersView;

	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The list and default layout are set before initializeReports so the subclass can add to
		// the list and override the layout.
		reports = new ArrayList<MZoneReportContainer>();
		viewId = R.layout.fragment_generic_reports_page;
		initializeReports();

		View view = inflater.inflate(viewId, null, false);
		reportParametersView = (ReportParametersView)view.findViewById(R.id.report_parameters);
		ExpandableHeightGridView gridView = (ExpandableHeightGridView)view.findViewById(R.id.reports_grid);
		ReportGridAdapter adapter = new ReportGridAdapter(reports);
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		// The column count comes from the application, so every category page uses the same grid
		// width.
		gridView.setNumColumns(MyApplication.getInstance().getNumGridColumns());

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Parameters are rebuilt on each resume, so changes made on another screen take effect
		// when returning here.
		ReportParameters reportParams = new ReportParameters(MyApplication.getInstance());
		for (MZoneReportContainer report : reports)
		{
			report.getReport().showReport(reportParams);
		}

		// Syncs the date range and vehicle group controls with the current application settings.
		reportParametersView.updateView();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		for (MZoneReportContainer report : reports)
		{
			report.getReport().onDestroy();
		}
	}

	protected abstract void initializeReports();
}
