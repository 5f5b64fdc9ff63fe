/*
 * Looks up a VPN server by primary key. It returns null when no row matches, or when the query
 * throws SQLException, whose trace is printed.
 */
package cc.vpn.content;

import cc.vpn.domain.VpnServer;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public final class ServerQuery {

    public static VpnServer findServer(Database database, long id) {
        Dao dao = database.getServerDao();

        VpnServer server = null;
        try {
            server = (VpnServer) dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return server;
    }
}
