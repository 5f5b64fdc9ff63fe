package cc.vpn.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

/**
 * An implementation of {@link android.support.v4.content.AsyncTaskLoader} that listens for data change
 * broadcasts and keeps the last loaded result.
 */
public abstract class EntityLoader extends AsyncTaskLoader {

    private String changeAction = "cc.vpn.action.DATA_CHANGED";

    private Object data;
    private boolean paused;

    private boolean receiverDisabled;

    private DatabaseIntentReceiver receiver;

    private final Object lock = new Object();

    public EntityLoader(Context context) {
        super(context);
    }

    @Override
    public void onCanceled(Object data) {
        super.onCanceled(data);
        onResultDelivered(data);
    }

    @Override
    public void deliverResult(Object data) {
        // The new result goes to the hook here only when isReset() is true.
        if (isReset() && data != null) {
            onResultDelivered(data);
        }

        // The result is cached before anything is passed on, so a later onStartLoading() can deliver it again.
        Object oldData = this.data;
        this.data = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The replaced result is handed to onResultDelivered after the new one is stored, unless
        // the same result is delivered again.
        if (oldData != null && oldData != data) {
            onResultDelivered(oldData);
        }
    }

    protected void onResultDelivered(Object data) {
        // override in subclass
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered at once. forceLoad() runs when nothing is cached or the
        // data changed while the loader was stopped.
        if (data != null) {
            deliverResult(data);
        }
        // Registers at most once until onReset() clears the field.
        if (receiver == null && !receiverDisabled) {
            receiver = new DatabaseIntentReceiver(this, changeAction);
        }
        synchronized (lock) {
            paused = false;
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
        synchronized (lock) {
            paused = true;
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // After the cached result is handed to the hook and cleared, and the receiver is
        // unregistered, the next onStartLoading() loads fresh data and registers again.
        onStopLoading();

        if (data != null) {
            onResultDelivered(data);
            data = null;
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
