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

    public void setDateFormat(String format) {
        dateFormat = format;
    }

    protected String getLabel(NumberFormat format, double label) {
        if (format != null) {
            return format.format(label);
        }
        return label == Math.round(label) ? String.valueOf(Math.round(label)) : String.valueOf(label);
    }

    /** Draws the chart into the given rectangle. */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        // The value axis always starts at zero here, while AChartEngine takes its minimum from the
        // data unless one is set.
        double maxY = 0;
        for (int k = 0; k < dataset.getSeriesCount(); k++) {
            TimeSeries series = dataset.getSeriesAt(k);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            return;
        }
        double spanX = Math.max(maxX - minX, 1);
        double spanY = maxY > 0 ? maxY : 1;
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            // Three fixed horizontal lines stand in for the grid, while AChartEngine draws grid
            // lines at its axis labels.
            for (int g = 0; g <= 2; g++) {
                float gy = y + height * g / 2f;
                canvas.drawLine(x, gy, x + width, gy, paint);
            }
        }
        for (int k = 0; k < dataset.getSeriesCount(); k++) {
            TimeSeries series = dataset.getSeriesAt(k);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRenderer(k);
            if (series.getItemCount() == 0 || seriesRenderer == null) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = (float) (x + (series.getX(i) - minX) / spanX * width);
                float py = (float) (y + height - series.getY(i) / spanY * height);
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
            }
            if (seriesRenderer.getFill() != null) {
                Path fill = new Path(line);
                fill.lineTo((float) (x + (series.getX(series.getItemCount() - 1) - minX) / spanX * width), y + height);
                fill.lineTo((float) (x + (series.getX(0) - minX) / spanX * width), y + height);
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
        // Only two labels are drawn, the largest value and the last time, while AChartEngine
        // spreads labels along both axes.
        canvas.drawText(getLabel(NumberFormat.getNumberInstance(), maxY), x, y + renderer.getLabelsTextSize(), paint);
        canvas.drawText(new SimpleDateFormat(dateFormat).format(new Date((long) maxX)), x, y + height, paint);
    }
}
