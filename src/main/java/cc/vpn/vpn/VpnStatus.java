/*
 * Keeps the process-wide connection state in static fields, guarded by the VpnStatus class lock,
 * and passes each change to status and byte-count listeners. updateStateString maps an engine
 * state string to a ConnectionLevel and a string resource, stores them, and tracks which server is
 * connected and since when. updateByteCount turns cumulative totals into per-call differences.
 * Both copy the listener list inside the lock and call the listeners outside it, so a listener can
 * add or remove listeners, or take its time, without holding the lock.
 */
package cc.vpn.vpn;

import cc.vpn.R;
import cc.vpn.domain.VpnServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The connection's state as the screens see it: the level, the connected server and since when.
 * A new status listener hears the current state at once.
 */
public class VpnStatus {

    private static final List<StatusListener> statusListeners = new ArrayList<StatusListener>();
    private static final List<ByteCountListener> byteCountListeners = new ArrayList<ByteCountListener>();
    /**
     * These starting values match what getLevel and getLocalizedState give for this state, so a
     * listener added before any update hears a consistent not-connected state.
     */
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResId = R.string.state_noprocess;
    private static ConnectionLevel level = ConnectionLevel.LEVEL_NOTCONNECTED;
    private static VpnServer connectedServer;
    private static Date connectedSince;
    /**
     * These hold the cumulative totals from the last updateByteCount call. They are reset to zero
     * on each new connection, so the first difference after connecting equals the whole total
     * reported.
     */
    private static long lastBytesIn;
    private static long lastBytesOut;

    /**
     * Any state not listed here, null and EXITING included, falls through to not connected. For
     * example, WAIT counts as connecting with no server reply yet, while GET_CONFIG counts as
     * connecting after the server has replied.
     */
    static ConnectionLevel getLevel(String state) {
        if ("CONNECTING".equals(state) || "WAIT".equals(state) || "RECONNECTING".equals(state)) {
            return ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET;
        } else if ("AUTH".equals(state) || "GET_CONFIG".equals(state) || "ASSIGN_IP".equals(state)) {
            return ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED;
        } else if ("CONNECTED".equals(state)) {
            return ConnectionLevel.LEVEL_CONNECTED;
        } else if ("AUTH_FAILED".equals(state)) {
            return ConnectionLevel.LEVEL_AUTH_FAILED;
        }
        return ConnectionLevel.LEVEL_NOTCONNECTED;
    }

    /**
     * RECONNECTING shares the connecting text. Any unknown state, null included, gets the
     * no-process text.
     */
    static int getLocalizedState(String state) {
        if ("CONNECTING".equals(state) || "RECONNECTING".equals(state)) {
            return R.string.state_connecting;
        } else if ("WAIT".equals(state)) {
            return R.string.state_wait;
        } else if ("AUTH".equals(state)) {
            return R.string.state_auth;
        } else if ("GET_CONFIG".equals(state)) {
            return R.string.state_get_config;
        } else if ("ASSIGN_IP".equals(state)) {
            return R.string.state_assign_ip;
        } else if ("CONNECTED".equals(state)) {
            return R.string.state_connected;
        } else if ("AUTH_FAILED".equals(state)) {
            return R.string.state_auth_failed;
        } else if ("EXITING".equals(state)) {
            return R.string.state_exiting;
        }
        return R.string.state_noprocess;
    }

    /**
     * Records the engine's state for the server the service works on; the server counts as
     * connected from the CONNECTED state until the connection drops.
     */
    public static void updateStateString(String state, String message, VpnServer server) {
        List<StatusListener> listeners;
        ConnectionLevel newLevel = getLevel(state);
        int resId = getLocalizedState(state);
        synchronized (VpnStatus.class) {
            // Only the first CONNECTED after some other level records the server and the time. A
            // repeated CONNECTED keeps the original server and start time, and any other level
            // clears both.
            if (newLevel == ConnectionLevel.LEVEL_CONNECTED && level != ConnectionLevel.LEVEL_CONNECTED) {
                connectedServer = server;
                connectedSince = new Date();
                lastBytesIn = 0;
                lastBytesOut = 0;
            } else if (newLevel != ConnectionLevel.LEVEL_CONNECTED) {
                connectedServer = null;
                connectedSince = null;
            }
            lastState = state;
            lastMessage = message;
            lastResId = resId;
            level = newLevel;
            // The snapshot is taken under the lock, so listeners are called without holding it; a
            // listener removed after this point still gets this one call.
            listeners = new ArrayList<StatusListener>(statusListeners);
        }
        for (StatusListener listener : listeners) {
            listener.onStateChanged(state, message, resId, newLevel);
        }
    }

    public static void updateByteCount(long in, long out) {
        List<ByteCountListener> listeners;
        long diffIn;
        long diffOut;
        synchronized (VpnStatus.class) {
            // The differences assume cumulative counters: with a last total of 1000 and a new
            // total of 1500, diffIn is 500.
            diffIn = in - lastBytesIn;
            diffOut = out - lastBytesOut;
            lastBytesIn = in;
            lastBytesOut = out;
            listeners = new ArrayList<ByteCountListener>(byteCountListeners);
        }
        for (ByteCountListener listener : listeners) {
            listener.updateTraffic(in, out, diffIn, diffOut);
        }
    }

    public static void addStatusListener(StatusListener listener) {
        String state;
        String message;
        int resId;
        ConnectionLevel currentLevel;
        synchronized (VpnStatus.class) {
            // A listener that is already registered is neither added twice nor sent the current
            // state again.
            if (statusListeners.contains(listener)) {
                return;
            }
            statusListeners.add(listener);
            state = lastState;
            message = lastMessage;
            resId = lastResId;
            currentLevel = level;
        }
        // The state captured at registration is replayed outside the lock, on the caller's thread.
        listener.onStateChanged(state, message, resId, currentLevel);
    }

    public static synchronized void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public static synchronized void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener);
        }
    }

    public static synchronized void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    /**
     * This is null whenever the level is anything other than connected.
     */
    public static synchronized VpnServer getConnectedServer() {
        return connectedServer;
    }

    public static synchronized Date getConnectedSince() {
        return connectedSince;
    }

    public static synchronized ConnectionLevel getConnectionLevel() {
        return level;
    }
}
