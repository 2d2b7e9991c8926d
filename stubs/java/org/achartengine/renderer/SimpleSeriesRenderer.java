// Plain stand-in for achartengine's SimpleSeriesRenderer: keeps one series' colour and value-label settings.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {

	/**
	 * Defaults to 0, which is transparent, here; achartengine's default is blue.
	 */
	private int color;
	private float chartValuesTextSize;
	private Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
	private boolean gradientEnabled;
	/**
	 * The start value and colour and the stop value are only stored; drawing uses just the stop
	 * colour.
	 */
	private double gradientStartValue;
	private int gradientStartColor;
	private double gradientStopValue;
	private int gradientStopColor;
	private boolean displayChartValues;
	private NumberFormat chartValuesFormat;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		chartValuesTextAlign = align;
	}

	public Paint.Align getChartValuesTextAlign() {
		return chartValuesTextAlign;
	}

	public void setGradientEnabled(boolean enabled) {
		gradientEnabled = enabled;
	}

	public boolean isGradientEnabled() {
		return gradientEnabled;
	}

	public void setGradientStart(double value, int color) {
		gradientStartValue = value;
		gradientStartColor = color;
	}

	public void setGradientStop(double value, int color) {
		gradientStopValue = value;
		gradientStopColor = color;
	}

	public int getGradientStopColor() {
		return gradientStopColor;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setChartValuesFormat(NumberFormat format) {
		chartValuesFormat = format;
	}

	public NumberFormat getChartValuesFormat() {
		return chartValuesFormat;
	}
}
