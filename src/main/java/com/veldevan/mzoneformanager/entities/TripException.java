/*
 * Serializable record of one trip exception: its description, position, local time and event type
 * id.
 */
package com.veldevan.mzoneformanager.entities;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TripException implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Description;
    public float[] Position;
    public DateTime LocalTimestamp;
    public int EventTypeId;
}
