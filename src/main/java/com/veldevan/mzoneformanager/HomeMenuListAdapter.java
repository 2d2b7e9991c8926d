/*
 * Backs the home menu, whose items are string resource ids. Each row shows the item's text and an
 * icon picked by matching that same id.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class HomeMenuListAdapter extends ArrayAdapter<Integer>
{
	private final Context context;
	private final Integer[] values;

	public HomeMenuListAdapter(Context context, int textViewResourceId, Integer[] objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.values = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.home_menu_list_item, parent, false);

		// The item is a string resource id; it supplies both the title text and the choice of
		// icon.
		Integer resId = values[position];

		TextView textView = (TextView) rowView.findViewById(R.id.title);
		textView.setText(getContext().getResources().getString(resId));

		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

		// Case labels on R.string values compile only because those ids are constants in an app
		// module; an id with no case keeps the icon from the layout.
		switch (resId)
		{
		case R.string.title_fuel_consumption:
			imageView.setImageResource(R.drawable.menu_fuel_consumption_selector);
			break;
		case R.string.title_favourite_reports:
			imageView.setImageResource(R.drawable.menu_favourites_selector);
			break;
		case R.string.title_vehicle_utilization:
			imageView.setImageResource(R.drawable.menu_vehicle_utilization_selector);
			break;
		case R.string.title_map:
			imageView.setImageResource(R.drawable.menu_map_selector);
			break;
		}

		return rowView;
	}
}
