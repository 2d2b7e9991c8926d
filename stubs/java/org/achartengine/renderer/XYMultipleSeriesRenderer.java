// Plain stand-in for achartengine's XYMultipleSeriesRenderer: keeps axis ranges per scale, labels and display settings.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	/**
	 * Unset bounds stay 0 here, so a series on an axis never set has no span and is not drawn;
	 * achartengine works unset bounds out from the data.
	 */
	private final double[] xAxisMin;
	private final double[] xAxisMax;
	private final double[] yAxisMin;
	private final double[] yAxisMax;
	/**
	 * These y-axis settings, and the label counts, colours, padding, grid, click and title size
	 * below, are stored only and never read, unlike achartengine, which draws or acts on them.
	 */
	private final int[] yLabelsColor;
	private final Paint.Align[] yLabelsAlign;
	private final Paint.Align[] yAxisAlign;
	private final String[] yTitle;
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	private int xLabels;
	private int yLabels;
	private double barSpacing;
	private int backgroundColor;
	private int marginsColor;
	private int axesColor;
	private int xLabelsColor;
	private float yLabelsPadding;
	private int gridColor;
	private boolean clickEnabled;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean showGrid;
	private boolean showGridY;
	private float axisTitleTextSize;

	public XYMultipleSeriesRenderer(int scaleNumber) {
		xAxisMin = new double[scaleNumber];
		xAxisMax = new double[scaleNumber];
		yAxisMin = new double[scaleNumber];
		yAxisMax = new double[scaleNumber];
		yLabelsColor = new int[scaleNumber];
		yLabelsAlign = new Paint.Align[scaleNumber];
		yAxisAlign = new Paint.Align[scaleNumber];
		yTitle = new String[scaleNumber];
	}

	public void setXAxisMin(double min) {
		setXAxisMin(min, 0);
	}

	public void setXAxisMin(double min, int scale) {
		xAxisMin[scale] = min;
	}

	public double getXAxisMin(int scale) {
		return xAxisMin[scale];
	}

	public void setXAxisMax(double max) {
		setXAxisMax(max, 0);
	}

	public void setXAxisMax(double max, int scale) {
		xAxisMax[scale] = max;
	}

	public double getXAxisMax(int scale) {
		return xAxisMax[scale];
	}

	public void setYAxisMin(double min) {
		setYAxisMin(min, 0);
	}

	public void setYAxisMin(double min, int scale) {
		yAxisMin[scale] = min;
	}

	public double getYAxisMin(int scale) {
		return yAxisMin[scale];
	}

	public void setYAxisMax(double max) {
		setYAxisMax(max, 0);
	}

	public void setYAxisMax(double max, int scale) {
		yAxisMax[scale] = max;
	}

	public double getYAxisMax(int scale) {
		return yAxisMax[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public void setYLabelsAlign(Paint.Align align) {
		setYLabelsAlign(align, 0);
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
		yAxisAlign[scale] = align;
	}

	public void setYTitle(String title, int scale) {
		yTitle[scale] = title;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	// Text labels by x position, in the order they were added.
	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	// Top, left, bottom, right.
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}
}
