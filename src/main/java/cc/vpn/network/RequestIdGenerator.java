/*
 * Increasing ids from 1, shared across the process, and no two callers ever get the same one.
 */
package cc.vpn.network;

import java.util.concurrent.atomic.AtomicLong;

public class RequestIdGenerator {

    private static final AtomicLong counter = new AtomicLong();

    public static long nextId() {
        return counter.incrementAndGet();
    }
}
