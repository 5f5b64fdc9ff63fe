/*
 * Pings VPN servers on a background thread and records the outcome. Each server gets up to three
 * ping attempts, and a positive round-trip time is stored on the server with the current
 * timestamp. Every server is then passed to ServerRepository.updatePing with the database. The
 * result list holds one PingResult per input server, in input order.
 */
package cc.vpn.ping;

import android.content.Context;
import android.os.AsyncTask;

import app.state.ServerRepository;
import cc.vpn.content.Database;
import cc.vpn.domain.VpnServer;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PingAsyncTask extends AsyncTask<VpnServer, Void, List<PingResult>> {
    private Context context;
    private Database database;
    private Pinger pinger;

    public PingAsyncTask(Context context, Database database, Pinger pinger) {
        this.context = context;
        this.database = database;
        this.pinger = pinger;
    }

    protected List<PingResult> pingServers(VpnServer... servers) {
        List<PingResult> result = new LinkedList<PingResult>();

        for (VpnServer server : servers) {
            // Stays 0 when all three attempts fail, so a PingResult with 0 marks an unreachable
            // server; the server's stored ping and timestamp keep their earlier values in that
            // case.
            int ping = 0;
            // up to three attempts per server
            for (int i = 0; i < 3; ++i) {
                ping = pinger.pingHost(server.getAddress());

                if (ping > 0) {
                    server.setPing(ping);
                    server.setPingTimestamp(new Date());
                    break;
                }
            }

            result.add(new PingResult(server, ping));
        }

        for (PingResult pingResult : result) {
            ServerRepository.updatePing(database, pingResult.getServer());
        }

        return result;
    }

    @Override
    protected List<PingResult> doInBackground(VpnServer... params) {
        return pingServers(params);
    }
}
