/*
 * A list row showing a vehicle's description and icon. The icon starts as the default drawable and
 * is replaced by one fetched in the background. Tapping the icon asks the LocationFragment to plot
 * the vehicle. init must run before refresh, because refresh reads the vehicle set there.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevan.mzoneformanager.apiclient.VehicleApi;
import com.veldevan.mzoneformanager.entities.Vehicle;

import java.util.UUID;

public class VehicleListItem extends RelativeLayout {

	private Vehicle vehicle;	
	private ImageView icon;
	
	public VehicleListItem(Context context) {
		super(context);
		inflate(context, R.layout.vehicle_list_item, this);
	}
	
	public void init(Vehicle vehicle, final LocationFragment locationFragment) {
		this.vehicle = vehicle;
		this.setBackgroundResource(R.drawable.item_selector);
		
		TextView description = (TextView)findViewById(R.id.description);
		description.setText(vehicle.Description);
		
		icon = (ImageView)findViewById(R.id.icon);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the field at tap time, so it plots whichever vehicle init last set.
				locationFragment.plotVehicle(VehicleListItem.this.vehicle);
			}
        });
		
		// The default image shows until the task delivers a bitmap and stays if none is returned.
		icon.setImageResource(R.drawable.vehicle_icon);
		GetVehicleIconTask asyncTask = new GetVehicleIconTask();
		asyncTask.execute(vehicle.Id);
	}
	
	public void refresh() {
		// The activated state follows the vehicle's IsSelected flag and is re-applied each time
		// the adapter asks for the row.
		setActivated(vehicle.IsSelected);
	}
	
	/**
	 * Fetches the icon through VehicleApi off the main thread, using the app cache directory.
	 */
	private class GetVehicleIconTask extends AsyncTask<UUID, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(UUID... params) {
			if (params.length > 0) {
				VehicleApi vehicleApi = new VehicleApi();
				return vehicleApi.getIcon(getContext().getCacheDir(), params[0]);
			} else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Bitmap icon) {
			if (icon != null)
				VehicleListItem.this.icon.setImageBitmap(icon);
		}
	}
}
