/*
 * A shadow registered through @Config on the login and account tests. It replaces
 * ResultReceiver.send with a call to the framework's own implementation, reached through a
 * reflector.
 */
package cc.vpn.ui;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own ResultReceiver calls onReceiveResult on the sender's thread; Android posts it
 * to the receiver's Handler, and the screens rely on that (their results touch views). This one
 * runs Android's own send.
 */
@Implements(ResultReceiver.class)
public class MainThreadResultReceiver {
    /**
     * Robolectric injects the ResultReceiver that this shadow is attached to.
     */
    @RealObject
    private ResultReceiver receiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // The @Direct method runs the real send and skips this shadow, so the call does not come
        // back here.
        reflector(Sender.class, receiver).send(resultCode, resultData);
    }

    /**
     * Describes the hidden method that the reflector reaches on ResultReceiver.
     */
    @ForType(ResultReceiver.class)
    interface Sender {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
