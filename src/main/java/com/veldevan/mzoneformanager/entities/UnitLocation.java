/*
 * Last reported location of a unit, with its timestamp kept as text and parsed on demand.
 * getUtcTimestamp builds on getLocalTimestamp and then reads the offset suffix from the same text.
 */
package com.veldevan.mzoneformanager.entities;

import com.google.android.gms.maps.model.Marker;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class UnitLocation {

    public UUID Id;
    public String UnitId;
    public String Description;
    public String LocalTimestamp;
    public float[] Position;
    public Marker MapMarker;
    public String Location;

    public DateTime getLocalTimestamp() {

        String dt = this.LocalTimestamp;

        // Only the first 19 characters (date and time to the second) are parsed, so any fraction
        // or offset is dropped here.
        if ( dt.length() > 19 )
            dt = dt.substring(0, 19);

        DateTime d = DateTime.parse(dt, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss"));

        return d;
    }

    public DateTime getUtcTimestamp() {

        DateTime d = this.getLocalTimestamp();

        // Relabels the wall-clock fields as UTC, then removes the offset: with +02:30, 12:00
        // becomes 09:30 UTC.
        d = d.withZoneRetainFields(DateTimeZone.UTC);

        String regex = "([\\+-])(\\d+):(\\d+)";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(this.LocalTimestamp);

        // With no sign-hours:minutes match, the local fields are returned, labelled as UTC.
        if(m.find()) {

            if(m.group(1).equals("+")) {
                d = d.minusHours(Integer.parseInt(m.group(2)));
                d = d.minusMinutes(Integer.parseInt(m.group(3)));
            } else if(m.group(1).equals("-")) {
                d = d.plusHours(Integer.parseInt(m.group(2)));
                d = d.plusMinutes(Integer.parseInt(m.group(3)));
            }
        }
        return d;
    }
}
