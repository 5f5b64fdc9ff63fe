/*
 * Pairs a request with the ResultReceiver its outcome should be sent to.
 */
package cc.vpn.network;

import android.os.ResultReceiver;

public class RequestEnvelope {

    public Request request;
    public ResultReceiver receiver;
}
