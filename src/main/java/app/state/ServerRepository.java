/*
 * Keeps the visible VPN servers both in the database, through ORMLite DAOs, and in a static
 * in-memory list that all reads use. loadVisibleServers() fills the list from rows marked visible;
 * replaceServers() writes a new set in one transaction, swaps the list and notifies the registered
 * listener; updatePing() and updateConnectionTime() change one row by id and then the cached copy
 * matched by uid. selectBestServer() and getLatestConnected() scan only the cached list, so they
 * return null until one of the loaders has run.
 */
package app.state;

import android.util.Log;

import cc.vpn.content.Database;
import cc.vpn.domain.VpnServer;
import cc.vpn.domain.VpnServerContainer;

import org.apache.commons.lang3.StringUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ServerRepository
{
    // Used only as a monitor guarding the cached server list and the listener
    private static final Object lock = new Object();
    private static final String TAG = ServerRepository.class.getSimpleName();
    /**
     * Raw list of VpnServer; read and replaced only while holding lock.
     */
    private static final List servers = new ArrayList();
    private static final ServerListener noOpListener = new EmptyServerListener();
    private static ServerListener listener = noOpListener;

    public static VpnServerContainer loadContainer(Database database)
    {
        return new VpnServerContainer(loadVisibleServers(database));
    }

    private static VpnServer findSameServer(VpnServer vpnServer)
    {
        synchronized (lock) {
            Iterator iterator;
            iterator = servers.iterator();
            VpnServer candidate;
            // Matching is by uid, not database id; StringUtils.equals treats two null uids as
            // equal, and null entries are skipped. Returns the first match or null.
            do {
                if(!iterator.hasNext()) {
                    return null;
                }
                candidate = (VpnServer)iterator.next();
            } while(candidate == null
                    || !StringUtils.equals(vpnServer.getUid(), candidate.getUid()));
            return candidate;
        }
    }

    public static void updatePing(Database database, VpnServer vpnServer)
    {
        VpnServer cached;
        Dao dao = database.getServerDao();
        try {
            UpdateBuilder updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("server_ping", vpnServer.getPing());
            updateBuilder.updateColumnValue("server_ping_ts", vpnServer.getPingTimestamp());
            updateBuilder.where().eq("_id", vpnServer.getId());
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        // The cached entry is located by uid and changed in place, so callers holding that entry
        // see the new ping.
        cached = findSameServer(vpnServer);
        if(cached != null) {
            cached.setPing(vpnServer.getPing());
            cached.setPingTimestamp(vpnServer.getPingTimestamp());
        }
    }

    public static void replaceServers(Database database, List list)
    {
        // Saved first: saving copies the stored connection and ping times into the new servers.
        saveServers(database, list);
        synchronized (lock) {
            servers.clear();
            servers.addAll(list);
        }
        // Called outside the lock, after the list is swapped, so a listener that reads the
        // repository sees the new servers.
        listener.onServersChanged();
    }

    public static void setListener(ServerListener serverlistener)
    {
        synchronized (lock) {
            if(serverlistener == null) {
                listener = noOpListener;
            } else {
                listener = serverlistener;
            }
        }
    }

    public static boolean hasServers()
    {
        synchronized (lock) {
            return !servers.isEmpty();
        }
    }

    public static VpnServer getLatestConnected()
    {
        synchronized (lock) {
            VpnServer latest = null;
            Iterator iterator;
            VpnServer candidate;
            for(iterator = servers.iterator(); iterator.hasNext();) {
                candidate = (VpnServer)iterator.next();
                // Servers without a connection timestamp are skipped; on equal timestamps the
                // earlier entry in the list is kept, since only a strictly later one replaces it.
                if(candidate.getConnectionTimestamp() != null
                        && (latest == null || latest.getConnectionTimestamp().compareTo(candidate.getConnectionTimestamp()) < 0)) {
                    latest = candidate;
                }
            }
            return latest;
        }
    }

    public static List loadVisibleServers(Database database)
    {
        Dao dao;
        List result;
        dao = database.getServerDao();
        // Stays empty if the query fails, and the cache below is still replaced, so an SQL error
        // leaves the cached list empty.
        result = new LinkedList();
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("server_visible", true);
            result = queryBuilder.query();
        } catch(SQLException e) {
        	e.printStackTrace();
        }

        synchronized(lock) {
            servers.clear();
            servers.addAll(result);
        }
        return result;
    }

    public static void updateConnectionTime(Database database, VpnServer vpnServer)
    {
    	VpnServer cached;
        Dao dao = database.getServerDao();
        try {
	        UpdateBuilder updateBuilder = dao.updateBuilder();
	        updateBuilder.updateColumnValue("connection_ts", vpnServer.getConnectionTimestamp());
	        updateBuilder.where().eq("_id", vpnServer.getId());
	        updateBuilder.update();
        } catch(SQLException e) {
        	e.printStackTrace();
        }

        cached = findSameServer(vpnServer);
        if(cached != null)
            cached.setConnectionTimestamp(vpnServer.getConnectionTimestamp());
    }

    private static void saveServers(Database database, List list)
    {
        try {
            Log.d(TAG, (new StringBuilder()).append("Updating ").append(list.size()).append(" VPN servers in database").toString());
            // The whole sync runs in one transaction, so an SQLException inside ServerSyncTask
            // rolls back every change; the error is then logged and swallowed, and replaceServers
            // still swaps the cache.
            TransactionManager.callInTransaction(database.getConnectionSource(), new ServerSyncTask(database, list));
        } catch (SQLException e) {
            Log.d(TAG, "Exception while updating servers");
            e.printStackTrace();
        }
    }

    public static VpnServer selectBestServer()
    {
        ListIterator listIterator;
        // The first pass considers servers with a positive ping, capacity at least minCapacity and
        // ping at most maxPing; the fallback pass takes any server with a positive ping. Both end
        // with null if nothing qualifies, including on an empty list.
        synchronized (lock) {
            VpnServer server = null;
            // After UserRegistry.reset() the cache is empty and these defaults apply; the min_ping
            // value serves as the upper ping limit.
            ConfigCache cache = UserRegistry.getConfig();
            int minCapacity = cache.getInt("min_capacity", 40);
            int optCapacity = cache.getInt("opt_capacity", 80);
            int maxPing     = cache.getInt("min_ping", 50);
            listIterator = servers.listIterator();
            
                do {
                    VpnServer candidate;
                    if(!listIterator.hasNext()) {
                    	// No server met the thresholds: fall back to any server with a known ping
                    	if (server == null) {
                    		listIterator = servers.listIterator();
                    		
                            do {
                                VpnServer fallback;
                                if(!listIterator.hasNext()) {
                                	return server;
                    			}
                                
                                fallback = (VpnServer)listIterator.next();
                                if(fallback.getPing() > 0) {
                                    if(server == null) {
                                    	server = fallback;
                                    } else {
                                        VpnServer better;
                                        // Same keep-or-replace rule as the first pass.
                                        if((server.getPing() <= fallback.getPing() || server.getCapacity() > fallback.getCapacity() && fallback.getCapacity() < optCapacity)
                                        && (server.getCapacity() >= fallback.getCapacity() || server.getPing() < fallback.getPing()))
                                        	better = server;
                                        else
                                        	better = fallback;
	                                    server = better;
	                                }
	                            }
	                        } while(true);
                        } else {
                        	return server;
                        }
                    }
                    candidate = (VpnServer)listIterator.next();
                    if(candidate.getPing() > 0 && candidate.getCapacity() >= minCapacity && candidate.getPing() <= maxPing) {
                        if(server == null) {
                            server = candidate;
                        } else {
                            VpnServer better;
                            // The current pick stays when it pings no slower, or has more capacity
                            // while the candidate is below optCapacity, and it also has at least
                            // the candidate's capacity or a strictly lower ping. Example: current
                            // ping 25, capacity 85 against candidate ping 20, capacity 50: 50 < 80
                            // makes the first group true and 85 >= 50 the second, so the slower
                            // current pick stays. Against ping 20, capacity 90 both parts of the
                            // first group fail and the candidate wins.
                            if((server.getPing() <= candidate.getPing() || server.getCapacity() > candidate.getCapacity() && candidate.getCapacity() < optCapacity)
                            && (server.getCapacity() >= candidate.getCapacity() || server.getPing() < candidate.getPing()))
                                better = server;
                            else
                                better = candidate;
                            server = better;
                        }
                    }
                } while(true);
        }
    }
}
