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

    /** Axis title text size. */
    public void e(float size) {
        axisTitleTextSize = size;
    }

    /** Chart title text size. */
    public void a(float size) {
        chartTitleTextSize = size;
    }

    /** Labels text size. */
    public void b(float size) {
        labelsTextSize = size;
    }

    /** Legend text size. */
    public void c(float size) {
        legendTextSize = size;
    }

    /** Point size. */
    public void f(float size) {
        pointSize = size;
    }

    /** X labels colour. */
    public void f(int color) {
        xLabelsColor = color;
    }

    /** Margins colour. */
    public void y(int color) {
        marginsColor = color;
    }

    /** Y labels colour of a scale. */
    public void b(int scale, int color) {
        yLabelsColor = color;
    }

    /** Y labels vertical padding. */
    public void h(float padding) {
        yLabelsVerticalPadding = padding;
    }

    /** Y labels padding. */
    public void g(float padding) {
        yLabelsPadding = padding;
    }

    /** Number of x labels. */
    public void b(int count) {
        xLabels = count;
    }

    /** Whether the background colour is applied. */
    public void a(boolean apply) {
        applyBackgroundColor = apply;
    }

    /** Background colour. */
    public void s(int color) {
        backgroundColor = color;
    }

    /** Grid colour. */
    public void u(int color) {
        gridColor = color;
    }

    /** Axes and labels colour. */
    public void c(int color) {
        labelsColor = color;
    }

    /** Y labels alignment. */
    public void a(Paint.Align align) {
        yLabelsAlign = align;
    }

    /** Whether the grid is shown. */
    public void b(boolean show) {
        showGrid = show;
    }

    /** Whether the legend is shown. */
    public void c(boolean show) {
        showLegend = show;
    }

    /** Adds a series renderer. */
    public void a(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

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
