// Stand-in for AChartEngine's fill below a line (the library is not served here).
package ad;

public class g_2 {
    private final h_2 type;
    private int color;

    public g_2(h_2 type) {
        this.type = type;
    }

    /** Sets the fill colour. */
    public void a(int color) {
        this.color = color;
    }

    public h_2 getType() {
        return type;
    }

    public int getColor() {
        return color;
    }
}
