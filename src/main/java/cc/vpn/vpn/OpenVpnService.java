/*
 * Holds at most one OpenVpnEngine. Each connect stops the previous engine before it starts a new
 * one, and the field goes back to null when the engine reports EXITING. The engine calls back
 * through the Host methods to open the tunnel and to report state, byte counts and log lines.
 * currentServer is set before the engine starts, so those callbacks can read it.
 */
package cc.vpn.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import app.state.PrefsStore;
import app.state.ServerRepository;
import app.state.UserRegistry;
import cc.vpn.VpnApplication;
import cc.vpn.content.LogBuffer;
import cc.vpn.domain.UserStatus;
import cc.vpn.domain.VpnConfiguration;
import cc.vpn.domain.VpnProtocol;
import cc.vpn.domain.VpnResource;
import cc.vpn.domain.VpnServer;
import cc.vpn.stub.engine.OpenVpnEngine;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

/**
 * The VPN connection. Screens bind to it with START_SERVICE; INIT_VPN with PARAM_VPN_SERVER
 * connects to that server with the VPN account and the configuration of the user's status, for
 * the protocol chosen in the settings.
 */
public class OpenVpnService extends VpnService implements OpenVpnEngine.Host {

    public static final String START_SERVICE = "cc.vpn.vpn.START_SERVICE";
    public static final String INIT_VPN = "cc.vpn.vpn.INIT_VPN";
    public static final String PARAM_VPN_SERVER = "PARAM_VPN_SERVER";

    private final IBinder binder = new LocalBinder();
    private OpenVpnEngine engine;
    private VpnServer currentServer;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any other action, such as the system's own bind, gets VpnService's default binder.
        if (START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a different action or a missing server leaves the current connection as
        // it is.
        if (intent != null && INIT_VPN.equals(intent.getAction())) {
            VpnServer server = intent.getParcelableExtra(PARAM_VPN_SERVER);
            if (server != null) {
                connect(server);
            }
        }
        return START_NOT_STICKY;
    }

    private void connect(VpnServer server) {
        if (engine != null) {
            // The old engine is told to stop before it is replaced, so two engines do not run
            // together.
            engine.stopVpn();
        }
        currentServer = server;
        // Any preference other than UDP, in any letter case, selects TCP: for example, udp gives
        // UDP, and a missing value gives TCP.
        VpnProtocol protocol = StringUtils.equalsIgnoreCase(PrefsStore.getVpnProtocol(this), "UDP")
                ? VpnProtocol.OPENVPN_UDP : VpnProtocol.OPENVPN_TCP;
        VpnConfiguration configuration = new VpnConfiguration();
        String config = null;
        // With no user status, the engine gets a null config and the credentials of a new
        // VpnConfiguration. config also stays null when the status has no resource for this server
        // and protocol.
        UserStatus status = UserRegistry.getUserStatus();
        if (status != null) {
            configuration = status.buildConfiguration();
            VpnResource resource = status.getConfigResource(server, protocol);
            if (resource != null) {
                config = resource.getContent(server);
            }
        }
        // The protocol is set after the status has built the configuration, so the preference
        // replaces any protocol the status put there.
        configuration.setProtocol(protocol);
        engine = new OpenVpnEngine(config, configuration.getUsername(), configuration.getPassword(), this);
        engine.start();
    }

    @Override
    public ParcelFileDescriptor openTun(InetAddress address, int prefixLength) throws IOException {
        Builder builder = new Builder();
        builder.setSession(currentServer.getHost());
        builder.addAddress(address, prefixLength);
        // all IPv4 traffic goes through the tunnel
        builder.addRoute(InetAddress.getByAddress(new byte[4]), 0);
        // establish returns null when this app has not been prepared as the VPN.
        return builder.establish();
    }

    @Override
    public void onStateChanged(String state, String message) {
        if ("CONNECTED".equals(state)) {
            // On CONNECTED, the server's connection time is stamped and saved before VpnStatus
            // hears of the state.
            currentServer.setConnectionTimestamp(new Date());
            ServerRepository.updateConnectionTime(((VpnApplication) getApplication()).getDatabase(), currentServer);
        } else if ("EXITING".equals(state)) {
            // EXITING means the engine has ended, so getManagement returns null from here on.
            engine = null;
        }
        VpnStatus.updateStateString(state, message, currentServer);
    }

    @Override
    public void onByteCount(long in, long out) {
        VpnStatus.updateByteCount(in, out);
    }

    @Override
    public void onLog(String line) {
        LogBuffer.getInstance().append(line);
    }

    @Override
    public void onRevoke() {
        // When the system revokes the VPN permission, the engine is stopped before the default
        // handling runs.
        if (engine != null) {
            engine.stopVpn();
        }
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        if (engine != null) {
            engine.stopVpn();
        }
        super.onDestroy();
    }

    /**
     * Returns null until the first connect and again after EXITING, so callers must check for
     * null.
     */
    public OpenVpnEngine getManagement() {
        return engine;
    }

    public OpenVpnEngine getConnection() {
        return engine;
    }

    public VpnServer getCurrentServer() {
        return currentServer;
    }
}
