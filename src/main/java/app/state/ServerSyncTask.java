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
        Dao dao;
        Dao dao1;
        Dao dao2;
        dao = database.getCountryDao();
        dao1 = database.getLocationDao();
        dao2 =  database.getServerDao();
        UpdateBuilder updateBuilder = dao2.updateBuilder();
        updateBuilder.updateColumnValue("server_visible", Boolean.valueOf(false));
        updateBuilder.update();
        Iterator iterator = servers.iterator();
        do {
            if(!iterator.hasNext())
                break;
            VpnServer vpnServer = (VpnServer)iterator.next();
            vpnServer.setVisible(true);
            dao.createOrUpdate(vpnServer.getCountry());
            dao1.createOrUpdate(vpnServer.getLocation());
            VpnServer vpnServer1 = (VpnServer)dao2.queryForId(vpnServer.getId());
            if(vpnServer1 != null)
                vpnServer.copyStatusFrom(vpnServer1);
            dao2.createOrUpdate(vpnServer);
        } while(true);

        return null;
    }
}
