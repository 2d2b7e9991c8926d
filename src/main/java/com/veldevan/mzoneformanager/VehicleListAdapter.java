/*
 * A list adapter that builds one VehicleListItem per vehicle up front and always returns those
 * same views, ignoring the recycled view. Each getView call refreshes the row's activated state
 * from the vehicle's IsSelected flag.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldevan.mzoneformanager.entities.Vehicle;

import java.util.ArrayList;

public class VehicleListAdapter extends BaseAdapter {

	private ArrayList<Vehicle> vehicles;
	private ArrayList<VehicleListItem> vehicleViews;
	private Context context;
	private LocationFragment locationFragment;
	
	public VehicleListAdapter(LocationFragment locationFragment, ArrayList<Vehicle> vehicles) {
		this.locationFragment = locationFragment;
		// Falls back to the application context when the fragment is not attached to an activity.
		this.context = locationFragment.getActivity();
		if (this.context == null) this.context = MyApplication.getInstance();
		this.vehicles = vehicles;
		this.vehicleViews = new ArrayList<VehicleListItem>();
		// Views are built only here, so the vehicles list and vehicleViews must keep the same
		// length: getCount reads one and getView indexes the other.
		for (Vehicle vehicle : vehicles) {
			VehicleListItem view = new VehicleListItem(context);
			view.init(vehicle, locationFragment);
			vehicleViews.add(view);
		}
	}
	
	@Override
	public int getCount() {
		return vehicles.size();
	}

	@Override
	public Object getItem(int index) {
		return vehicles.get(index);
	}

	@Override
	public long getItemId(int index) {
		// not used
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// The convertView argument is ignored; each position keeps its own prebuilt view.
		VehicleListItem vehicleView = vehicleViews.get(index);
		vehicleView.refresh();
		return vehicleView;
	}
}
