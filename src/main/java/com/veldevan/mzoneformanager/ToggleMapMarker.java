/*
 * A compound view that shows one marker colour with a vehicle count and toggles whether vehicles
 * of that marker type are shown on the map. The type comes from the markerType layout attribute;
 * it picks the icon and is the key for the show flag and count kept in MyApplication. Each tap
 * flips the selection, saves it, and broadcasts INTENT_UPDATE_REPORT so receivers can refresh.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevan.mzoneformanager.entities.MapMarker;

public class ToggleMapMarker extends RelativeLayout {

	private MapMarker.MapMarkerType markerType;
	private ImageView markerIcon;
	private TextView vehicleCount;
	/**
	 * Mirrors the last value passed to setSelected; the click handler flips it from here.
	 */
	private boolean isSelected;
	
	public ToggleMapMarker(Context context) {
		this(context, null);
	}

	public ToggleMapMarker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.toggle_map_marker, this, true);
		
		markerIcon = (ImageView)findViewById(R.id.marker_icon);
		vehicleCount = (TextView)findViewById(R.id.vehicle_count);

		TypedArray attributes = getContext().obtainStyledAttributes(attrs,R.styleable.ToggleMapMarker);
		// The markerType attribute must be the exact name of a MapMarkerType constant. valueOf
		// throws if the name does not match or is missing.
		markerType = MapMarker.MapMarkerType.valueOf(attributes.getString(R.styleable.ToggleMapMarker_markerType));
		
		// A type not listed here keeps whatever icon the layout defines.
		switch(markerType)
		{
		case GREEN:
			markerIcon.setImageResource(R.drawable.marker_green);
			break;
		case AMBER:
			markerIcon.setImageResource(R.drawable.marker_amber);
			break;
		case RED:
			markerIcon.setImageResource(R.drawable.marker_red);
			break;
		case GRAY:
			markerIcon.setImageResource(R.drawable.marker_gray);
			break;
		}
		
		// All reads from the TypedArray happen before this call.
		attributes.recycle();
						
		MyApplication app = MyApplication.getInstance();
		setSelected(app.getMapShowVehicles(markerType));
		setCount(app.getMapVehicleCount(markerType));

		this.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Updates the field first, so the value saved next matches what is displayed.
				setSelected(!isSelected);
				
				MyApplication.getInstance().setMapShowVehicles(markerType, isSelected);

				Intent intent = new Intent(Constants.INTENT_UPDATE_REPORT);
				getContext().sendBroadcast(intent);    
			}
		});
	}
	
	/**
	 * The count is shown as a plain integer, so 12 becomes "12".
	 */
	public void setCount(int count)
	{
		vehicleCount.setText(String.valueOf(count));
	}
	
	/**
	 * Overrides View.setSelected without calling super. It only records the state, sets the status
	 * strip colour and shows or hides the fog overlay; when not selected, the status strip is gray
	 * and the fog is visible.
	 */
	@Override
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
		
		if(isSelected)
		{
			findViewById(R.id.status).setBackgroundColor(getResources().getColor(R.color.stateSelected));
			findViewById(R.id.fog).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.status).setBackgroundColor(getResources().getColor(R.color.gray));
			findViewById(R.id.fog).setVisibility(View.VISIBLE);
		}
	}
}
