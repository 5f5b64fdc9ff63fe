/*
 * Posted by startSetup, so the setup result reaches the listener on a later turn of that thread's
 * message loop rather than inside startSetup; it holds the helper only to read its disposed flag.
 */
package cc.vpn.billing;

/**
 * Reports the setup result on the thread that started the setup.
 */
class SetupFinishedNotifier implements Runnable {

    final IabHelper helper;
    final IabHelper.OnIabSetupFinishedListener listener;
    final IabResult result;

    SetupFinishedNotifier(IabHelper helper, IabHelper.OnIabSetupFinishedListener listener, IabResult result) {
        this.helper = helper;
        this.listener = listener;
        this.result = result;
    }

    public void run() {
        // A helper disposed of in the meantime reports nothing.
        if (!helper.disposed) {
            listener.onIabSetupFinished(result);
        }
    }
}
