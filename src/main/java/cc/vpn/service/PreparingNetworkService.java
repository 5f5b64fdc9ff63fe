package cc.vpn.service;

import android.app.Service;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-stage pipeline: each item goes to prepare() on one background thread, then to process() on
 * a second, in enqueue order. ResultHandler stops the service once both queues are empty.
 */
public abstract class PreparingNetworkService extends Service {
	final List<Object> prepareQueue = new ArrayList<Object>();
	final List<Object> processQueue = new ArrayList<Object>();

	private PreparingHandler prepareHandler;
	private ResultHandler processHandler;

	private Looper prepareLooper;
	private Looper processLooper;

	protected abstract void prepare(Object data);
	
	protected abstract void process(Object data);

	/**
	 * Each item gets one message, and each message takes at most one item, so items and messages
	 * stay in step.
	 */
	protected void enqueue(Object data) {		
		synchronized (prepareQueue) {
			prepareQueue.add(data);
		}
		prepareHandler.sendEmptyMessage(0);
	}

	final void postResult(Object data) {
		synchronized (processQueue) {
			processQueue.add(data);
		}
		processHandler.sendEmptyMessage(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Start up the thread that prepares queued items off the main thread.
		HandlerThread prepareThread = new HandlerThread("PreparingThread[" + getClass().getSimpleName() + "]");
		prepareThread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		prepareLooper = prepareThread.getLooper();
		prepareHandler = new PreparingHandler(this, prepareLooper);

		HandlerThread processThread = new HandlerThread("HandlerThread[" + getClass().getSimpleName() + "]");
		processThread.start();
		// Get the HandlerThread's Looper and use it for our Handler
		processLooper = processThread.getLooper();
		processHandler = new ResultHandler(this, processLooper);

		prepareQueue.clear();
		processQueue.clear();
	}

	@Override
	public void onDestroy() {
		prepareLooper.quit();
		processLooper.quit();
		super.onDestroy();
	}
}
