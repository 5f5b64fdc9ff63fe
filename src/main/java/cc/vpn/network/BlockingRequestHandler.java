/*
 * Runs one Request through NetworkService and blocks the calling thread until a SUCCEEDED or
 * FAILED result arrives. send stores the request, launches the service with its own
 * NetworkResultReceiver, then waits on lock. onResult, delivered through the handler given to the
 * constructor, stores the outcome and wakes it. Only one request can be pending at a time.
 */
package cc.vpn.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class BlockingRequestHandler implements ResultCallback {

    private final Object lock = new Object();
    private Context context;
    private NetworkResultReceiver resultReceiver;
    private Request pendingRequest;
    private Request result;

    public BlockingRequestHandler(Context context, Handler handler) {
        this.context = context;
        this.resultReceiver = new NetworkResultReceiver(handler);
        this.resultReceiver.setCallback(this);
    }

    public Request send(Request request) {

        synchronized (lock) {
            // A second send while one is in flight returns null at once instead of queuing.
            if (pendingRequest != null) {
                return null;
            }

            pendingRequest = request;
            result = null;
        }
        NetworkServiceLauncher.launch(context, pendingRequest, resultReceiver);

        synchronized (lock) {
            // Checked again because onResult may already have run between the launch and this
            // block, and a wait started then would never be woken.
            if (pendingRequest != null) {
                try {
                    // send must be called off the handler's thread, because onResult is delivered
                    // there and cannot run while this thread waits.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Null here means the request failed, another request was already pending, or the wait was
        // interrupted.
        return this.result;
    }

    @Override
    public void onResult(ResultCode resultCode, Request request,
                         Bundle resultData) {

        if (resultCode == ResultCode.SUCCEEDED) {
            synchronized (lock) {
                result = request;
                pendingRequest = null;
                lock.notify();
            }
        } else if (resultCode == ResultCode.FAILED) {
            synchronized (lock) {
                result = null;
                pendingRequest = null;
                lock.notify();
            }
        }
    }
}
