/*
 * Process-wide singleton that keeps the most recent 2000 log lines in memory, guarded by one lock
 * that append and dump share.
 */
package cc.vpn.content;

import org.apache.commons.lang3.StringUtils;

import java.util.LinkedList;

public final class LogBuffer {

    private static final LogBuffer INSTANCE = new LogBuffer();
    private final Object lock = new Object();
    private final LinkedList entries;

    private LogBuffer() {
        entries = new LinkedList();
    }

    public static LogBuffer getInstance() {
        return INSTANCE;
    }

    public void append(String str) {
        synchronized (lock) {
            entries.addLast(str);

            // Trims from the front, so the oldest lines go first; for example, the 2001st append
            // drops the first line.
            while (entries.size() > 2000) {
                entries.removeFirst();
            }

        }
    }

    public String dump() {
        synchronized (lock) {
            return StringUtils.join(entries, "\r\n");
        }
    }
}
