/*
 * Runs once per process before any activity starts: it creates the Database that screens reach
 * through getDatabase and initialises the global ImageLoader singleton before any screen asks it
 * to display an image.
 */
package cc.vpn;

import android.app.Application;

import cc.vpn.content.Database;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Holds the one database of the application and sets up the image loader every screen uses
 * for the country flags (assets:// URIs).
 */
public class VpnApplication extends Application {
    private Database database;

    public Database getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once here, so every caller of getDatabase shares this instance; the field is
        // null until onCreate has run.
        database = new Database(this);

        // Flags are small assets, so they are kept in memory for repeated rows, not written to
        // disk because they already ship with the app, and shown at their own size without
        // scaling.
        final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions)
                .build());
    }
}
