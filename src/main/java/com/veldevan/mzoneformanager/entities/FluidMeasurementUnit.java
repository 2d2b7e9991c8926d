/*
 * Turns a fluid-unit id string into localized display text. Both getters compare the id
 * case-insensitively against three fixed ids and read the matching string resource through the
 * application singleton. An unmatched id gives null, and a null id throws NullPointerException on
 * the first comparison.
 */
package com.veldevan.mzoneformanager.entities;

import com.veldevan.mzoneformanager.MyApplication;
import com.veldevan.mzoneformanager.R;

public class FluidMeasurementUnit {

    private final String LITRE_ID = "01F4A7F9-55B1-4B6D-A65A-EB85F48FDFB8";
    private final String US_GALLON_ID = "4CA70ADB-882B-4607-942A-CAF7AD229557";
    private final String IMPERIAL_GALLON_ID = "5DB2BBB6-7805-4522-BF49-E0DEC4667E2A";

    private String id;

    public FluidMeasurementUnit(String id) {
        this.id = id;
    }

    /**
     * Short volume label, e.g. the litres abbreviation for LITRE_ID; null for any other id.
     */
    public String getAbbreviation() {

        String description = null;

        if ( id.equalsIgnoreCase(LITRE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.volume_litres_abbr);
        }
        else if ( id.equalsIgnoreCase(US_GALLON_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.volume_us_gallons_abbr);
        }
        else if ( id.equalsIgnoreCase(IMPERIAL_GALLON_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.volume_imperial_gallons_abbr);
        }

        return description;
    }

    /**
     * Full volume name, chosen by the same id checks as getAbbreviation, so the two always
     * describe the same unit.
     */
    public String getDescription() {

        String description = null;

        if ( id.equalsIgnoreCase(LITRE_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.volume_litres);
        }
        else if ( id.equalsIgnoreCase(US_GALLON_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.volume_us_gallons);
        }
        else if ( id.equalsIgnoreCase(IMPERIAL_GALLON_ID) ) {

            description = MyApplication.getInstance().getResources().getString(R.string.volume_imperial_gallons);
        }

        return description;
    }
}
