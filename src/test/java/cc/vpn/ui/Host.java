/*
 * Each new instance prepares one test: it starts the account server, clears the registry and
 * stored credentials, gives the Wi-Fi shadow a MAC address taken from the clock, and makes binds
 * to the VPN service resolve to one service object. Tests then call runUntil, which alternates
 * between running queued service starts and idling the main looper until the condition holds. The
 * running map links the constructor and startServices, so each service class gets only one
 * instance. startId counts start commands across all services.
 */
package cc.vpn.ui;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.state.PrefsStore;
import app.state.UserRegistry;
import cc.vpn.stub.server.AccountServer;
import cc.vpn.vpn.OpenVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part that Robolectric leaves to a test: the account server runs, nobody is logged in,
 * the device has a network address of its own, a bind to the VPN service gets its binder, and the
 * services the app starts are run while a test waits.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once and put into running, so start commands for OpenVpnService reach this same
     * object instead of a second instance.
     */
    public final OpenVpnService vpn = Robolectric.setupService(OpenVpnService.class);
    private final Map<String, Service> running = new HashMap<String, Service>();
    private int startId;

    public Host() {
        AccountServer.start();
        UserRegistry.reset();
        // Null username and password overwrite anything an earlier test stored in the same
        // process.
        PrefsStore.saveCredentials(app, null, null, false, false);
        long n = System.nanoTime();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The low 32 bits of nanoTime fill the last four octets, so Hosts built one after another
        // get different addresses. For example, n = 0x12345678 gives 0a:00:12:34:56:78. Shifts
        // bind tighter than &, so each argument is one byte.
        shadowOf(wifi).setMacAddress(String.format("0a:00:%02x:%02x:%02x:%02x", n >> 24 & 255, n >> 16 & 255, n >> 8 & 255, n & 255));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        running.put(OpenVpnService.class.getName(), vpn);
        Intent bind = new Intent(app, OpenVpnService.class).setAction("cc.vpn.vpn.START_SERVICE");
        // onBind runs once here, so every bind with this action and component gets the same binder
        // from vpn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, OpenVpnService.class),
                vpn.onBind(bind));
    }

    public void runUntil(Callable<Boolean> condition) throws Exception {
        // The 40-second deadline is checked on every round. A condition that is true at once
        // returns without running services or idling.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Services start first so the work their start posts to the main thread runs in the
            // same idle. The sleep gives background threads time to move on.
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the services the app started since the last call, one instance per class.
     */
    public void startServices() throws Exception {
        Intent intent;
        // Each call removes one intent from the queue. Services started during this loop, even by
        // another service's onStartCommand, are run before it ends.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            if (service == null) {
                // Built from the first start intent and created once. Later starts reuse it, so
                // its fields keep their values between commands.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                running.put(name, service);
            }
            // The start id is 1 on the first call and grows by one on every start, whatever the
            // service.
            service.onStartCommand(intent, 0, ++startId);
        }
    }
}
