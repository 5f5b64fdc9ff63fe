/*
 * Keeps raw byte samples with their times next to the chart's TimeSeries of scaled values, so the
 * whole series can be rebuilt when the display unit changes.
 */
package cc.vpn.ui.bandwidthgraph;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.model.TimeSeries;

public class BandwidthSeries {

    private final List<DataPoint> points;
    private final TimeSeries series;

    public BandwidthSeries(TimeSeries series, int maxPoints) {
        this.series = series;
        this.points = new ArrayList<>(maxPoints);
    }

    private double toUnits(long bytes, ByteUnit b) {
        switch(b) {
            case Bytes:
                return bytes;
            case KiloBytes:
                // 1536 bytes in KiloBytes gives 1.5, and 3145728 bytes in MegaBytes gives 3.0.
                return bytes/1024.0;
            case MegaBytes:
                return bytes/1024.0/1024.0;
        }
        return bytes;
    }


    public void addPoint(long value, ByteUnit unit, int maxPoints) {
        DataPoint p = new DataPoint(value);
        if(points.size() < maxPoints) {
            points.add(p);
            series.add(new Date(), toUnits(value, unit));
            return;
        }

        // Array full, shift elements 1 down
        // and insert new point at the end
        points.remove(0);
        // Removing index 0 from both lists keeps them the same length and in step.
        series.remove(0);
        points.add(p);
        series.add(new Date(), toUnits(value, unit));
    }

    protected void redraw(ByteUnit unit)
    {
        // Clears the series and re-adds every stored point in the given unit, using each point's
        // original time.
        series.clear();
        for(DataPoint p : points)
        {
            series.add(p.time, toUnits(p.value, unit));
        }
    }
}
