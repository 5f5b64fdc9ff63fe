// Stand-in for AChartEngine's series renderer and its fill below a line (the library is not served
// here).
package org.achartengine.renderer;

public class XYSeriesRenderer {
    private int color;
    private FillOutsideLine fill;

    /** Sets the line colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets the fill below the line. */
    public void addFillOutsideLine(FillOutsideLine fill) {
        // A second call replaces the first fill, while AChartEngine keeps a list of fills.
        this.fill = fill;
    }

    public int getColor() {
        return color;
    }

    public FillOutsideLine getFill() {
        return fill;
    }

    public static class FillOutsideLine {
        private final Type type;
        private int color;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public Type getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public enum Type {
            BOUNDS_ALL
        }
    }
}
