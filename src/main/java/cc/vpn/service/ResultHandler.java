/*
 * Runs on the processing looper. Each message processes at most one item from the front of
 * processQueue, outside the queue's lock, then stops the service once both queues are empty.
 */
package cc.vpn.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResultHandler extends Handler {
	final PreparingNetworkService service;
	
    public ResultHandler(PreparingNetworkService service, Looper looper) {
    	super(looper);
	    this.service = service;
    }

    @Override
	public void handleMessage(Message msg) {
		boolean hasItem = false;
		Object data = null;
		
		synchronized (service.processQueue) {
			if(!service.processQueue.isEmpty()) {
				data = service.processQueue.remove(0);
				hasItem = true;
			}
		}
		
		if(hasItem) {
			service.process(data);
		}
			
		boolean stop = false;
		
		// Locks prepareQueue before processQueue, the same order PreparingHandler uses.
		synchronized (service.prepareQueue) {
			synchronized (service.processQueue) {
				if (service.prepareQueue.isEmpty() && service.processQueue.isEmpty()) {
					stop = true;
				}
			}
		}
		
		if(stop) {
			service.stopSelf();
		}
	}
}
