/*
 * Shows the user's saved favourite reports as a grid of dashboard reports built from the stored
 * rows. Each report is refreshed on resume, and the user can delete one by dragging it onto a
 * remove area. Broadcasts from other components remove a report, save the new order, and show or
 * hide the remove area while a drag runs. The favouriteReports list is shared by the adapter, the
 * receivers and the drag listener. Receivers live from onCreateView to onDestroyView, matching the
 * view's lifetime.
 */
package com.veldevan.mzoneformanager;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.Toast;

import com.veldevan.mzoneformanager.dal.FavouriteReportsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;

import java.util.ArrayList;

public class FavouriteReportsFragment extends Fragment
{
	/**
	 * Grid order, and therefore the order numbers that the reorder receiver writes back.
	 */
	private ArrayList<MZoneReportContainer> favouriteReports;
	private View noFavourites;
	private GridView gridView;
	private ReportGridAdapter adapter;
	private View removeReportContainer;
	private View removeReport;

	private BroadcastReceiver removeBroadcastReceiver;
	private BroadcastReceiver reorderBroadcastReceiver;
	private BroadcastReceiver reportStartDragBroadcastReceiver;
	private BroadcastReceiver reportEndDragBroadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_favourite_reports, container, false);

		noFavourites = view.findViewById(R.id.no_favourites);

		removeReportContainer = view.findViewById(R.id.remove_report_container);
		removeReport = view.findViewById(R.id.remove_report);

		// Entries whose report object comes back null are skipped, so they never reach the grid.
		FavouriteReportsTable table = new FavouriteReportsTable(getActivity());
		FavouriteReport[] favourites = table.getAll();
		table.dispose();

		favouriteReports = new ArrayList<MZoneReportContainer>();
		for (FavouriteReport favourite : favourites)
		{
			MZoneReport report = favourite.ReportType.getReportObject(getActivity(), false);
			if (report != null)
			{
				ReportParameters reportParameters = new ReportParameters(favourite);
				report.reportParameters = reportParameters;
				report.isDashboard = true;
				report.reportTitle = favourite.Title;
				// favouriteReportId ties the report to its row; removal, reordering and the resume
				// reload all match on it.
				report.favouriteReportId = favourite.Id;
				MZoneReportContainer mzoneReportContainer = new MZoneReportContainer(getActivity(), report, true);

				favouriteReports.add(mzoneReportContainer);
			}
		}

		// Only hidden here; removeFavouriteReport shows the empty view again when the last report
		// goes.
		if (favouriteReports.size() > 0)
		{
			noFavourites.setVisibility(View.GONE);
		}

		gridView = (GridView) view.findViewById(R.id.reports_grid);
		adapter = new ReportGridAdapter(favouriteReports);
		
		gridView.setAdapter(adapter);
		gridView.setNumColumns(MyApplication.getInstance().getNumGridColumns());

		removeReport.setOnDragListener(new RemoveReportDragListener());

		// Each receiver registered here is unregistered in onDestroyView; keep the two lists matched.
		registerBroadcastReceivers();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A one-shot signal: the id is read and then reset to 0, so a later resume does not reload
		// the same favourite again. For example, a stored 7 reloads report 7 from its row with its
		// fresh title and parameters, every other report calls showReport() with its existing
		// parameters, and the stored value becomes 0.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
		int favouriteReportId = sharedPref.getInt(Constants.PREF_FAVOURITE_REPORT_ID, 0);
		// commit writes synchronously, so the reset is saved before the loop runs.
		sharedPref.edit().putInt(Constants.PREF_FAVOURITE_REPORT_ID, 0).commit();

		for (MZoneReportContainer reportContainer : favouriteReports)
		{
			MZoneReport report = reportContainer.getReport();
			if (report != null)
			{
				if (report.favouriteReportId == favouriteReportId)
				{
					FavouriteReportsTable table = new FavouriteReportsTable(getActivity());
					FavouriteReport favourite = table.get(report.favouriteReportId);
					table.dispose();
					report.reportTitle = favourite.Title;
					report.showReport(new ReportParameters(favourite));
				}
				else
				{
					report.showReport();
				}
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Lets each report release its own resources before the receivers are dropped.
		for (MZoneReportContainer reportContainer : favouriteReports)
		{
			MZoneReport report = reportContainer.getReport();
			report.onDestroy();
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so these four calls must mirror registerBroadcastReceivers exactly.
		getActivity().unregisterReceiver(removeBroadcastReceiver);
		getActivity().unregisterReceiver(reorderBroadcastReceiver);
		getActivity().unregisterReceiver(reportStartDragBroadcastReceiver);
		getActivity().unregisterReceiver(reportEndDragBroadcastReceiver);
	}

	private void registerBroadcastReceivers()
	{
		removeBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The sender puts the favourite id in the "id" extra; if it is missing, 0 is used.
				int id = intent.getIntExtra("id", 0);
				removeFavouriteReport(id);

				Toast.makeText(getActivity(), R.string.toast_favourite_report_removed, Toast.LENGTH_SHORT).show();
			}
		};
		getActivity().registerReceiver(removeBroadcastReceiver, new IntentFilter(Constants.INTENT_REMOVE_REPORT));

		reorderBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Saves the current in-memory order as 1-based numbers; three reports get 1, 2 and
				// 3 in grid order.
				FavouriteReportsTable table = new FavouriteReportsTable(context);

				int index = 1;
				for (MZoneReportContainer reportContainer : favouriteReports)
				{
					table.setOrderNo(reportContainer.getReport().favouriteReportId, index);
					index++;
				}
				table.dispose();
			}
		};
		getActivity().registerReceiver(reorderBroadcastReceiver, new IntentFilter(Constants.INTENT_REORDER_REPORTS));

		reportStartDragBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Reveals the remove area with an animation when a drag begins.
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.remove_report_show);
				removeReportContainer.setVisibility(View.VISIBLE);
				removeReportContainer.startAnimation(animation);
			}
		};
		getActivity().registerReceiver(reportStartDragBroadcastReceiver, new IntentFilter(Constants.INTENT_REPORT_START_DRAG));

		reportEndDragBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.remove_report_hide);
				// Visibility changes to GONE only when the hide animation ends, so the area stays
				// on screen while the animation plays.
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation arg0)
					{}

					@Override
					public void onAnimationRepeat(Animation arg0)
					{}

					@Override
					public void onAnimationEnd(Animation arg0)
					{
						removeReportContainer.setVisibility(View.GONE);
					}
				});
				removeReportContainer.startAnimation(animation);
			}
		};
		getActivity().registerReceiver(reportEndDragBroadcastReceiver, new IntentFilter(Constants.INTENT_REPORT_END_DRAG));
	}

	private void removeFavouriteReport(int id)
	{
		// Changes only the in-memory list and the grid; the drop handler deletes the database row
		// itself before calling this.
		for (MZoneReportContainer reportContainer : favouriteReports)
		{
			MZoneReport report = reportContainer.getReport();
			if (report != null && report.favouriteReportId == id)
			{
				// The loop must stop right after this removal, because continuing a for-each over
				// an ArrayList that was just changed throws ConcurrentModificationException.
				favouriteReports.remove(reportContainer);

				adapter.notifyDataSetChanged();
				// Setting the adapter again makes the grid rebind its cells after the removal.
				gridView.setAdapter(adapter);
				if (favouriteReports.size() == 0)
				{
					noFavourites.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * Drop target for the remove area. Returning true for every event keeps this view receiving
	 * events for the whole drag, including the drop.
	 */
	class RemoveReportDragListener implements View.OnDragListener
	{
		private int id;

		@Override
		public boolean onDrag(View view, DragEvent event)
		{
			// The drag's local state must be the MZoneReport being dragged; its id is read again
			// on each event.
			id = ((MZoneReport) event.getLocalState()).favouriteReportId;

			switch (event.getAction())
			{
			case DragEvent.ACTION_DRAG_ENTERED:
				removeReport.setBackgroundColor(getResources().getColor(R.color.statePressed));

				break;
			case DragEvent.ACTION_DRAG_EXITED:
				removeReport.setBackgroundColor(Color.WHITE);

				break;

			// Deletes the stored row first and then removes the report from the grid.
			case DragEvent.ACTION_DROP:
				FavouriteReportsTable table = new FavouriteReportsTable(getActivity());
				table.delete(id);
				table.dispose();
				removeFavouriteReport(id);
				break;

			case DragEvent.ACTION_DRAG_ENDED:
				// Resets the highlight when a drag ends, whether it was dropped here or not.
				removeReport.setBackgroundColor(Color.WHITE);

				break;
			}
			return true;
		}
	}
}
