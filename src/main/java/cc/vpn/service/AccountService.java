/*
 * Runs account work such as login, status update and server list update off the main thread. The
 * action of each start intent becomes an AccountTask in pendingTasks, and a newer task replaces
 * any pending one with the same action. onStartCommand then moves the whole pending batch into a
 * message for AccountHandler, which runs on the background HandlerThread created in onCreate. The
 * static start helpers send the action strings, and bound clients reach the service through
 * AccountServiceBinder.
 */
package cc.vpn.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;
import app.state.PrefsStore;
import cc.vpn.VpnApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class AccountService extends Service {
    private AlarmManager alarmManager;

    private AccountHandler serviceHandler;
    private Looper looper;
    /**
     * Shared by onStartCommand and enqueueTasks, so additions and draining lock on this list
     * itself.
     */
    private final LinkedList<AccountTask> pendingTasks = new LinkedList<AccountTask>();
    VpnApplication app;
    private IBinder binder = new AccountServiceBinder(this);
    private HandlerThread handlerThread;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        looper = handlerThread.getLooper();
        serviceHandler = new AccountHandler(this, looper);

        app = (VpnApplication) getApplication();

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void onDestroy() {
        handlerThread.interrupt();
        handlerThread.quit();

        handlerThread = null;
        serviceHandler = null;
        app = null;
        alarmManager = null;

        super.onDestroy();
    }

    /**
     * Removes every pending task with the same action before appending, so the list holds at most
     * one task per action and the newest one wins; StringUtils.equals treats two null actions as
     * equal.
     */
    private void enqueueTask(AccountTask task) {
        String action = task.getAction();
        synchronized (pendingTasks) {
            ListIterator<AccountTask> iterator = pendingTasks.listIterator();
            while (iterator.hasNext()) {
                AccountTask t = iterator.next();
                if (StringUtils.equals(t.getAction(), action)) {
                    iterator.remove();
                }
            }
            pendingTasks.add(task);
        }
    }

    void enqueueTasks(List<AccountTask> tasks) {
        for (AccountTask task : tasks) {
            enqueueTask(task);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can receive a null intent; then no task is added and only
        // tasks already in pendingTasks are dispatched.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            AccountTask task = new AccountTask(this, action);
            enqueueTask(task);
        }

        // With nothing to do, the service stops and asks not to be recreated if it is killed.
        if (pendingTasks.isEmpty()) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        List<AccountTask> tasks;
        synchronized (pendingTasks) {
            // Copying and clearing under the lock hands a snapshot to the handler, so tasks
            // enqueued meanwhile wait for the next start command.
            tasks = new LinkedList<AccountTask>(pendingTasks);
            pendingTasks.clear();
        }

        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        Bundle data = new Bundle();
        data.putSerializable("tasks", (LinkedList) tasks);
        msg.setData(data);
        serviceHandler.sendMessage(msg);

        // START_STICKY asks the system to recreate the service if it is killed after work has been
        // dispatched.
        return Service.START_STICKY;
    }

    public static void startLogin(Context appContext) {
        Intent intent = new Intent(appContext, AccountService.class);
        intent.setAction("action_login");
        appContext.startService(intent);
    }

    public static void startStatusUpdate(Context appContext) {
        if (PrefsStore.getCredentials(appContext) == null) {
            Log.d("AccountService", "No login credentials. Skipping user status update");
            return;
        }

        Intent intent = new Intent(appContext, AccountService.class);
        intent.setAction("action_update_status");
        appContext.startService(intent);
    }

    public static void startServerUpdate(Context appContext) {
        Intent intent = new Intent(appContext, AccountService.class);
        intent.setAction("action_update_servers");
        appContext.startService(intent);
    }
}
