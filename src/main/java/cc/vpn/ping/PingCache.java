/*
 * Keeps servers' ping times fresh for a set number of seconds and reports them to registered
 * listeners. ping() answers at once from the server's stored ping and timestamp when a timestamp
 * exists. It starts a background PingCacheTask when there is no timestamp or the stored one is
 * stale, and the task later reports back through notifyPingResult or notifyPingError. Running
 * tasks are tracked in tasks so that cancelAll can cancel them.
 */
package cc.vpn.ping;

import android.content.Context;

import cc.vpn.content.Database;
import cc.vpn.domain.VpnServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PingCache {
    private final List<PingListener> listeners = new LinkedList<PingListener>();
    private Context context;
    private Database database;
    private ThreadPoolExecutor executor;
    /**
     * Holds up to 1024 waiting tasks; with a core size of 0 the executor runs queued tasks on a
     * single thread until this queue fills, and idle threads end after one minute.
     */
    private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(1024);
    private Pinger pinger;
    private final int cacheSeconds;
    List<PingCacheTask> tasks = new LinkedList<PingCacheTask>();
    /**
     * Duplicates are detected by host string, so two server objects with the same host share a
     * single ping request.
     */
    private final List<String> queuedHosts = new ArrayList<String>();

    public PingCache(Context context, Database database, int cacheSeconds) {
        this.context = context;
        this.database = database;
        this.executor = new ThreadPoolExecutor(0, 4, 1, TimeUnit.MINUTES, workQueue);
        this.pinger = new Pinger(PING_TIMEOUT_SECONDS, PING_COUNT);
        this.cacheSeconds = cacheSeconds;
    }

    final void notifyPingResult(VpnServer server, int result, boolean cached) {
        for (PingListener listener : listeners) {
            listener.onPingResult(server, result, cached);
        }
    }

    final void notifyPingError(VpnServer server, Throwable error) {
        for (PingListener listener : listeners) {
            listener.onPingError(server, error);
        }
    }

    /**
     * Age is counted in whole seconds by integer division, so with cacheSeconds of 60 a timestamp
     * 59.9 seconds old counts as 59 and is fresh, while one 60 seconds old is stale.
     */
    private boolean isFresh(Date timeValue) {
        Date now = new Date();
        long diffInSeconds = (now.getTime() - timeValue.getTime()) / 1000;
        return diffInSeconds < cacheSeconds;
    }

    private void startPingTask(VpnServer server) {
        PingCacheTask task = new PingCacheTask(this, context, database, pinger);
        // PingCacheTask removes itself from tasks in onPostExecute, which runs on the main thread
        // after the ping finishes.
        task.executeOnExecutor(executor, server);
        tasks.add(task);
    }

    /**
     * Cancelled tasks never reach onPostExecute, so they neither notify listeners nor remove
     * themselves; clearing the list drops those references here.
     */
    public void cancelAll() {
        for (PingCacheTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * Hosts are never removed from queuedHosts, so a repeated request is ignored even after
     * cancelAll.
     */
    public void ping(VpnServer server) {
        if (!queuedHosts.contains(server.getHost())) {
            queuedHosts.add(server.getHost());
            if (server.getPingTimestamp() != null) {
                boolean fresh = isFresh(server.getPingTimestamp());
                // The stored value is reported first even when it is stale; the third argument is
                // true exactly when it is not fresh, and a new measurement follows from the task.
                notifyPingResult(server, server.getPing(), !fresh);
                if (!fresh) {
                    startPingTask(server);
                }
            } else {
                startPingTask(server);
            }
        }
    }

    public void addListener(PingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each ping process sends one packet and is given a one-second deadline.
     */
    private static final int PING_TIMEOUT_SECONDS = 1;
    private static final int PING_COUNT = 1;
}
