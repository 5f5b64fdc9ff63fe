/*
 * Base for screens that start the VPN: connect checks stored credentials and account status, may
 * load a tun kernel module through su, asks the system for VPN permission, and then starts
 * OpenVpnService with the chosen server. pendingServer carries the server across the asynchronous
 * steps: onStatusUpdated retries connect when the status arrives, and onActivityResult starts the
 * service once permission is granted. Request code 100 is the permission request; 101 starts the
 * service from pendingServer without checks.
 */
package cc.vpn.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import app.state.PrefsStore;
import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.domain.UserStatus;
import cc.vpn.domain.VpnServer;
import cc.vpn.vpn.OpenVpnService;

import java.io.File;
import java.io.IOException;

public abstract class VpnActivity extends BaseActivity {

	private static final String TAG = VpnActivity.class.getSimpleName();

	/**
	 * Server waiting for account status or VPN permission; null when nothing is pending.
	 */
	private VpnServer pendingServer;

	private void startVpnService(VpnServer server) {
		if (server == null) {
			Log.d(TAG, "Tried to start VPN service without a selected server");
		} else {
			Intent intent = new Intent(this, OpenVpnService.class);
			intent.setAction("cc.vpn.vpn.INIT_VPN");
			intent.putExtra("PARAM_VPN_SERVER", server);
			startService(intent);
		}
	}

	/**
	 * Blocks the calling thread until su exits; failures are only printed and the exit code is not
	 * checked.
	 */
	private static void runSuCommand(String command) {
		Log.d(TAG, "Executing su -c " + command);
		final ProcessBuilder builder = new ProcessBuilder(
				"su", "-c", command);
		try {
			final Process process = builder.start();
			process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void connect(VpnServer server) {
		if (!PrefsStore.hasCredentials(this)) {
			// Without credentials the wizard gets the server and nothing is left pending.
			Intent intent = new Intent(this, WizardActivity.class);
			intent.putExtra("PARAM_VPN_SERVER", server);
			startActivity(intent);
		} else {
			UserStatus status = UserRegistry.getUserStatus();
			// The server is kept so that onStatusUpdated can retry connect once the status
			// arrives.
			if (status == null) {
				pendingServer = server;
				Log.d(TAG, "Didn't receive account status yet");
			} else if (!status.hasSubscription()) {
				Intent intent = new Intent(this, WizardActivity.class);
				intent.putExtra("PARAM_VPN_SERVER", server);
				startActivity(intent);
			} else {
				pendingServer = server;

				// Try to load tun.ko
				File tunModule = new File("/system/lib/modules/tun.ko");
				// File.length() is 0 for a missing file, so this also skips absent modules.
				if (tunModule.length() > 10) {
					// But do it only if module file exists
					runSuCommand("insmod /system/lib/modules/tun.ko");
				}

				// Ask for permission to establish the VPN
				final Intent intent = VpnService.prepare(VpnActivity.this);
				// prepare returns null when permission is already granted; that case runs the same
				// path as an approved dialog.
				if (intent != null) {
					try {
						startActivityForResult(intent, 100);
					} catch (ActivityNotFoundException ane) {
						// When no activity handles the permission request, a dialog is shown and
						// pendingServer stays set.
						new AlertDialog.Builder(VpnActivity.this).setMessage(
								R.string.vpnservice_is_not_supported_on_this_firmware
						).setPositiveButton(R.string.button_disconnect,
								new VpnDialogClickListener(VpnActivity.this)
						).create().show();
					}
				} else {
					Log.d(TAG, "VpnService returned no intent");
					onActivityResult(100, RESULT_OK, null);
				}
			}
		}

	}


	@Override
	public void onStatusUpdated() {
		super.onStatusUpdated();

		// There was a pending server
		if (pendingServer != null) {
			// If the status is still null, connect keeps the server pending for the next update.
			connect(pendingServer);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			Log.d(TAG, "Starting connection to server");
			// A refused permission drops pendingServer. Without credentials, pendingServer stays
			// set and no service starts.
			if (resultCode != RESULT_OK) {
				pendingServer = null;
			} else if (PrefsStore.hasCredentials(this)) {
				startVpnService(pendingServer);
				pendingServer = null;
			}
		} else if (requestCode == 101) {
			startVpnService(pendingServer);
			pendingServer = null;
		}
	}
}
