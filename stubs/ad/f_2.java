// Stand-in for AChartEngine's series renderer (the library is not served here).
package ad;

public class f_2 {
    private int color;
    private g_2 fill;

    /** Sets the line colour. */
    public void a(int color) {
        this.color = color;
    }

    /** Sets the fill below the line. */
    public void a(g_2 fill) {
        this.fill = fill;
    }

    public int getColor() {
        return color;
    }

    public g_2 getFill() {
        return fill;
    }
}
