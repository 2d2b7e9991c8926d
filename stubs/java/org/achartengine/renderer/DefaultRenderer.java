// Plain stand-in for achartengine's DefaultRenderer: keeps a chart's series renderers and display settings.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private float startAngle;
	/**
	 * These settings are only stored and nothing here reads them, unlike achartengine, where they
	 * change the drawing and touch handling.
	 */
	private boolean inScroll;
	private int labelsColor;
	private float labelsTextSize = 10;
	private float legendTextSize;
	private boolean antialiasing;
	private boolean panEnabled;
	private boolean zoomEnabled;
	private boolean showLabels = true;
	private boolean showLegend = true;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		seriesRenderers.add(index, renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setStartAngle(float angle) {
		startAngle = angle;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public void setPanEnabled(boolean enabled) {
		panEnabled = enabled;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public void setShowLabels(boolean show) {
		showLabels = show;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

}
