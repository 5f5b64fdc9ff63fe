/*
 * Checks PingOutputParser.readAverageTime against ping output fed to it through an in-memory
 * stream.
 */
package cc.vpn.ping;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * The ping time behind the ping column, the ping sort and the best server: the average of ping's
 * summary line in whole milliseconds.
 */
public class PingOutputParserTest {

    private static PingOutputParser parser(String output) {
        return new PingOutputParser(new ByteArrayInputStream(output.getBytes()));
    }

    @Test
    public void readsAverageOfSummary() throws Exception {
        // The avg field 20.871 yields 20, so the fraction is dropped rather than rounded.
        assertEquals(20, parser("PING de-fra-1.vpn.example (10.0.0.2) 56(84) bytes of data.\n"
                + "64 bytes from 10.0.0.2: icmp_seq=1 ttl=57 time=18.2 ms\n"
                + "64 bytes from 10.0.0.2: icmp_seq=2 ttl=57 time=23.5 ms\n\n"
                + "2 packets transmitted, 2 received, 0% packet loss, time 1001ms\n"
                + "rtt min/avg/max/mdev = 18.204/20.871/23.538/2.667 ms\n").readAverageTime());
        // Every packet lost: ping prints no summary.
        assertEquals(0, parser("1 packets transmitted, 0 received, 100% packet loss, time 0ms\n").readAverageTime());
        // A summary line with one value instead of four is refused with PingParseException rather
        // than read as zero.
        assertThrows(PingParseException.class, () -> parser("rtt min/avg/max/mdev = 20.712 ms\n").readAverageTime());
    }
}
