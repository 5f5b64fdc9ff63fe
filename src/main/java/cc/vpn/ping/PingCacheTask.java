/*
 * Runs one ping for a PingCache and reports the result back to it. After the ping finishes, a
 * positive time goes to the cache's listeners as a non-cached result. A time of 0 goes to them as
 * an error with a null Throwable. The task then removes itself from the cache's task list.
 */
package cc.vpn.ping;

import android.content.Context;
import android.util.Log;

import cc.vpn.content.Database;
import cc.vpn.domain.VpnServer;

import java.util.List;

class PingCacheTask extends PingAsyncTask {
    final PingCache cache;

    public PingCacheTask(PingCache cache, Context context, Database database, Pinger pinger) {
        super(context, database, pinger);

        this.cache = cache;
    }

    protected void onPingResult(List<PingResult> result) {
        super.onPostExecute(result);

        // Only the first result is read, since PingCache starts each task with a single server.
        VpnServer server = result.get(0).getServer();
        int pingResult = result.get(0).getPingTime();
        if (pingResult > 0) {
            Log.d("PingCache", String.format("Received ping for server %s: %d", server.getHost(), pingResult));
            cache.notifyPingResult(server, pingResult, false);
        } else {
            Log.d("PingCache", String.format("Unable to ping server %s", server.getHost()));
            cache.notifyPingError(server, null);
        }

        cache.tasks.remove(this);
    }

    @Override
    protected void onPostExecute(List<PingResult> result) {
        onPingResult(result);
    }
}
