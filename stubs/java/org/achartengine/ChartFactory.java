// Plain stand-in for achartengine's ChartFactory: wraps the app's chart data in a GraphicalView stand-in.
package org.achartengine;

import android.content.Context;

import java.util.Arrays;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}

	// Every series is drawn as bars; only the default bar type exists here.
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// No check that dataset and renderer hold as many series, which achartengine rejects with
		// IllegalArgumentException.
		String[] types = new String[dataset.getSeriesCount()];
		Arrays.fill(types, BarChart.TYPE);
		return new GraphicalView(context, dataset, renderer, types);
	}

	// types[i] is the chart type of series i.
	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer, types);
	}
}
