/*
 * Robolectric tests of the VPN package's connection rules, run against state that lives in static
 * classes: VpnStatus with its listeners and connected server, UserRegistry, ServerRepository over
 * the app's database, and the default preferences. One StatusListener turns each reported state
 * into a single string of state, level, localized text and log message, so a whole sequence is
 * compared at once. The service test starts OpenVpnService with an INIT_VPN intent and then runs
 * the main looper so delayed work fires. The server test replaces the server table before each
 * selectBestServer call.
 */
package cc.vpn.vpn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.state.ServerRepository;
import app.state.UserRegistry;
import cc.vpn.VpnApplication;
import cc.vpn.content.LogBuffer;
import cc.vpn.domain.UserStatus;
import cc.vpn.domain.VpnServer;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the connection jobs rest on: the engine's states as levels and texts, the
 * configuration the service picks, the best server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    /**
     * String.format fills in the protocol, then the port; __HOST_NAME__ stays literal here. The
     * WAIT line host-1.example:1194 asserted in the service test requires it to be replaced by the
     * chosen server's host.
     */
    private static final String CONFIG = "client\ndev tun\nproto %s\nremote __HOST_NAME__ %s\nauth-user-pass\n";

    private Application app;
    /**
     * Every string the listener receives, in arrival order; tests clear it after registering, so
     * only the states they cause remain.
     */
    private final List<String> heard = new ArrayList<String>();
    private final StatusListener listener = new StatusListener() {
        @Override
        public void onStateChanged(String state, String logMessage, int localizedResId, ConnectionLevel level) {
            // An empty log message leaves a trailing space, which the expected strings keep.
            heard.add(state + " " + level + " " + app.getString(localizedResId) + " " + logMessage);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Unregistering here keeps states reported in a later test out of this instance's list.
        VpnStatus.removeStatusListener(listener);
    }

    @Test
    public void statesMapToLevelsAndTexts() {
        VpnServer server = server(1, 50, 20);
        VpnStatus.addStatusListener(listener);
        // a new listener hears the current state at once
        assertEquals(1, heard.size());
        heard.clear();
        for (String state : new String[] {"CONNECTING", "WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "CONNECTED", "AUTH_FAILED", "EXITING"}) {
            // Every state goes out with an empty message and the same server; the expected list
            // below gives the level and text each one maps to. EXITING must clear both the server
            // set at CONNECTED and the connection time.
            VpnStatus.updateStateString(state, "", server);
            if (state.equals("CONNECTED")) {
                assertSame(server, VpnStatus.getConnectedServer());
            }
        }
        assertEquals(Arrays.asList(
                "CONNECTING LEVEL_CONNECTING_NO_SERVER_REPLY_YET Connecting ",
                "WAIT LEVEL_CONNECTING_NO_SERVER_REPLY_YET Waiting for server reply ",
                "AUTH LEVEL_CONNECTING_SERVER_REPLIED Authenticating ",
                "GET_CONFIG LEVEL_CONNECTING_SERVER_REPLIED Getting client configuration ",
                "ASSIGN_IP LEVEL_CONNECTING_SERVER_REPLIED Assigning IP address ",
                "CONNECTED LEVEL_CONNECTED Connected ",
                "AUTH_FAILED LEVEL_AUTH_FAILED Authentication failed ",
                "EXITING LEVEL_NOTCONNECTED Disconnected "), heard);
        assertNull(VpnStatus.getConnectedServer());
        assertNull(VpnStatus.getConnectedSince());
    }

    @Test
    public void serviceConnectsWithTheChosenProtocolAndStops() throws Exception {
        UserRegistry.setUserStatus(status());
        // With this preference the service must use the ovpn_udp resource: the WAIT line below
        // carries port 1194 and [udp], which only the udp variant of CONFIG holds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vpn_protocol", "UDP").commit();
        OpenVpnService service = connect();
        // After three simulated seconds, the last state heard is CONNECTED, whose message begins
        // with SUCCESS followed by the address and remote.
        assertTrue(heard.get(heard.size() - 1).startsWith("CONNECTED LEVEL_CONNECTED Connected SUCCESS,"));
        assertTrue(heard.contains("WAIT LEVEL_CONNECTING_NO_SERVER_REPLY_YET Waiting for server reply host-1.example:1194 [udp]"));
        assertTrue(LogBuffer.getInstance().dump().contains("CONNECTED,SUCCESS,"));
        // the connection time is recorded: this is now the latest server
        assertEquals("uid-1", ServerRepository.getLatestConnected().getUid());

        // Stopping through the management object ends at LEVEL_NOTCONNECTED, and the service then
        // drops that object, so getManagement gives null.
        service.getManagement().stopVpn();
        assertEquals(ConnectionLevel.LEVEL_NOTCONNECTED, VpnStatus.getConnectionLevel());
        assertNull(service.getManagement());
    }

    @Test
    public void bestServerWeighsCapacityAgainstPing() {
        // thresholds of the account server: capacity at least 40, ping at most 50, 80 is roomy
        VpnServer slowRoomy = server(1, 95, 40);
        VpnServer fastRoomy = server(2, 85, 20);
        VpnServer fastFull = server(3, 30, 5);
        VpnServer far = server(4, 99, 200);
        VpnServer unmeasured = server(5, 100, 0);
        replaceServers(slowRoomy, fastRoomy, fastFull, far, unmeasured);
        // slowRoomy (95, ping 40) and fastRoomy (85, ping 20) both meet the thresholds and exceed
        // 80, so the lower ping wins. fastFull fails on capacity 30, far on ping 200, and
        // unmeasured has ping 0.
        assertSame(fastRoomy, ServerRepository.selectBestServer());
        replaceServers(fastRoomy, slowRoomy);
        // The same two in reverse order give the same pick, so table order does not decide it.
        assertSame(fastRoomy, ServerRepository.selectBestServer());
        // below the optimum a faster server does not replace one with more room
        VpnServer roomier = server(6, 70, 30);
        VpnServer faster = server(7, 45, 10);
        replaceServers(roomier, faster);
        // Capacities 70 and 45 both pass the thresholds, but neither reaches 80, so capacity 70
        // wins despite ping 30 against 10.
        assertSame(roomier, ServerRepository.selectBestServer());
        // none within the thresholds: any measured server, never an unmeasured one
        replaceServers(unmeasured, far);
        // far fails the ping limit with 200 but is measured, so it is taken over the unmeasured
        // one.
        assertSame(far, ServerRepository.selectBestServer());
        replaceServers(unmeasured);
        // A ping of 0 counts as unmeasured, so with nothing else left there is no best server.
        assertNull(ServerRepository.selectBestServer());
    }

    /** Starts the service as VpnActivity does and runs the engine's steps. */
    private OpenVpnService connect() {
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        VpnServer server = server(1, 50, 20);
        replaceServers(server);
        VpnStatus.addStatusListener(listener);
        heard.clear();
        service.onStartCommand(new Intent(app, OpenVpnService.class).setAction("cc.vpn.vpn.INIT_VPN")
                .putExtra("PARAM_VPN_SERVER", server), 0, 1);
        // idleFor advances the main looper's clock by 3 seconds and runs every task due by then,
        // so states posted with a delay are heard before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return service;
    }

    private void replaceServers(VpnServer... servers) {
        // The cast requires the test application to be a VpnApplication, whose database backs
        // ServerRepository.
        ServerRepository.replaceServers(((VpnApplication) app).getDatabase(), Arrays.asList(servers));
    }

    /**
     * Builds the element shape the account server sends for a server; ping is not part of it and
     * is set afterwards, where 0 means unmeasured.
     */
    private static VpnServer server(int id, int capacity, int ping) {
        Element e = new Element("vpn-server").setAttribute("server-id", String.valueOf(id))
                .setAttribute("uid", "uid-" + id).setAttribute("provider", "1")
                .setAttribute("capacity", String.valueOf(capacity));
        e.addContent(new Element("host").setText("host-" + id + ".example"));
        e.addContent(new Element("country").setAttribute("code", "NL").setText("Netherlands"));
        e.addContent(new Element("location").setAttribute("location-id", String.valueOf(id))
                .addContent(new Element("name").setText("Amsterdam")));
        VpnServer server = new VpnServer(e);
        server.setPing(ping);
        return server;
    }

    /**
     * A status with a VPN account, two config resources for provider 1 (TCP on 443, UDP on 1194)
     * and a term that has not yet ended.
     */
    private static UserStatus status() throws Exception {
        String xml = "<user-status>"
                + "<vpn-account><username>vpn-user</username><password>secret</password></vpn-account>"
                + "<vpn-resources>"
                + "<vpn-resource key='config' provider='1' file-name='config.ovpn' protocol='ovpn_tcp'>"
                + String.format(CONFIG, "tcp", "443") + "</vpn-resource>"
                + "<vpn-resource key='config' provider='1' file-name='config.ovpn' protocol='ovpn_udp'>"
                + String.format(CONFIG, "udp", "1194") + "</vpn-resource>"
                + "</vpn-resources><term><start>2020-01-01 00:00:00</start><end>2045-12-31 00:00:00</end></term>"
                + "</user-status>";
        return new UserStatus(new SAXBuilder().build(new StringReader(xml)).getRootElement());
    }
}
