/*
 * Turns a distance-unit id string into localized display text. Each getter compares the id
 * case-insensitively against three fixed ids and reads the matching string resource through the
 * application singleton, so MyApplication.getInstance() must be ready before any getter runs. An
 * id that matches none of the three gives null from every getter, and a null id throws
 * NullPointerException on the first comparison.
 */
package com.veldevan.mzoneformanager.entities;

import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.R;

public class DistanceMeasurementUnit {

    /**
     * The getters compare with equalsIgnoreCase, so lower-case forms of these ids match too.
     */
    private final String KILOMETRE_ID = "A54104B8-2A37-471F-92DB-3F98C60B966D";
    private final String INTERNATIONAL_MILE_ID = "68672268-8C6F-4C53-896F-2D0B6A253C83";
    private final String NAUTICAL_MILE_ID = "B4DB5CF8-3648-47F3-8D23-9837270B2FAC";

    private String id;

    public DistanceMeasurementUnit(String id) {
        this.id = id;
    }

    /**
     * Overloads Object.equals with a String parameter and compares case-sensitively, unlike the
     * getters.
     */
    public boolean equals(String id) {
        return this.id.equals(id);
    }

    /**
     * Short distance label, e.g. the km abbreviation for KILOMETRE_ID; null for any other id.
     */
    public String getAbbreviation(){

        String description = null;

        if ( id.equalsIgnoreCase(KILOMETRE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.distance_km_abbr);
        }
        else if ( id.equalsIgnoreCase(INTERNATIONAL_MILE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.distance_miles_abbr);
        }
        else if ( id.equalsIgnoreCase(NAUTICAL_MILE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.distance_nautical_miles_abbr);
        }

        return description;
    }

    public String getDescription() {

        String description = null;

        if ( id.equalsIgnoreCase(KILOMETRE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.distance_km);
        }
        else if ( id.equalsIgnoreCase(INTERNATIONAL_MILE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.distance_miles);
        }
        else if ( id.equalsIgnoreCase(NAUTICAL_MILE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.distance_nautical_miles);
        }

        return description;
    }

    /**
     * Speed label follows the distance unit: kilometre gives km/h, international mile gives mph,
     * nautical mile gives knots.
     */
    public String getSpeedAbbreviation() {

        String description = null;

        if ( id.equalsIgnoreCase(KILOMETRE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.speed_km_h_abbr);
        }
        else if ( id.equalsIgnoreCase(INTERNATIONAL_MILE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.speed_mph_abbr);
        }
        else if ( id.equalsIgnoreCase(NAUTICAL_MILE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.speed_knots_abbr);
        }

        return description;
    }
}
