package cc.vpn.ui.bandwidthgraph;

import java.text.NumberFormat;

public class BandwidthFormatter extends ab.i_2 {

    private ByteUnit unit = ByteUnit.Bytes;

    public BandwidthFormatter(ac.d_2 d, ad.d_2 d1) {
        super(d, d1);
    }

    @Override
    protected String a(NumberFormat numberFormat, double value) {
        String unitStr = super.a(numberFormat, value);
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

    /**
     * GraphSeriesManager calls this whenever the scale grows.
     */
    public void setUnit(ByteUnit unit) {
        this.unit = unit;
    }
}
