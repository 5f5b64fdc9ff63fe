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
    public void a(Object data) {
        super.a(data);
        onResultDelivered(data);
    }

    @Override
    public void b(Object data) {
        // The new result goes to the hook here only when p() is true.
        if (p() && data != null) {
            onResultDelivered(data);
        }

        // The result is cached before anything is passed on, so a later i() can deliver it again.
        Object oldData = this.data;
        this.data = data;

        if (n()) {
            super.b(data);
        }

        // The replaced result is handed to onResultDelivered after the new one is stored.
        if (oldData != null) {
            onResultDelivered(oldData);
        }
    }

    protected void onResultDelivered(Object data) {
        // override in subclass
    }

    @Override
    protected void i() {
        // A cached result is delivered at once. s() runs only when nothing is cached.
        if (data != null) {
            b(data);
        }
        // Registers at most once until k() clears the field.
        if (receiver == null && !receiverDisabled) {
            receiver = new DatabaseIntentReceiver(this, changeAction);
        }
        synchronized (lock) {
            paused = false;
        }
        if (data == null) {
            s();
        }
    }

    @Override
    protected void j() {
        r();
        synchronized (lock) {
            paused = true;
        }
    }

    @Override
    protected void k() {
        super.k();
        // After the cached result is handed to the hook and cleared, and the receiver is
        // unregistered, the next i() loads fresh data and registers again.
        j();

        if (data != null) {
            onResultDelivered(data);
            data = null;
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(m())
                    .unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
