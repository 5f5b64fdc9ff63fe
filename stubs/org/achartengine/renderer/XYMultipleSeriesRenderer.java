// Stand-in for AChartEngine's multiple series renderer (the library is not served here): keeps
// the settings the callers make; the chart stand-in draws with them.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private float axisTitleTextSize;
    private float chartTitleTextSize;
    private float labelsTextSize = 10f;
    private float legendTextSize;
    private float pointSize;
    private float yLabelsVerticalPadding;
    private float yLabelsPadding;
    private int xLabelsColor;
    private int marginsColor;
    private int yLabelsColor;
    private int xLabels;
    private int backgroundColor;
    private int gridColor;
    private int labelsColor;
    private boolean applyBackgroundColor;
    private boolean showGrid;
    private boolean showLegend = true;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    /**
     * The scale is ignored, so one colour covers every scale, while AChartEngine keeps one per
     * scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setYLabelsVerticalPadding(float padding) {
        yLabelsVerticalPadding = padding;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /**
     * Gives null past the end, while AChartEngine throws.
     */
    public XYSeriesRenderer getSeriesRenderer(int index) {
        return index < renderers.size() ? renderers.get(index) : null;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public float getPointSize() {
        return pointSize;
    }
}
