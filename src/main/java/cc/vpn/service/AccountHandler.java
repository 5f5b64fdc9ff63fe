/*
 * Runs account tasks on a worker looper. Each message carries a list of tasks, and each task
 * launches requests through NetworkServiceLauncher, then blocks until onResult hands back the
 * finished request through the lock-guarded pendingRequest slot. Successful logins and status
 * updates feed UserRegistry, the stored credentials and the server table, and each change is
 * announced by local broadcast. Without an active connection the tasks go back to the service
 * instead.
 */
package cc.vpn.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import app.state.PrefsStore;
import app.state.ServerRepository;
import app.state.UserRegistry;

import cc.vpn.content.Database;
import cc.vpn.domain.UserCredentials;
import cc.vpn.domain.UserStatus;
import cc.vpn.network.NetworkResultReceiver;
import cc.vpn.network.NetworkServiceLauncher;
import cc.vpn.network.Request;
import cc.vpn.network.ResultCallback;
import cc.vpn.network.ResultCode;
import cc.vpn.network.VariablesProvider;
import cc.vpn.network.impl.AnonymousLoginRequest;
import cc.vpn.network.impl.LoginCheckRequest;
import cc.vpn.network.impl.LoginRequest;
import cc.vpn.network.impl.StatusRequest;
import cc.vpn.network.impl.VpnServersRequest;

import java.util.LinkedList;
import java.util.List;

final class AccountHandler extends Handler implements ResultCallback {
	private final Object lock = new Object();

	final AccountService service;

	private Request pendingRequest;

	/**
	 * The Handler given to the receiver is bound to the looper of the thread that constructs this
	 * object, not to the looper passed in. Because handleMessage blocks this handler's looper
	 * while it waits, results must be delivered on that other thread.
	 */
	private NetworkResultReceiver resultReceiver = new NetworkResultReceiver(new Handler());
	private ConnectivityManager connectivityManager;

	public AccountHandler(AccountService service, Looper looper) {
		super(looper);
		this.service = service;
		resultReceiver.setCallback(this);
		connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Unless a request is already pending, this waits once on lock until onResult or
	 * clearPendingRequest notifies. On interrupt it restores the flag and returns null. It returns
	 * the pending request only when its class is cls or a superclass of cls, so a failed request
	 * and an unexpected request type both reach callers as null.
	 */
	private Object waitForResponse(@SuppressWarnings("rawtypes") Class cls) {
		Log.d("AccountService", "Waiting for response ...");
		synchronized (lock) {
			if (pendingRequest == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Log.d("AccountService", "Waiting for a response was interrupted.");
					// Restore the interrupted status
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		return pendingRequest != null && pendingRequest.getClass().isAssignableFrom(cls) ? pendingRequest : null;
	}

	/**
	 * Trades a saved login token for credentials, clearing the token once the check answers. It
	 * then logs in with whatever credentials are stored, or anonymously if none are complete.
	 */
	private void loginByAuthToken() {
		Log.d("AccountService", "Logging in ...");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service);

		String token = PrefsStore.getLoginToken(service);
		if (!StringUtils.isEmpty(token)) {
			// try to login with auth token
			LoginCheckRequest loginCheck = new LoginCheckRequest();
			loginCheck.setToken(token);

			NetworkServiceLauncher.launch(this.service, loginCheck, resultReceiver);

			LoginCheckRequest response = (LoginCheckRequest) waitForResponse(LoginCheckRequest.class);
			// A failed or interrupted check ends here: the token is kept and no login of either
			// kind is attempted.
			if (response == null) {
				return;
			}

			// reset token
			PrefsStore.setLoginToken(service, null);

			String username = response.getUsername();
			String password = response.getPassword();

			// The token is already cleared, so a check that returns no credentials reports
			// AUTH_FAILED and does not fall back to anonymous login.
			if (username == null || password == null) {
				manager.sendBroadcast(new Intent("cc.vpn.action.AUTH_FAILED"));
				return;
			}

			Log.d("AccountService", "Log in by auth token was successful: " + username);

			PrefsStore.saveCredentials(service, username, password, response.isHashed(), true);
		}

		// Empties the slot left by the token check, so the next waitForResponse blocks for the
		// login reply instead of returning the old request.
		clearPendingRequest();

		UserCredentials credentials = PrefsStore.getCredentials(service);
		if (credentials == null || !credentials.isComplete()) {
			loginAnonymously(manager);
		} else {
			performLogin(manager);
		}

	}

	private void performLogin(LocalBroadcastManager manager) {
		LoginRequest login = new LoginRequest();
		login.setIncludeServers(true);
		login.setIncludeVariables(true);

		NetworkServiceLauncher.launch(this.service, login, resultReceiver);

		LoginRequest response = (LoginRequest) waitForResponse(LoginRequest.class);
		if (response != null) {
			Log.d("AccountService", "Logged in successfully.");
			
			// A persistent reply only announces LOGIN. User status, the ready flag, variables and
			// servers stay as they were.
			if (response.isPersistent()) {
				manager.sendBroadcast(new Intent("cc.vpn.action.LOGIN"));
			} else {
				manager.sendBroadcast(new Intent("cc.vpn.action.LOGIN"));

				UserStatus status = response.getUserStatus();
				if (status != null) {
					UserRegistry.setUserStatus(status);
				}

				UserRegistry.setReady(true);
				manager.sendBroadcast(new Intent("cc.vpn.action.STATUS_UPDATE"));
				
				applyVariablesAndServers(response, response.getServers());
			}
		}
	}

	/**
	 * Listeners depend on this order: variables are updated before VARIABLES_UPDATE, the server
	 * table is replaced before DATA_CHANGED, and SERVER_UPDATE carries the new count. servers must
	 * be non-null, since its size is read.
	 */
	private void applyVariablesAndServers(VariablesProvider provider, List servers) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service);
		Database database = service.app.getDatabase();

		UserRegistry.getConfig().update(provider);

		manager.sendBroadcast(new Intent("cc.vpn.action.VARIABLES_UPDATE"));

		ServerRepository.replaceServers(database, servers);

		manager.sendBroadcast(new Intent("cc.vpn.action.DATA_CHANGED"));

		Intent intent = new Intent("cc.vpn.action.SERVER_UPDATE");
		intent.putExtra("PARAM_VPN_SERVER_COUNT", servers.size());
		manager.sendBroadcast(intent);
	}

