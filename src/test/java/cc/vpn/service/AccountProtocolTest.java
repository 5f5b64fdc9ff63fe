/*
 * Exercises the account protocol through NetworkService and AccountService under Robolectric. It
 * covers request and response framing, the login, status and server-update flows observed as local
 * broadcasts, trial refusal, result codes when the connection drops, and how
 * PreparingNetworkService handles its queue. Each test gets a fresh Host, whose application the
 * flows run in. runServicesUntil registers a broadcast receiver and drives the host until an
 * expected action arrives. The account server's answers come from a handler kept in a system
 * property, which one test swaps out and then restores.
 */
package cc.vpn.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import app.state.PrefsStore;
import app.state.ServerRepository;
import app.state.UserRegistry;

import cc.vpn.VpnApplication;
import cc.vpn.content.Database;
import cc.vpn.content.ServerQuery;
import cc.vpn.domain.UserStatus;
import cc.vpn.domain.VpnServer;
import cc.vpn.network.NetworkStateReceiver;
import cc.vpn.network.Request;
import cc.vpn.network.RequestEnvelope;
import cc.vpn.network.impl.TrialRequest;
import cc.vpn.network.impl.VpnServersRequest;
import cc.vpn.ui.Host;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the account jobs rest on, through AccountService and NetworkService against the
 * account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProtocolTest {

    private Host host;
    private Application app;

    @Before
    public void setUp() {
        host = new Host();
        // host.app is the context that every store and service call below receives.
        app = host.app;
    }

    @Test
    public void framesAreReadAsWrittenCompressedOrNot() throws Exception {
        NetworkService service = Robolectric.setupService(NetworkService.class);

        // a request envelope is longer than 100 bytes, so it goes out compressed
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        service.writeRequest(out, new VpnServersRequest());
        // ISO-8859-1 maps each byte to one char, so the character offsets below equal byte offsets
        // in the frame.
        String frame = new String(out.toByteArray(), "ISO-8859-1");
        int headerEnd = frame.indexOf("\r\n");
        assertEquals('C', frame.charAt(0));
        // The header is a flag letter followed by the decimal length of everything after the CRLF.
        // For a header of C412, exactly 412 bytes must follow.
        assertEquals(Integer.parseInt(frame.substring(1, headerEnd)), frame.length() - headerEnd - 2);
        // Reading the request's own frame back yields the same request document, so writing and
        // reading share one format.
        Document request = service.readResponse(new ByteArrayInputStream(out.toByteArray()), null);
        assertEquals("request", request.getRootElement().getName());
        Element body = request.getRootElement().getChild("body");
        assertEquals("vpn-servers", body.getChildren().get(0).getName());

        String xml = "<response><body><x/></body></response>";
        // A frame with no flag letter, only the length, is read as uncompressed XML. The XML here
        // is ASCII, so its character count equals its byte count.
        byte[] plain = (xml.length() + "\r\n" + xml).getBytes("UTF-8");
        Document response = service.readResponse(new ByteArrayInputStream(plain), null);
        assertEquals("x", response.getRootElement().getChild("body").getChildren().get(0).getName());
    }

    @Test
    public void wrongPasswordBroadcastsAuthFailed() throws Exception {
        // These are credentials for the demo account with a wrong password.
        PrefsStore.saveCredentials(app, "demo", "wrong", false, true);

        AccountService.startStatusUpdate(app);
        List<String> actions = runServicesUntil("cc.vpn.action.AUTH_FAILED");

        // The failure must arrive with no status broadcast before it, and no user status may be
        // stored.
        assertFalse(actions.contains("cc.vpn.action.STATUS_UPDATE"));
        assertNull(UserRegistry.getUserStatus());
    }

    @Test
    public void statusWithoutSubscriptionHasNone() throws Exception {
        // free/free123 is an account with no subscription.
        PrefsStore.saveCredentials(app, "free", "free123", false, true);

        AccountService.startLogin(app);
        runServicesUntil("cc.vpn.action.SERVER_UPDATE");

        assertFalse(UserRegistry.getUserStatus().hasSubscription());
        // Logging in also loads the server's config, including its lost_password link.
        assertNotNull(UserRegistry.getConfig().getUrl("lost_password"));

        // a subscriber's status carries the VPN account
        UserRegistry.rememberCredentials(app, "demo", "demo123");
        runServicesUntil("cc.vpn.action.SERVER_UPDATE");
        assertTrue(UserRegistry.getUserStatus().hasSubscription());
        assertEquals("vpn-demo", UserRegistry.getUserStatus().buildConfiguration().getUsername());

        // a status with its account rows survives a Parcel, as in a request's extras
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(UserRegistry.getUserStatus(), 0);
        // The read position must be rewound to 0 before reading back what was just written.
        parcel.setDataPosition(0);
        UserStatus restored = parcel.readParcelable(UserStatus.class.getClassLoader());
        assertEquals("demo", restored.getLabeledValues().get(0).getValue());
        assertEquals("vpn-demo", restored.buildConfiguration().getUsername());
    }

    @Test
    public void connectionClosedWithoutAnAnswerIsReportedAsFailed() throws Exception {
        // The account server takes its request handler from this system property. The test saves
        // the current handler and restores it in the finally block, so later tests see the usual
        // answers.
        String handler = "cc.vpn.stub.server.AccountServer.handler";
        Object server = System.getProperties().get(handler);
        final List<Integer> codes = new ArrayList<Integer>();
        RequestEnvelope envelope = new RequestEnvelope();
        envelope.request = new VpnServersRequest();
        // A ResultReceiver with no Handler is called directly from send, so codes is already
        // filled when performRequest returns.
        envelope.receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        };
        // This handler answers with no bytes, so the connection ends before any response frame
        // arrives.
        System.getProperties().put(handler, (Function<byte[], byte[]>) request -> new byte[0]);
        try {
            Robolectric.setupService(NetworkService.class).performRequest(envelope);
        } finally {
            System.getProperties().put(handler, server);
        }
        // The receiver gets code 1 and then code 3, in that order, and nothing else.
        assertEquals(Arrays.asList(1, 3), codes);
    }

    @Test
    public void serverUpdateReplacesTheOldList() throws Exception {
        Database database = ((VpnApplication) app).getDatabase();
        // This stored server, id 999, is absent from the list the next update brings.
        Element old = new Element("vpn-server").setAttribute("server-id", "999").setAttribute("uid", "old");
        old.addContent(new Element("country").setAttribute("code", "XX").setText("Old"));
        old.addContent(new Element("location").setAttribute("location-id", "999"));
        ServerRepository.replaceServers(database, Collections.singletonList(new VpnServer(old)));
        assertEquals(1, ServerRepository.loadVisibleServers(database).size());

        AccountService.startServerUpdate(app);
        runServicesUntil("cc.vpn.action.SERVER_UPDATE");

        List visible = ServerRepository.loadVisibleServers(database);
        // After the update, exactly the five servers from the account server are visible, each
        // with a country name.
        assertEquals(5, visible.size());
        for (Object server : visible) {
            assertTrue(((VpnServer) server).getId() != 999);
            assertNotNull(((VpnServer) server).getCountry().getName());
        }
        // The replaced server is hidden but not deleted: it can still be found by its id.
        assertNotNull(ServerQuery.findServer(database, 999));
    }

    @Test
    public void secondTrialFromTheSameDeviceIsRefused() throws Exception {
        // System.nanoTime makes each address new on every run, so only the device can tie the two
        // trials together.
        TrialRequest first = new TrialRequest("first." + System.nanoTime() + "@mail.org", null);
        send(first);
        assertNotNull(first.getUsername());

        TrialRequest second = new TrialRequest("second." + System.nanoTime() + "@mail.org", null);
        send(second);
        // A refused trial is left with no username and carries the server's message.
        assertNull(second.getUsername());
        assertEquals("A trial was already given to this device.", second.getErrorMessage());
    }

    @Test
    public void connectivityBroadcastWithNoListenerIsTaken() {
        // The test passes as long as onReceive returns without throwing while no network listener
        // is registered.
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void secondRequestStillPreparingKeepsTheServiceRunning() throws Exception {
        TwoStageService service = Robolectric.setupService(TwoStageService.class);
        service.enqueue("first");
        service.enqueue("second");
        // The test waits until both items are processed. stoppedWhilePreparing records whether the
        // service had already stopped itself during the second item's prepare step.
        host.runUntil(() -> service.processed.size() == 2);
        assertFalse(service.stoppedWhilePreparing);
        assertEquals(Arrays.asList("first", "second"), service.processed);
        // onDestroy is called directly because the test built the service itself.
        service.onDestroy();
    }

    /** Processes its first item while the second is being prepared. */
    public static class TwoStageService extends PreparingNetworkService {
        /**
         * This list is filled on the service's worker thread and read on the test thread, so it
         * needs a thread-safe list.
         */
        final List<Object> processed = new CopyOnWriteArrayList<Object>();
        /**
         * It holds back processing of the first item until the second item's prepare step has
         * begun, which forces the two steps to overlap.
         */
        final CountDownLatch preparingSecond = new CountDownLatch(1);
        volatile boolean stoppedWhilePreparing;

        @Override
        protected void prepare(Object data) {
            if ("second".equals(data)) {
                preparingSecond.countDown();
                try {
                    // The sleep gives the service time to finish the first item, and to stop
                    // itself if it is going to, before the check below.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                stoppedWhilePreparing = shadowOf(this).isStoppedBySelf();
            }
        }

        @Override
        protected void process(Object data) {
            try {
                preparingSecond.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            processed.add(data);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /** NetworkService's work for one request. */
    private static void send(Request request) {
        // No receiver is set; the caller reads the outcome from the request object itself.
        RequestEnvelope envelope = new RequestEnvelope();
        envelope.request = request;
        Robolectric.setupService(NetworkService.class).performRequest(envelope);
    }

    /**
     * Runs the services the app starts until the action is broadcast; returns the actions
     * broadcast meanwhile.
     */
    private List<String> runServicesUntil(String action) throws Exception {
        final List<String> actions = new ArrayList<String>();
        // The filter accepts the awaited action plus the four account actions, so the returned
        // list also shows what was broadcast before it.
        IntentFilter filter = new IntentFilter(action);
        for (String a : new String[] {"cc.vpn.action.LOGIN", "cc.vpn.action.AUTH_FAILED",
                "cc.vpn.action.STATUS_UPDATE", "cc.vpn.action.SERVER_UPDATE"}) {
            filter.addAction(a);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        host.runUntil(() -> actions.contains(action));
        return actions;
    }
}
