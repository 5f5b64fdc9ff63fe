package cc.vpn.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes one item per message from the front of prepareQueue. It prepares the item outside the
 * lock, then moves it to processQueue under both locks, so the item is never out of both queues.
 */
class PreparingHandler extends Handler {
	final PreparingNetworkService service;

	public PreparingHandler(PreparingNetworkService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean hasItem = false;
		Object data = null;

		synchronized (service.prepareQueue) {
			if (!service.prepareQueue.isEmpty()) {
				data = service.prepareQueue.get(0);
				hasItem = true;
			}
		}

		if (hasItem) {
			service.prepare(data);
			synchronized (service.prepareQueue) {
				service.prepareQueue.remove(0);
				service.postResult(data);
			}
		}
	}
}
