/*
 * Binds each Trip to a TripListItem row, reusing the recycled view when it is one and building a
 * new row otherwise; init fills the row either way.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veldevan.mzoneformanager.entities.Trip;

import java.util.ArrayList;

/**
 * The trips of one day, each row a TripListItem.
 */
public class TripListAdapter extends ArrayAdapter<Trip> {

	public TripListAdapter(Context context, ArrayList<Trip> trips) {
		// No layout resource is given because getView builds its own rows.
		super(context, 0, trips);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TripListItem item = convertView instanceof TripListItem ? (TripListItem)convertView : new TripListItem(getContext());
		item.init(getItem(position));
		return item;
	}
}
