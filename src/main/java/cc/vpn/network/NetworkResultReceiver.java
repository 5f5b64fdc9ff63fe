/*
 * Maps integer result codes from NetworkService to ResultCode values and hands them to the current
 * ResultCallback, together with the Request parceled under the shared extra key.
 */
package cc.vpn.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class NetworkResultReceiver extends ResultReceiver {

    private ResultCallback callback;

    public NetworkResultReceiver(Handler handler) {
        super(handler);
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        ResultCode result = null;
        // With no callback, results are dropped without reading the bundle, which is how
        // clearCallback detaches a caller.
        if (callback != null) {
            Request request = resultData.getParcelable("cc.vpn.service.extra.EXTRA_REQUEST");

            // Only codes 4 and 3 are mapped, and any other code produces no callback.
            if (resultCode == 4) {
                result = ResultCode.SUCCEEDED;
            } else if (resultCode == 3) {
                result = ResultCode.FAILED;
            }
            if (result != null) {
                callback.onResult(result, request, resultData);
            }
        }
    }
}
