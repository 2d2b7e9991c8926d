/*
 * A named vehicle group; toString returns the description, so lists show that text.
 */
package com.veldevan.mzoneformanager.entities;

import java.util.UUID;

import org.joda.time.DateTime;

public class VehicleGroup {

	public UUID Id;
	public String Description;
	public DateTime UtcLastModified;

	@Override
	public String toString() {

		return Description;
	}
}
