/*
 * Holds the options ChartHelper reads when building a chart; the one-argument constructor sets
 * only full-screen mode and keeps every other default.
 */
package com.veldevan.mzoneformanager.utils;

public class ChartSettings {
    public boolean isFullScreen = false;
    public boolean showValueLabels = true;
    public boolean showXLabels = true;
    public boolean showLegend = true;
    public int fractionDigitCount = 0;
    public boolean smallMargins = false;
    public boolean offsetValues = false;

    public ChartSettings() {
    }

    public ChartSettings(boolean fullScreen) {
        this.isFullScreen = fullScreen;
    }    
}
