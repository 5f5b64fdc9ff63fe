// Stand-in for AChartEngine's time chart (the library is not served here): draws each series of
// its dataset as a filled line over time, labelled by value and time.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TimeChart {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private String dateFormat = "HH:mm";

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Sets the date format of the time labels. */
    public void a(String format) {
        dateFormat = format;
    }

    /** The label of a value. */
    protected String a(NumberFormat format, double value) {
        if (format != null) {
            return format.format(value);
        }
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }

    /** Draws the chart into the given rectangle. */
    public void a(Canvas canvas, int left, int top, int width, int height, Paint paint) {
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, left + width, top + height, paint);
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = 0;
        for (int k = 0; k < dataset.a(); k++) {
            TimeSeries series = dataset.b(k);
            for (int i = 0; i < series.g(); i++) {
                minX = Math.min(minX, series.b(i));
                maxX = Math.max(maxX, series.b(i));
                maxY = Math.max(maxY, series.c(i));
            }
        }
        if (minX > maxX) {
            return;
        }
        double spanX = Math.max(maxX - minX, 1);
        double spanY = maxY > 0 ? maxY : 1;
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            for (int g = 0; g <= 2; g++) {
                float gy = top + height * g / 2f;
                canvas.drawLine(left, gy, left + width, gy, paint);
            }
        }
        for (int k = 0; k < dataset.a(); k++) {
            TimeSeries series = dataset.b(k);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRenderer(k);
            if (series.g() == 0 || seriesRenderer == null) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < series.g(); i++) {
                float px = (float) (left + (series.b(i) - minX) / spanX * width);
                float py = (float) (top + height - series.c(i) / spanY * height);
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
            }
            if (seriesRenderer.getFill() != null) {
                Path fill = new Path(line);
                fill.lineTo((float) (left + (series.b(series.g() - 1) - minX) / spanX * width), top + height);
                fill.lineTo((float) (left + (series.b(0) - minX) / spanX * width), top + height);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(seriesRenderer.getFill().getColor());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(renderer.getPointSize());
            paint.setColor(seriesRenderer.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(renderer.getYLabelsAlign());
        canvas.drawText(a(NumberFormat.getNumberInstance(), maxY), left, top + renderer.getLabelsTextSize(), paint);
        canvas.drawText(new SimpleDateFormat(dateFormat).format(new Date((long) maxX)), left, top + height, paint);
    }
}
