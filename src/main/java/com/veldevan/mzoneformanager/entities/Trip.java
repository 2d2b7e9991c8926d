/*
 * Serializable record of one trip with its times, places, positions, distance and exception
 * counts, plus a helper that groups trips by the day they ended.
 */
package com.veldevan.mzoneformanager.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class Trip implements Serializable {

    private static final long serialVersionUID = 1L;

    public long Id;
    public DateTime StartLocalTimestamp;
    public DateTime EndLocalTimestamp;
    public String StartLocation;
    public String EndLocation;
    public float[] StartPosition;
    public float[] EndPosition;
    public float Distance;
    public int NumberOfDriverBehaviourExceptions;
    public int NumberOfExceptions;

    public boolean isSelected;

    @Override
    public String toString() {

        // Short date-time of the start, then " - " and the raw distance; a null start throws.
        return StartLocalTimestamp.toString(DateTimeFormat.shortDateTime()) + " - " + Distance;
    }

    public static HashMap<String,ArrayList<Trip>> getGroupedTrips(Trip[] trips){

        HashMap<String,ArrayList<Trip>> groupedTrips = new HashMap<String, ArrayList<Trip>>();

        for ( Trip trip : trips )
        {
            // Keyed on the end date, so a trip past midnight is filed under the day it ended; Joda
            // reads YYYY as year of era.
            String key = trip.EndLocalTimestamp.toString("YYYY-MM-dd");
            ArrayList<Trip> tripList = groupedTrips.get(key);

            // The first trip of a day creates and stores the list; later trips are appended in
            // array order, while the HashMap keeps no order of days.
            if ( tripList == null )
            {
                tripList =  new ArrayList<Trip>();
                groupedTrips.put(key, tripList);
            }

            tripList.add(trip);
        }

        return groupedTrips;
    }
}
