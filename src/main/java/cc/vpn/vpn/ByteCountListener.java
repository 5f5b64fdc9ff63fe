/*
 * The arguments come as both totals, then both differences, with incoming before outgoing in each
 * pair.
 */
package cc.vpn.vpn;

/**
 * Hears the byte counts every 2 seconds while connected: the totals and the differences since the
 * last call.
 */
public interface ByteCountListener {
    void updateTraffic(long in, long out, long diffIn, long diffOut);
}
