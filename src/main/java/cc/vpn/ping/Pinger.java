/*
 * Measures a host's round-trip time by running the system ping binary with a deadline and packet
 * count. It reads the command's combined output through PingOutputParser and returns the average
 * time. The result is 0 when the process cannot be started or its output cannot be read.
 */
package cc.vpn.ping;

import android.util.Log;

import java.io.IOException;

public class Pinger {
    private final int timeoutSeconds;
    private final int count;

    public Pinger(int timeoutSeconds, int count) {
        this.timeoutSeconds = timeoutSeconds;
        this.count = count;
    }

    private static Process startPingProcess(String address, Integer timeout, Integer count) throws IOException {
        String[] command = new String[]{"/system/bin/ping", "-w", timeout.toString(), "-c", count.toString(), address};
        ProcessBuilder pb = new ProcessBuilder(command)
                .redirectErrorStream(true);
        return pb.start();
    }

    public int pingHost(String host) {
        int result = 0;

        Process p = null;
        try {
            p = startPingProcess(host, timeoutSeconds, count);
            PingOutputParser parser = new PingOutputParser(p.getInputStream());
            result = parser.readAverageTime();
        } catch (IOException e) {
            Log.e("Ping", String.format("Couldn't ping server %s.", host), e);
        } finally {
            if (p != null) {
                // The process is destroyed whether parsing succeeded or not, so a ping that is
                // still running is not left behind.
                p.destroy();
            }
        }

        return result;
    }
}
