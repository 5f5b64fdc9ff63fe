package cc.vpn.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Helper class that listens for a local broadcast action and notifies the given loader when it arrives.
 */
public class DatabaseIntentReceiver extends BroadcastReceiver {

    private AsyncTaskLoader loader;

    public DatabaseIntentReceiver(AsyncTaskLoader loader, String changeAction) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter(changeAction);
        // The receiver registers itself as soon as it is built. EntityLoader later unregisters it
        // with the same local broadcast manager.
        LocalBroadcastManager.getInstance(this.loader.getContext())
                .registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reacts to every matching broadcast in the same way and ignores the intent's contents.
        loader.onContentChanged();
    }

}
