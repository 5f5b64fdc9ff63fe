// Stand-in for AChartEngine's time series (the library is not served here): keeps, removes and
// returns its points for real.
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

    public synchronized void add(double x, double y) {
        // Points stay in call order, while AChartEngine keeps them sorted by x.
        points.add(new double[] {x, y});
    }

    public synchronized void add(Date x, double y) {
        add(x.getTime(), y);
    }

    public synchronized void remove(int index) {
        points.remove(index);
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized void clear() {
        points.clear();
    }
}
