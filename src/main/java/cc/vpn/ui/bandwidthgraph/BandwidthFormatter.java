/*
 * Time chart whose value labels carry a rate suffix for the current unit, which GraphSeriesManager
 * updates through setUnit as values grow.
 */
package cc.vpn.ui.bandwidthgraph;

import java.text.NumberFormat;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BandwidthFormatter extends TimeChart {

    private ByteUnit unit = ByteUnit.Bytes;

    public BandwidthFormatter(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected String getLabel(NumberFormat numberFormat, double value) {
        // Any unit not matched below, which here means Bytes, keeps the "bps" default, and a label
        // "1.5" under KiloBytes becomes "1.5 kbps".
        String unitStr = super.getLabel(numberFormat, value);
        String data = "bps";
        switch(unit) {
            case KiloBytes:
                data = "kbps";
                break;
            case MegaBytes:
                data = "mbps";
                break;
            default:
                break;
        }
        return String.format("%s %s", unitStr, data);
    }

    public void setUnit(ByteUnit unit) {
        this.unit = unit;
    }
}
