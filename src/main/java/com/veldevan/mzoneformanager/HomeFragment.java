/*
 * Shows a four-item navigation menu and sends the chosen ApplicationPage to the host activity
 * through OnPageSelectedListener. In the two-pane layout, recognised by the reports container, the
 * list keeps one row checked and selects the favourites page on first display.
 */
package com.veldevan.mzoneformanager;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class HomeFragment extends ListFragment
{
	OnPageSelectedListener callback;

	public interface OnPageSelectedListener
	{
		public void onPageSelected(ApplicationPage page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int layout = android.R.layout.simple_list_item_activated_1;

		// Order matters: onListItemClick maps position 0 to favourites, 1 to vehicle utilization,
		// 2 to fuel consumption and 3 to the map.
		Integer[] MENU_ITEMS =
			{
				R.string.title_favourite_reports, R.string.title_vehicle_utilization, R.string.title_fuel_consumption, R.string.title_map
			};

		HomeMenuListAdapter adapter = new HomeMenuListAdapter(getActivity(), layout, MENU_ITEMS);
		setListAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The host activity must implement the listener; if it does not, the cast error is
			// rethrown with a clearer message.
			callback = (OnPageSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnPageSelectedListener");
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Single choice is turned on only in the two-pane layout, where the checked row shows the
		// open page.
		if (getActivity().findViewById(R.id.reports_fragment_container) != null)
		{
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Selects favourites only while no row is checked, so a later resume keeps the page the
		// user chose.
		if (getActivity().findViewById(R.id.reports_fragment_container) != null && getListView().getCheckedItemCount() == 0)
		{
			getListView().setItemChecked(0, true);
			callback.onPageSelected(ApplicationPage.FAVOURITE_REPORTS);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		getListView().setItemChecked(position, true);

		switch (position)
		{
		case 0:
			callback.onPageSelected(ApplicationPage.FAVOURITE_REPORTS);
			break;

		case 1:
			callback.onPageSelected(ApplicationPage.VEHICLE_UTILIZATION);
			break;

		case 2:
			callback.onPageSelected(ApplicationPage.FUEL_CONSUMPTION);
			break;

		case 3:
			callback.onPageSelected(ApplicationPage.MAP);
			break;
		}
	}
}