	private void updateStatus() {
		Log.d("AccountService", "Updating user status ...");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service);

		StatusRequest request = new StatusRequest();
		request.setIncludeServers(true);
		request.setIncludeVariables(true);

		NetworkServiceLauncher.launch(this.service, request, resultReceiver);

		StatusRequest response = (StatusRequest) waitForResponse(StatusRequest.class);
		if (response != null && !response.isPersistent()) {
			UserStatus status = response.getUserStatus();
			if (status != null) {
				UserRegistry.setUserStatus(status);
			}
			manager.sendBroadcast(new Intent("cc.vpn.action.STATUS_UPDATE"));
			applyVariablesAndServers(response, response.getServers());
		}
	}

	private void loginAnonymously(LocalBroadcastManager manager) {
		AnonymousLoginRequest anonymousLoginRequest = new AnonymousLoginRequest();
		anonymousLoginRequest.setIncludeServers(true);
		anonymousLoginRequest.setIncludeVariables(true);

		NetworkServiceLauncher.launch(this.service, anonymousLoginRequest, resultReceiver);

		AnonymousLoginRequest response = (AnonymousLoginRequest) waitForResponse(AnonymousLoginRequest.class);

		if (response != null) {
			Log.d("AccountService", "Logged in anonymously");

			// Unlike performLogin, this stores no user status; it sets only the ready flag and
			// runs the shared variable and server update.
			UserRegistry.setReady(true);

			manager.sendBroadcast(new Intent("cc.vpn.action.LOGIN"));
			manager.sendBroadcast(new Intent("cc.vpn.action.STATUS_UPDATE"));
			
			applyVariablesAndServers(response, response.getServers());
		}
	}

	private void updateVpnServers() {
		Log.d("AccountService", "Updating VPN servers ...");
		VpnServersRequest request = new VpnServersRequest();

		NetworkServiceLauncher.launch(this.service, request, resultReceiver);

		VpnServersRequest response = (VpnServersRequest) waitForResponse(VpnServersRequest.class);
		if (response != null) {
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service);
			Database database = service.app.getDatabase();

			List servers = response.getServers();
			ServerRepository.replaceServers(database, servers);

			manager.sendBroadcast(new Intent("cc.vpn.action.DATA_CHANGED"));

			Intent intent = new Intent("cc.vpn.action.SERVER_UPDATE");
			intent.putExtra("PARAM_VPN_SERVER_COUNT", servers.size());
			manager.sendBroadcast(intent);
		}
	}

	/**
	 * Called before each launch sequence so the waiter cannot pick up an earlier request. The
	 * notify also releases a thread blocked in waitForResponse, which then returns null.
	 */
	private void clearPendingRequest() {
		synchronized (lock) {
			pendingRequest = null;
			lock.notify();
		}
	}

	/**
	 * Only SUCCEEDED and FAILED wake the waiter; any other code leaves it blocked until a final
	 * result arrives.
	 */
	@Override
	public void onResult(ResultCode resultCode, Request request, Bundle data) {
		if (resultCode == ResultCode.SUCCEEDED) {
			synchronized (lock) {
				pendingRequest = request;
				lock.notify();
			}
		} else if (resultCode == ResultCode.FAILED) {
			synchronized (lock) {
				pendingRequest = null;
				lock.notify();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		@SuppressWarnings("unchecked")
		LinkedList<AccountTask> tasks = (LinkedList<AccountTask>) b.getSerializable("tasks");

		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if (isConnected) {
			for (AccountTask task : tasks) {
				String action = task.getAction();

				clearPendingRequest();

				if ("action_login_or_update".equals(action)) {
					UserCredentials credentials = PrefsStore.getCredentials(service);
					if (credentials != null && credentials.isComplete()) {
						updateStatus();
					} else {
						// Without complete credentials, a login runs only while UserRegistry is
						// not yet ready; after that, this action does nothing.
						if (!UserRegistry.isReady()) {
							loginByAuthToken();
						}
					}
				} else if ("action_login".equals(action)) {
					loginByAuthToken();
				} else if ("action_update_status".equals(action)) {
					updateStatus();
				} else if ("action_update_servers".equals(action)) {
					updateVpnServers();
				}
			}
			// arg1 carries the start id, so the service stops only if no later start request has
			// arrived.
			service.stopSelf(msg.arg1);
		} else {
			Log.d("AccountService", "No network connection or roaming connection. No sync happening.");
			// Offline, the whole task list is handed back to the service and no request is sent.
			service.enqueueTasks(tasks);
			service.stopSelf(msg.arg1);
		}
	}
}
