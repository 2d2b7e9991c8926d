/*
 * Describes a vehicle map marker: its title, summary, colour type and whether it is shown, plus
 * the drawable for that colour.
 */
package com.veldevan.mzoneformanager.entities;

import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.R;

public class MapMarker {

    public enum MapMarkerType{GREEN,AMBER,RED,GRAY};

    /**
     * IsChecked starts from the application's stored visibility setting for this type, so all
     * markers of one type open in the same state.
     */
    public MapMarker(String title, String summary, MapMarkerType type) {

        Title = title;
        Summary = summary;
        Type = type;
        IsChecked = MyApplication.getInstance().getMapShowVehicles(type);
    }

    public String Title;
    public String Summary;
    public MapMarkerType Type;
    public boolean IsChecked;

    /**
     * Maps Type to a marker drawable; a null Type throws in the switch.
     */
    public int getIcon(){

        int marker = 0;

        switch(Type)
        {
            case GREEN:
                marker = R.drawable.marker_green;
                break;

            case AMBER:
                marker = R.drawable.marker_amber;
                break;

            case RED:
                marker = R.drawable.marker_red;
                break;

            case GRAY:
                marker = R.drawable.marker_gray;
                break;
        }

        return marker;
    }
}
