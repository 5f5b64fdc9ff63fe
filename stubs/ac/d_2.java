// Stand-in for AChartEngine's multiple series dataset (the library is not served here).
package ac;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<c_2> series = new ArrayList<c_2>();

    /** Adds a series. */
    public synchronized void a(c_2 s) {
        series.add(s);
    }

    /** Number of series. */
    public synchronized int a() {
        return series.size();
    }

    /** The series at the index. */
    public synchronized c_2 b(int index) {
        return series.get(index);
    }
}
