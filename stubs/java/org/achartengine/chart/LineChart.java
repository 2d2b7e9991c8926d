// Plain stand-in for achartengine's line chart: only the type name the app passes to ChartFactory.
package org.achartengine.chart;

public class LineChart {

	public static final String TYPE = "Line";
}
