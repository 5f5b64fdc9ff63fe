/*
 * Synchronises the servers table with a new list inside the transaction ServerRepository opens:
 * every row is first marked invisible, then each listed server is made visible and upserted along
 * with its country and location. Rows missing from the list stay invisible, which drops them from
 * loadVisibleServers().
 */
package app.state;

import cc.vpn.content.Database;
import cc.vpn.domain.VpnServer;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class ServerSyncTask
    implements Callable
{
    final Database database;
    final List servers;

    ServerSyncTask(Database database, List list)
    {
        this.database = database;
        servers = list;
    }

    @Override
    public Object call() throws SQLException
    {
        Dao countryDao;
        Dao locationDao;
        Dao serverDao;
        countryDao = database.getCountryDao();
        locationDao = database.getLocationDao();
        serverDao =  database.getServerDao();
        UpdateBuilder updateBuilder = serverDao.updateBuilder();
        updateBuilder.updateColumnValue("server_visible", false);
        updateBuilder.update();
        Iterator iterator = servers.iterator();
        do {
            if(!iterator.hasNext())
                break;
            VpnServer vpnServer = (VpnServer)iterator.next();
            // The passed objects are modified in place, visible flag included, and
            // replaceServers() caches these same instances.
            vpnServer.setVisible(true);
            countryDao.createOrUpdate(vpnServer.getCountry());
            locationDao.createOrUpdate(vpnServer.getLocation());
            VpnServer stored = (VpnServer)serverDao.queryForId(vpnServer.getId());
            if(stored != null)
                vpnServer.copyStatusFrom(stored);
            serverDao.createOrUpdate(vpnServer);
        } while(true);

        return null;
    }
}
