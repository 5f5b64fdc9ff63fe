/*
 * Called by NetworkResultReceiver with the mapped result code, the request and the raw bundle.
 */
package cc.vpn.network;

import android.os.Bundle;

public interface ResultCallback {

    public void onResult(ResultCode resultCode, Request request,
                         Bundle resultData);
}
