/*
 * Stand-in for the OpenVPN engine (the native client can't run here). It takes the configuration
 * text and the VPN account, reports the states an OpenVPN client reports (CONNECTING, WAIT, AUTH,
 * GET_CONFIG, ASSIGN_IP, CONNECTED), asks its host to open the tunnel when the address is
 * assigned, reports the tunnel's byte counts every 2 seconds while connected, and stops on
 * request (EXITING). Without a configuration naming a remote, or without an account, it
 * refuses: AUTH_FAILED, then EXITING. It runs its steps on the looper of the thread that made it.
 */
package cc.vpn.stub.engine;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetAddress;

public class OpenVpnEngine {

    /** What the engine needs from the one that runs it. */
    public interface Host {
        /** Opens the tunnel device with the assigned address; may give null. */
        ParcelFileDescriptor openTun(InetAddress address, int prefixLength) throws IOException;

        void onStateChanged(String state, String message);

        void onByteCount(long in, long out);

        void onLog(String line);
    }

    private static final String[] STEPS = {"CONNECTING", "WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "CONNECTED"};
    private static final long STEP_DELAY = 300;
    private static final long BYTE_COUNT_INTERVAL = 2000;
    /** The server's address pool, as an OpenVPN server pushes it by default. */
    private static final String ADDRESS_POOL = "10.8.0.";
    private static final int PREFIX_LENGTH = 24;

    private final String config;
    private final String username;
    private final String password;
    private final Host host;
    private final Handler handler = new Handler();
    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };
    private final Runnable byteCountRunnable = new Runnable() {
        @Override
        public void run() {
            host.onByteCount(tunnel.getBytesIn(), tunnel.getBytesOut());
            handler.postDelayed(this, BYTE_COUNT_INTERVAL);
        }
    };
    private int step = -1;
    private boolean running;
    private String remote;
    private String proto = "udp";
    private String address;
    private Tunnel tunnel;

    public OpenVpnEngine(String config, String username, String password, Host host) {
        this.config = config;
        this.username = username;
        this.password = password;
        this.host = host;
    }

    public void start() {
        host.onLog("OpenVPN engine stand-in starting");
        running = true;
        parseConfig();
        step();
    }

    /**
     * Only remote and proto are read; every other directive is ignored.
     */
    private void parseConfig() {
        if (config == null) {
            return;
        }
        for (String line : config.split("\r?\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1) {
                remote = words[1] + (words.length > 2 ? ":" + words[2] : "");
                if (words.length > 3) {
                    proto = words[3];
                }
            } else if (words[0].equals("proto") && words.length > 1) {
                proto = words[1];
            }
        }
    }

    private void step() {
        if (!running) {
            return;
        }
        step++;
        String state = STEPS[step];
        String message = "";
        if (state.equals("WAIT")) {
            message = remote + " [" + proto + "]";
        } else if (state.equals("AUTH")) {
            // Only the presence of a remote and a non-empty account is checked; no server checks
            // the password, so any non-empty one passes.
            if (remote == null || username == null || username.isEmpty() || password == null || password.isEmpty()) {
                report(state, message);
                refuse();
                return;
            }
        } else if (state.equals("ASSIGN_IP")) {
            address = ADDRESS_POOL + (2 + (username.hashCode() & 0x7F));
            try {
                tunnel = new Tunnel(host.openTun(InetAddress.getByName(address), PREFIX_LENGTH), address);
            } catch (IOException e) {
                report(state, e.toString());
                finish("tun-open-failed");
                return;
            }
            message = address;
        } else if (state.equals("CONNECTED")) {
            message = "SUCCESS," + address + "," + remote;
        }
        report(state, message);
        if (step < STEPS.length - 1) {
            handler.postDelayed(stepRunnable, STEP_DELAY);
        } else {
            handler.postDelayed(byteCountRunnable, BYTE_COUNT_INTERVAL);
        }
    }

    private void refuse() {
        report("AUTH_FAILED", remote == null ? "no remote in configuration" : "no VPN account");
        finish("auth-failure");
    }

    private void report(String state, String message) {
        host.onLog(state + "," + message);
        host.onStateChanged(state, message);
    }

    private void finish(String reason) {
        running = false;
        handler.removeCallbacks(stepRunnable);
        handler.removeCallbacks(byteCountRunnable);
        if (tunnel != null) {
            tunnel.close();
        }
        report("EXITING", reason);
    }

    /** Stops the engine and closes the tunnel. */
    public void stopVpn() {
        if (running) {
            finish("exit requested");
        }
    }

    /** Stops the engine and closes the tunnel. */
    public void disconnect() {
        stopVpn();
    }

    public boolean isRunning() {
        return running;
    }

    /** The tunnel, once the address is assigned. */
    public Tunnel getTunnel() {
        return tunnel;
    }
}
