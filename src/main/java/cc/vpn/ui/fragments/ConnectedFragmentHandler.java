/*
 * Handler that, on any message, asks the fragment to refresh its connected time, holding the
 * fragment only weakly.
 */
package cc.vpn.ui.fragments;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ConnectedFragmentHandler extends Handler {
    private WeakReference fragmentRef;

    public ConnectedFragmentHandler(ConnectedFragment fragment) {
        fragmentRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the fragment has already been collected, the message is dropped.
        if (fragmentRef.get() != null) {
            ((ConnectedFragment)fragmentRef.get()).updateConnectedTime();
        }
    }
}
