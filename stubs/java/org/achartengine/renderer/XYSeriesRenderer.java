// Plain stand-in for achartengine's XYSeriesRenderer: a series renderer with a line width.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private float lineWidth = 1;

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
