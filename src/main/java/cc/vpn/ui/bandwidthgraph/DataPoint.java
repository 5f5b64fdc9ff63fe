/*
 * One raw byte sample stamped with the time it was created.
 */
package cc.vpn.ui.bandwidthgraph;

import java.util.Date;

public class DataPoint {
    public long value;
    public Date time;

    public DataPoint(long value) {
        this.value = value;
        this.time = new Date();
    }
}
