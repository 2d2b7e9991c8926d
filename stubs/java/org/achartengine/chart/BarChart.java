// Plain stand-in for achartengine's bar chart: only the names the app passes to ChartFactory.
package org.achartengine.chart;

public class BarChart {

	public static final String TYPE = "Bar";

	public enum Type {
		/**
		 * achartengine also has STACKED; only DEFAULT exists here.
		 */
		DEFAULT
	}
}
