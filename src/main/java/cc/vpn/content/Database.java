/*
 * ORMLite SQLite helper for the file vpncc.db at schema version 2, with tables for servers,
 * locations and countries. Each DAO getter builds its DAO on first use and caches it until close
 * clears the cache. onCreate builds all three tables on a fresh install, while onUpgrade only
 * alters the servers table. SQL errors are printed and swallowed, so callers see null DAOs or
 * missing tables rather than exceptions.
 */
package cc.vpn.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.vpn.domain.Country;
import cc.vpn.domain.Location;
import cc.vpn.domain.VpnServer;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class Database extends OrmLiteSqliteOpenHelper {

    private Dao countryDao;
    private Dao locationDao;
    private Dao serverDao;

    public Database(Context context) {
        super(context, "vpncc.db", (SQLiteDatabase.CursorFactory) null, 2);
    }

    /**
     * Returns the cached DAO, or null if creating it threw SQLException. The field then stays
     * null, so a later call tries again.
     */
    public Dao getCountryDao() {
        if (this.countryDao == null) {
            try {
                this.countryDao = this.getDao(Country.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.countryDao;
    }

    public Dao getLocationDao() {
        if (this.locationDao == null) {
            try {
                this.locationDao = this.getDao(Location.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.locationDao;
    }

    public Dao getServerDao() {
        if (this.serverDao == null) {
            try {
                this.serverDao = this.getDao(VpnServer.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return this.serverDao;
    }

    /**
     * Clearing the cached DAOs first means each getter rebuilds its DAO on its next call after
     * close.
     */
    public void close() {
        this.countryDao = null;
        this.locationDao = null;
        this.serverDao = null;
        super.close();
    }

    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, VpnServer.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, Country.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Dao serverDao = DaoManager.createDao(connectionSource, VpnServer.class);
            // Runs for any upgrade from version 1 and adds the two server columns. An upgrade that
            // starts at version 2 or later changes nothing.
            if (oldVersion < 2) {
                serverDao.executeRaw("ALTER TABLE `servers` ADD COLUMN server_provider INTEGER");
                serverDao.executeRaw("ALTER TABLE `servers` ADD COLUMN server_visible INTEGER");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
