// Plain stand-in for achartengine's XYSeries: x/y points drawn against one scale.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	// The title is not shown by this stand-in.
	public XYSeries(String title, int scaleNumber) {
		this.scaleNumber = scaleNumber;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}

	public int getScaleNumber() {
		return scaleNumber;
	}
}
