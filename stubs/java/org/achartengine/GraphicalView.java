// Plain stand-in for achartengine's GraphicalView: keeps the chart it was made from and draws it plainly.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private final CategorySeries categorySeries;
	private final XYMultipleSeriesDataset dataset;
	private final DefaultRenderer renderer;
	private final String[] types;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		categorySeries = series;
		dataset = null;
		this.renderer = renderer;
		types = null;
	}

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		categorySeries = null;
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
	}

	// The pie chart's values; null for XY charts.
	public CategorySeries getCategorySeries() {
		return categorySeries;
	}

	// The XY chart's series; null for pie charts.
	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	// An XYMultipleSeriesRenderer for XY charts.
	public DefaultRenderer getRenderer() {
		return renderer;
	}

	// The chart type of each XY series (BarChart.TYPE or LineChart.TYPE); null for pie charts.
	public String[] getTypes() {
		return types;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (categorySeries != null)
			drawPie(canvas);
		else
			drawXY(canvas, (XYMultipleSeriesRenderer)renderer);
	}

	/**
	 * Only the slices are drawn, with none of the labels or legend achartengine draws.
	 */
	private void drawPie(Canvas canvas) {
		double total = 0;
		for (int i = 0; i < categorySeries.getItemCount(); i++)
			total += categorySeries.getValue(i);
		int colors = renderer.getSeriesRendererCount();
		if ((total <= 0) || (colors == 0))
			return;
		float radius = Math.min(getWidth(), getHeight()) * 0.45f;
		RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		float angle = renderer.getStartAngle();
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < categorySeries.getItemCount(); i++) {
			float sweep = (float)(360 * categorySeries.getValue(i) / total);
			paint.setColor(renderer.getSeriesRendererAt(i % colors).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			angle += sweep;
		}
	}

	/**
	 * No axes, grid, legend, y labels or axis titles are drawn, which achartengine's XY charts
	 * show.
	 */
	private void drawXY(Canvas canvas, XYMultipleSeriesRenderer r) {
		int[] m = r.getMargins();
		float textSize = r.getLabelsTextSize();
		float left = Math.max(0, m[1]);
		float top = Math.max(0, m[0]);
		float right = getWidth() - Math.max(0, m[3]);
		float bottom = getHeight() - Math.max(0, m[2]) - (r.getXTextLabels().isEmpty() ? 0 : textSize * 1.5f);
		if ((right <= left) || (bottom <= top))
			return;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
			int scale = series.getScaleNumber();
			double xMin = r.getXAxisMin(scale);
			double xSpan = r.getXAxisMax(scale) - xMin;
			double yMin = r.getYAxisMin(scale);
			double ySpan = r.getYAxisMax(scale) - yMin;
			if ((xSpan <= 0) || (ySpan <= 0))
				continue;
			float unit = (float)((right - left) / xSpan);
			boolean bars = BarChart.TYPE.equals(types[s]);
			// Each bar is centred on its own x, so bar series lie over one another; achartengine's
			// default bars set the series side by side.
			float half = (float)(unit / (2 * (1 + r.getBarSpacing())));
			Path line = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float)((series.getX(i) - xMin) * unit);
				float y = bottom - (float)((series.getY(i) - yMin) / ySpan * (bottom - top));
				if (bars) {
					paint.setStyle(Paint.Style.FILL);
					// With the gradient on, the bar is filled flat in the stop colour, where
					// achartengine shades it from the start to the stop colour.
					paint.setColor(sr.isGradientEnabled() ? sr.getGradientStopColor() : sr.getColor());
					canvas.drawRect(x - half, Math.min(y, bottom), x + half, Math.max(y, bottom), paint);
					if (sr.isDisplayChartValues()) {
						paint.setColor(sr.getColor());
						paint.setTextSize(sr.getChartValuesTextSize());
						paint.setTextAlign(sr.getChartValuesTextAlign());
						String text = sr.getChartValuesFormat() != null ? sr.getChartValuesFormat().format(series.getY(i)) : String.valueOf(series.getY(i));
						canvas.drawText(text, x, y - 4, paint);
					}
				} else if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			if (!bars) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(sr.getColor());
				paint.setStrokeWidth(sr instanceof XYSeriesRenderer ? ((XYSeriesRenderer)sr).getLineWidth() : 1);
				canvas.drawPath(line, paint);
			}
		}
		double xSpan = r.getXAxisMax(0) - r.getXAxisMin(0);
		if (xSpan <= 0)
			return;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getXLabelsColor());
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			if (label.getValue() == null)
				continue;
			float x = left + (float)((label.getKey() - r.getXAxisMin(0)) * (right - left) / xSpan);
			canvas.drawText(label.getValue(), x, bottom + textSize * 1.2f, paint);
		}
	}
}
