/*
 * Routes samples to BandwidthSeries by integer id and keeps one display unit shared by all its
 * series and the formatter's labels.
 */
package cc.vpn.ui.bandwidthgraph;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphSeriesManager {

    private final Map<Integer, BandwidthSeries> seriesById;
    private final BandwidthFormatter formatter;
    private ByteUnit unit = ByteUnit.Bytes;
    private final int maxPoints;

    @SuppressLint("UseSparseArrays")
    public GraphSeriesManager(final XYMultipleSeriesRenderer renderer, int maxPoints, final BandwidthFormatter formatter) {
        seriesById = new HashMap<>();
        this.maxPoints = maxPoints;
        this.formatter = formatter;
    }

    /**
     * The limits are inclusive: 1024 is Bytes, 1025 is KiloBytes, 1048576 is KiloBytes and 1048577
     * is MegaBytes.
     */
    private ByteUnit unitFor(final long value) {
        if(value <= 1024)
            return ByteUnit.Bytes;

        if(value <= 1024*1024)
            return ByteUnit.KiloBytes;

        return ByteUnit.MegaBytes;
    }

    private void redrawAll() {
        for(BandwidthSeries d : seriesById.values()) {
            d.redraw(unit);
        }
    }

    public void addSample(int seriesId, final long value) {

        // the unit only ever grows; all series are rescaled when it does
        ByteUnit u = unitFor(value);
        // Compares ByteUnit by declaration order, so reordering the enum would change how values
        // are scaled.
        boolean changeUnit = u.ordinal() > unit.ordinal();

        if(changeUnit) {
            unit = u;
            formatter.setUnit(unit);
        }

        // The id must have been registered through addSeries, and the new point already uses the
        // new unit.
        seriesById.get(seriesId).addPoint(value, unit, maxPoints);

        if(changeUnit)
        {
            // Rescaling runs after the add, so a jump from Bytes to MegaBytes converts all older
            // points too.
            redrawAll();
        }
    }

    public void addSeries(int i, TimeSeries series) {
        seriesById.put(i, new BandwidthSeries(series, maxPoints));
    }
}
