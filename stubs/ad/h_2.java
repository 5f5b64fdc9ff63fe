// Stand-in for AChartEngine's fill type (the library is not served here).
package ad;

public enum h_2 {
    BOUNDS_ALL
}
