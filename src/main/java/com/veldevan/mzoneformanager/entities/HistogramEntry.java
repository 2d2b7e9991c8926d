/*
 * One histogram bar: the bin it belongs to and its value.
 */
package com.veldevan.mzoneformanager.entities;

public class HistogramEntry {

	public int Bin;
	public int Value;
}
