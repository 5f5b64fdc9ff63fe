/*
 * Feeds samples into one series held to three points and checks the stored y values and the axis
 * label after each unit change. 512 stays 512 in bps; 2048 moves the unit to kbps, turning 512
 * into 0.5 and 2048 into 2, and 256 then lands as 0.25 with no change of unit.
 */
package cc.vpn.ui.bandwidthgraph;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The chart's unit only grows: a larger sample rescales every point held, a smaller one keeps
 * the unit; beyond the limit the oldest point drops out.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphSeriesManagerTest {

    @Test
    public void unitOnlyGrowsAndRescalesHeldPoints() {
        TimeSeries series = new TimeSeries("Download");
        BandwidthFormatter formatter = new BandwidthFormatter(new XYMultipleSeriesDataset(), new XYMultipleSeriesRenderer());
        GraphSeriesManager manager = new GraphSeriesManager(null, 3, formatter);
        manager.addSeries(0, series);

        manager.addSample(0, 512);
        assertEquals(512, series.getY(0), 0);
        assertEquals("512 bps", formatter.getLabel(null, 512));

        manager.addSample(0, 2048);
        manager.addSample(0, 256);
        assertEquals(0.5, series.getY(0), 0);
        assertEquals(2.0, series.getY(1), 0);
        assertEquals(0.25, series.getY(2), 0);
        assertEquals("2 kbps", formatter.getLabel(null, 2));

        // 3 MiB moves the unit to mbps and pushes out the oldest point, so 2048 becomes 2/1024 and
        // the new sample becomes 3.
        manager.addSample(0, 3 * 1024 * 1024);
        assertEquals(3, series.getItemCount());
        assertEquals(2.0 / 1024, series.getY(0), 0);
        assertEquals(3.0, series.getY(2), 0);
        assertEquals("3 mbps", formatter.getLabel(null, 3));
    }
}
