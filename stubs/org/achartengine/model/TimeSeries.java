// Stand-in for AChartEngine's time series (the library is not served here): keeps, removes and
// returns its points for real, under the names the callers use.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public TimeSeries(String title) {
        this.title = title;
    }

    /** Adds a point. */
    public synchronized void a(double x, double y) {
        points.add(new double[] {x, y});
    }

    /** Adds a point at the given time. */
    public synchronized void a(Date x, double y) {
        a(x.getTime(), y);
    }

    /** Removes the point at the index. */
    public synchronized void a(int index) {
        points.remove(index);
    }

    /** The x value of the point at the index. */
    public synchronized double b(int index) {
        return points.get(index)[0];
    }

    /** The y value of the point at the index. */
    public synchronized double c(int index) {
        return points.get(index)[1];
    }

    /** Number of points. */
    public synchronized int g() {
        return points.size();
    }

    /** Removes every point. */
    public synchronized void c() {
        points.clear();
    }
}
