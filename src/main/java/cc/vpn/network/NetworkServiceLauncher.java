/*
 * Starts NetworkService with a request and the receiver that should get its results.
 */
package cc.vpn.network;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import cc.vpn.service.NetworkService;

/**
 * Class for dispatching NetworkService requests.
 */
public class NetworkServiceLauncher {

    public static void launch(Context context, Request request,
                              ResultReceiver resultReceiver) {

        Intent intent = new Intent(context, NetworkService.class);
        // NetworkResultReceiver reads the request from result bundles under this same key.
        intent.putExtra("cc.vpn.service.extra.EXTRA_REQUEST", request);
        intent.putExtra("cc.vpn.service.extra.EXTRA_RECEIVER", resultReceiver);
        context.startService(intent);
    }
}
