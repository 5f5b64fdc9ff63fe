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
    private static final Object lock = new VpnServer();
    private static final String TAG = ServerRepository.class.getSimpleName();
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
            VpnServer vpnServer1;
            do {
                if(!iterator.hasNext()) {
                    return null;
                }
                vpnServer1 = (VpnServer)iterator.next();
            } while(vpnServer1 == null
                    || !StringUtils.equals(vpnServer.getUid(), vpnServer1.getUid()));
            return vpnServer1;
        }
    }

    public static void updatePing(Database database, VpnServer vpnServer)
    {
        VpnServer vpnServer1;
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
        
        vpnServer1 = findSameServer(vpnServer);
        if(vpnServer1 != null) {
            vpnServer1.setPing(vpnServer.getPing());
            vpnServer1.setPingTimestamp(vpnServer.getPingTimestamp());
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
            VpnServer vpnServer = null;
            Iterator iterator;
            VpnServer vpnServer1;
            for(iterator = servers.iterator(); iterator.hasNext();) {
                vpnServer1 = (VpnServer)iterator.next();
                if(vpnServer1.getConnectionTimestamp() != null
                        && (vpnServer == null || vpnServer.getConnectionTimestamp().compareTo(vpnServer1.getConnectionTimestamp()) < 0)) {
                    vpnServer = vpnServer1;
                }
            }
            return vpnServer;
        }
    }

    public static List loadVisibleServers(Database database)
    {
        Dao dao;
        List result;
        dao = database.getServerDao();
        result = new LinkedList();
        try {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("server_visible", Boolean.valueOf(true));
            result = queryBuilder.query();
        } catch(SQLException e5) {
        	e5.printStackTrace();
        }

        synchronized(lock) {
            servers.clear();
            servers.addAll(result);
        }
        return result;
    }

    public static void updateConnectionTime(Database database, VpnServer vpnServer)
    {
    	VpnServer server;
        Dao dao = database.getServerDao();
        try {
	        UpdateBuilder updateBuilder = dao.updateBuilder();
	        updateBuilder.updateColumnValue("connection_ts", vpnServer.getConnectionTimestamp());
	        updateBuilder.where().eq("_id", vpnServer.getId());
	        updateBuilder.update();
        } catch(SQLException e4) {
        	e4.printStackTrace();
        }

        server = findSameServer(vpnServer);
        if(server != null)
            server.setConnectionTimestamp(vpnServer.getConnectionTimestamp());
    }

    private static void saveServers(Database database, List list)
    {
        try {
            Log.d(TAG, (new StringBuilder()).append("Updating ").append(list.size()).append(" VPN servers in database").toString());
            TransactionManager.callInTransaction(database.getConnectionSource(), new ServerSyncTask(database, list));
        } catch (SQLException e3) {
            Log.d(TAG, "Exception while updating servers");
            e3.printStackTrace();
        }
    }

    public static VpnServer selectBestServer()
    {
        ListIterator listIterator;
        synchronized (lock) {
            VpnServer server = null;
            ConfigCache cache = UserRegistry.getConfig();
            int min_cc    = cache.getInt("min_capacity", 40);
            int opt_cc    = cache.getInt("opt_capacity", 80);
            int min_ping  = cache.getInt("min_ping", 50);
            listIterator = servers.listIterator();
            
                do {
                    VpnServer vpnServer1;
                    if(!listIterator.hasNext()) {
                    	// No server met the thresholds: fall back to any server with a known ping
                    	if (server == null) {
                    		listIterator = servers.listIterator();
                    		
                            do {
                                VpnServer vpnServer5;
                                if(!listIterator.hasNext()) {
                                	return server;
                    			}
                                
                                vpnServer5 = (VpnServer)listIterator.next();
                                if(vpnServer5.getPing() > 0) {
                                    if(server == null) {
                                    	server = vpnServer5;
                                    } else {
                                        VpnServer vpnServer6;
                                        if((server.getPing() <= vpnServer5.getPing() || server.getCapacity() > vpnServer5.getCapacity() && vpnServer5.getCapacity() < opt_cc)
                                        && (server.getCapacity() >= vpnServer5.getCapacity() || server.getPing() < vpnServer5.getPing()))
                                        	vpnServer6 = server;
                                        else
                                        	vpnServer6 = vpnServer5;
	                                    server = vpnServer6;
	                                }
	                            }
	                        } while(true);
                        } else {
                        	return server;
                        }
                    }
                    vpnServer1 = (VpnServer)listIterator.next();
                    if(vpnServer1.getPing() > 0 && vpnServer1.getCapacity() >= min_cc && vpnServer1.getPing() <= min_ping) {
                        if(server == null) {
                            server = vpnServer1;
                        } else {
                            VpnServer vpnServer3;
                            if((server.getPing() <= vpnServer1.getPing() || server.getCapacity() > vpnServer1.getCapacity() && vpnServer1.getCapacity() < opt_cc)
                            && (server.getCapacity() >= vpnServer1.getCapacity() || server.getPing() < vpnServer1.getPing()))
                                vpnServer3 = server;
                            else
                                vpnServer3 = vpnServer1;
                            server = vpnServer3;
                        }
                    }
                } while(true);
        }
    }
}
