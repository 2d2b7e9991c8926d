/*
 * Builds AChartEngine views for pie, bar and combined bar-plus-line charts from plain float arrays
 * and a ChartSettings object. Each public method fills a series from the arrays and tracks the
 * largest value as it goes. It then sets axis ranges with 10% headroom above that maximum and
 * hands the dataset and renderer to ChartFactory. The two bar methods share two private builders:
 * one makes the gradient-filled bar renderer, and the other does the common axis, label, margin
 * and grid setup. That setup switches between a full-screen layout with grid and margins and a
 * compact layout without grid or Y numbers.
 */
package com.veldevan.mzoneformanager.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartHelper {

    /**
     * Lighter green, used for the first pie slice and as the top stop of the bar gradient.
     */
    private static final int COLOR_1 = Color.parseColor("#8EB131");
    private static final int COLOR_2 = Color.GRAY;

    /**
     * Darker green, used at the base (value 0) of the bar gradient.
     */
    private static final int COLOR_1A = Color.parseColor("#6F8926");

    /**
     * Slice colors for a pie with exactly two values; entry i colors slice i.
     */
    private static final int[] defaultPieChartColors2 = new int[] {
        COLOR_1,
        COLOR_2 };

    /**
     * Shared by the second slice of a three-color pie and by the line series of the combined
     * chart.
     */
    private static final int LINE_COLOR = Color.parseColor("#4E601B");
    /**
     * Pies with any count other than two index this array, so such pies need at most three values.
     */
    private static final int[] defaultPieChartColors3 = new int[] {
        COLOR_1,
        LINE_COLOR,
        COLOR_2 };

    /**
     * Pairs labels[i] with value[i], so labels must be at least as long as value; each slice gets
     * its own renderer, added in the same order as the series.
     */
    public static GraphicalView getPieChartView(Context context, float[] value, String[] labels, ChartSettings chartSettings) {
        CategorySeries series = new CategorySeries(null);
        DefaultRenderer renderer = new DefaultRenderer();
        for(int i = 0; i < value.length; i++) {
            series.add(labels[i], value[i]);
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            if(value.length == 2) {
                r.setColor(defaultPieChartColors2[i]);
            } else {
                r.setColor(defaultPieChartColors3[i]);

            }
            renderer.addSeriesRenderer(r);
        }
        
        renderer.setStartAngle(270);
        renderer.setInScroll(true);

        renderer.setLabelsColor(Color.BLACK);
        renderer.setLabelsTextSize(14);
        renderer.setLegendTextSize(14);
        
        renderer.setAntialiasing(true);

        // Pan and zoom are off so touch gestures never move or scale the pie.
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);

        renderer.setShowLabels(chartSettings.showValueLabels);
        renderer.setShowLegend(chartSettings.showLegend);

        return ChartFactory.getPieChartView(context, series, renderer);
    }

    /**
     * Draws one bar per entry of values; valuesText becomes the left Y axis title only in
     * full-screen mode.
     */
    public static GraphicalView getBarChartView(Context context, float[] values, String valuesText, String xLabels[], ChartSettings chartSettings) {
        XYSeries series = new XYSeries(null, 0);
        // Starting at 0 means the computed maximum, and so the top of the Y axis, is never below
        // zero.
        float maxValue = 0;
        for(int i = 0; i < values.length; i++) {
            // With offsetValues each bar sits at i + 0.5 instead of i, e.g. three values land at
            // 0.5, 1.5 and 2.5 rather than 0, 1 and 2.
            series.add(i + (chartSettings.offsetValues ? 0.5 : 0) , values[i]);
            if(maxValue < values[i]) {
                maxValue = values[i];
            }
        }

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);

        XYSeriesRenderer rendererBar = getBarSeriesRenderer(maxValue, chartSettings);

        XYMultipleSeriesRenderer mRenderer = getMultipleSeriesRenderer(1, xLabels, chartSettings);                
        mRenderer.addSeriesRenderer(rendererBar);
        // Gives every bar a full unit of width: three values span -0.5 to 2.5 without offset and 0
        // to 3 with it, matching the positions set above.
        mRenderer.setXAxisMin(chartSettings.offsetValues ? 0 : -0.5);
        mRenderer.setXAxisMax(values.length - (chartSettings.offsetValues ? 0 : 0.5));
        mRenderer.setYAxisMin(0);
        // Leaves 10% headroom above the tallest bar, e.g. a maximum of 50 gives a Y axis up to 55.
        mRenderer.setYAxisMax(maxValue * 1.1);

        if(chartSettings.isFullScreen) {
            mRenderer.setYTitle(valuesText, 0);
        }

        return ChartFactory.getBarChartView(context, dataset, mRenderer, BarChart.Type.DEFAULT);
    }

    /**
     * Bars and line share X positions 0..n-1 but use separate Y scales: scale 0 on the left for
     * barValues and scale 1 on the right for lineValues, each topped at 110% of its own maximum.
     * The X range comes only from barValues.length, so lineValues is expected to cover the same
     * categories.
     */
    public static GraphicalView getBarAndLineChartView(Context context, float[] barValues, float[] lineValues, String barValuesTitle, String lineValuesTitle, String xLabels[], ChartSettings chartSettings) {
        XYSeries barSeries = new XYSeries(null, 0);
        float maxBarValue = 0;
        for(int i = 0; i < barValues.length; i++) {
            barSeries.add(i, barValues[i]);
            if(maxBarValue < barValues[i]) {
                maxBarValue = barValues[i];
            }
        }

        XYSeriesRenderer barSeriesRenderer = getBarSeriesRenderer(maxBarValue, chartSettings);

        float maxLineValue = 0;
        // Scale index 1 ties the line to the second Y scale created by
        // getMultipleSeriesRenderer(2, ...).
        XYSeries lineSeries = new XYSeries(null, 1);
        for(int i = 0; i < lineValues.length; i++) {
            lineSeries.add(i, lineValues[i]);
            if(maxLineValue < lineValues[i]) {
                maxLineValue = lineValues[i];
            }
        }

        XYSeriesRenderer lineSeriesRenderer = new XYSeriesRenderer();
        lineSeriesRenderer.setColor(LINE_COLOR);
        lineSeriesRenderer.setChartValuesTextSize(16);
        lineSeriesRenderer.setLineWidth(2f);
        lineSeriesRenderer.setDisplayChartValues(false);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Dataset indices 0 and 1 must match the renderer indices below and the order of the types
        // array given to ChartFactory.
        dataset.addSeries(0, barSeries);
        dataset.addSeries(1, lineSeries);

        XYMultipleSeriesRenderer mRenderer = getMultipleSeriesRenderer(2, xLabels, chartSettings);
        mRenderer.addSeriesRenderer(0, barSeriesRenderer);
        mRenderer.addSeriesRenderer(1, lineSeriesRenderer);
        mRenderer.setXAxisMin(-0.5);
        mRenderer.setXAxisMax(barValues.length - 0.5);
        mRenderer.setYAxisMin(0);
        mRenderer.setYAxisMax(maxBarValue * 1.1);
        // Scale 1 gets the same X range, so line points line up with the bar centers.
        mRenderer.setXAxisMin(-0.5, 1);
        mRenderer.setXAxisMax(barValues.length - 0.5, 1);
        mRenderer.setYAxisMin(0, 1);
        mRenderer.setYAxisMax(maxLineValue * 1.1, 1);
        // Moves the line scale's Y axis to the right edge, apart from the bar scale's axis on the
        // left.
        mRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
        mRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
        mRenderer.setYLabelsColor(1, Color.BLACK);

        if(chartSettings.isFullScreen) {
            mRenderer.setYTitle(barValuesTitle, 0);
            mRenderer.setYTitle(lineValuesTitle, 1);
        }

        // Chart types are matched to series by position: bars for series 0, line for series 1.
        String[] types = new String[] { BarChart.TYPE, LineChart.TYPE };

        return ChartFactory.getCombinedXYChartView(context, dataset, mRenderer, types);				
    }

    /**
     * Fills bars with a gradient from the darker green at 0 to the lighter green at one third of
     * maxValue, e.g. 30 for a maximum of 90.
     */
    private static XYSeriesRenderer getBarSeriesRenderer(float maxValue, ChartSettings chartSettings) {
        XYSeriesRenderer rendererBar = new XYSeriesRenderer();
        rendererBar.setColor(Color.BLACK);
        rendererBar.setChartValuesTextSize(16);
        rendererBar.setChartValuesTextAlign(Paint.Align.RIGHT);
        rendererBar.setGradientEnabled(true);
        rendererBar.setGradientStart(0, COLOR_1A);        
        rendererBar.setGradientStop(maxValue / 3, COLOR_1);

        rendererBar.setDisplayChartValues(chartSettings.showValueLabels);
        if(chartSettings.showValueLabels) {
            // Uses the default locale; minimum and maximum fraction digits are both
            // fractionDigitCount, so a count of 2 shows 3 as 3.00 and a count of 0 shows 2.6 as 3.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(chartSettings.fractionDigitCount);
            numberFormat.setMinimumFractionDigits(chartSettings.fractionDigitCount);
            rendererBar.setChartValuesFormat(numberFormat);
        }

        return rendererBar;
    }

    /**
     * scaleNumber sets how many Y scales the renderer holds; only scale 0 gets label styling here,
     * and callers style any further scale.
     */
    private static XYMultipleSeriesRenderer getMultipleSeriesRenderer(int scaleNumber, String xlabels[], ChartSettings chartSettings) {
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer(scaleNumber);
        // Turns off numeric X labels so that only the text labels added below appear.
        mRenderer.setXLabels(0);
        mRenderer.setInScroll(true);

        mRenderer.setBarSpacing(0.5);

        // Alpha 0 makes the chart and margin backgrounds transparent, so the surrounding layout
        // shows through.
        mRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
        mRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
        mRenderer.setAxesColor(Color.BLACK);

        mRenderer.setShowLegend(false);

        mRenderer.setYLabelsColor(0, Color.BLACK);
        mRenderer.setXLabelsColor(Color.BLACK);

        mRenderer.setYLabelsPadding(5);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        mRenderer.setLabelsTextSize(14);
        mRenderer.setAntialiasing(true);

        // Black at alpha 20 of 255 makes the grid lines a faint gray.
        mRenderer.setGridColor(Color.argb(20, 0, 0, 0));
        mRenderer.setLabelsColor(Color.BLACK);

        mRenderer.setYLabels(10);

        if(chartSettings.showXLabels) {
            // Text label i sits at x = i: that is the bar center without offsetValues, and halfway
            // between two bar centers with it.
            for(int i = 0; i < xlabels.length; i++) {
                mRenderer.addXTextLabel(i, xlabels[i]);
            }
        }    

        mRenderer.setClickEnabled(true);

        // Full-screen charts get a grid and larger axis titles; smallMargins keeps only a 48 left
        // margin, otherwise space is left on both sides for left and right axis titles.
        if(chartSettings.isFullScreen) {
            if(chartSettings.smallMargins) {
                mRenderer.setMargins(new int[] { 0, 48, 0, 0 });
            } else {
                mRenderer.setMargins(new int[] { 24, 80, 16, 80 });
            }

            mRenderer.setShowGrid(true);
            mRenderer.setAxisTitleTextSize(16);
        } else {
            // The compact layout hides the grid and, through setYLabels(0), the Y axis numbers.
            mRenderer.setShowGrid(false);
            mRenderer.setMargins(new int[] { 0, -1, 0, -1 });
            mRenderer.setYLabelsPadding(200);
            mRenderer.setYLabels(0);
            mRenderer.setShowGridY(false);    			
        }

        return mRenderer;
    }
}
