// Stand-in for AChartEngine's multiple series dataset (the library is not served here).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<TimeSeries>();

    /** Adds a series. */
    public synchronized void a(TimeSeries s) {
        series.add(s);
    }

    /** Number of series. */
    public synchronized int a() {
        return series.size();
    }

    /** The series at the index. */
    public synchronized TimeSeries b(int index) {
        return series.get(index);
    }
}
