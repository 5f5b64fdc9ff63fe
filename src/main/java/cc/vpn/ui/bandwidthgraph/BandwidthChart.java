/*
 * Builds one scrolling time chart for a single traffic direction and adds its view to the given
 * layout. Samples pass through a GraphSeriesManager, which keeps up to 300 points and picks the
 * display unit, and each sample triggers a repaint. The plotted points can be written into a
 * Bundle under the chart's name and read back when the chart is recreated.
 */
package cc.vpn.ui.bandwidthgraph;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

class BandwidthChart {
	
	final BandwidthGraphFragment fragment;
	private final String name;
	private XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;
	private TimeSeries series;
	private GraphicalView view;
	private GraphSeriesManager manager;

	public BandwidthChart(BandwidthGraphFragment fragment, LinearLayout layout, GraphType lineType, Bundle savedInstanceState, String name) {
		this.fragment = fragment;
		this.name = name;
		// The series must exist before restoreState adds saved points to it, so initChart has to
		// run first.
		initChart(layout, lineType);

		restoreState(savedInstanceState, name);
	}

	private void restoreState(Bundle savedInstanceState, String name) {
		if (savedInstanceState != null) {
			Bundle chartBundle = savedInstanceState.getBundle(name);
			if (chartBundle != null) {
				// stored as (x, y) pairs
				double[] samples = chartBundle.getDoubleArray("app/gen-external-apklibs/com.google.android.gms_play-services_6.1.71/res/values");
				// Entries are read two at a time, so a saved array {x0, y0, x1, y1} restores two
				// points.
				for (int i = 0; i < samples.length; i += 2) {
					series.add(samples[i], samples[i + 1]);
				}
			}
		}
	}

	private void initChart(LinearLayout layout, GraphType lineType) {
		dataset = new XYMultipleSeriesDataset();

		renderer = new XYMultipleSeriesRenderer();

		renderer.setAxisTitleTextSize(16f);
		renderer.setChartTitleTextSize(20f);
		renderer.setLabelsTextSize(15f);
		renderer.setLegendTextSize(15f);

		renderer.setPointSize(3f);
		renderer.setXLabelsColor(Color.WHITE);

		renderer.setMarginsColor(Color.BLACK);

		// Colours the labels of Y scale 0, the only scale this chart uses.
		renderer.setYLabelsColor(0, 0xFF777777);
		renderer.setYLabelsVerticalPadding(-10f);
		renderer.setYLabelsPadding(5f);
		renderer.setXLabels(0);

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setXLabelsColor(0xFF777777);
		renderer.setGridColor(0xFFAAAAAA);

		renderer.setLabelsColor(0xFF777777);
		renderer.setYLabelsAlign(Paint.Align.LEFT);

		renderer.setShowGrid(true);
		renderer.setShowLegend(false);

		String lineTitle;

		int renderColor;
		int fillColor;

		// Any type other than Upload, which here means Download, gets the green scheme.
		if (lineType == GraphType.Upload) {
			// The fill is the line colour at alpha 100 of 255, so the area under the line shows
			// partly transparent.
			fillColor = Color.argb(100, 240, 173, 78);
			renderColor = Color.rgb(240, 173, 78);
			lineTitle = "Upload";
		} else {
			fillColor = Color.argb(100, 92, 184, 92);
			renderColor = Color.rgb(92, 184, 92);
			lineTitle = "Download";
		}

		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(renderColor);
		XYSeriesRenderer.FillOutsideLine fillBelowLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
		fillBelowLine.setColor(fillColor);
		seriesRenderer.addFillOutsideLine(fillBelowLine);
		renderer.addSeriesRenderer(seriesRenderer);

		series = new TimeSeries(lineTitle);
		dataset.addSeries(series);

		final BandwidthFormatter formatter = new BandwidthFormatter(dataset, renderer);
		formatter.setDateFormat("HH:mm:ss");

		view = new GraphicalView(fragment.getActivity(), formatter);

		// 300 caps how many samples each series keeps, and older ones drop off the front.
		manager = new GraphSeriesManager(renderer, 300, formatter);
		// Id 0 must match the id that addSample passes to the manager.
		manager.addSeries(0, series);

		layout.addView(view);
	}

	public void addSample(long diffIn) {
		manager.addSample(0, diffIn);
		view.repaint();
	}

	public void saveState(Bundle savedInstanceState) {
		// Points are flattened into x, y pairs: three points give an array of six doubles, in the
		// layout that restoreState reads back.
		double[] samples = new double[series.getItemCount() * 2];
		for (int k = 0; k < series.getItemCount(); k++) {
			double x = series.getX(k);
			double y = series.getY(k);
			samples[k * 2] = x;
			samples[k * 2 + 1] = y;
		}
		Bundle b = new Bundle();
		b.putDoubleArray("app/gen-external-apklibs/com.google.android.gms_play-services_6.1.71/res/values", samples);
		savedInstanceState.putBundle(name, b);
	}
}
