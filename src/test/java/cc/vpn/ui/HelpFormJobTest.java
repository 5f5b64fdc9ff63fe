/*
 * Drives the support form on HelpActivity through four sends. The first is refused on the device,
 * the second is answered with the server's errors, the third fails before reaching the server, and
 * the fourth creates a ticket with the logs attached. send fills in the fields, taps send and
 * records the service intent that was started; when offline is set, it answers that intent itself.
 * It then waits for either the completion text or a new alert, and returns that text.
 */
package cc.vpn.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.content.LogBuffer;
import cc.vpn.network.impl.CreateTicketRequest;

import org.jdom2.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: a support ticket from the help screen's form tab to the account server stand-in. Missing
 * fields are refused before sending, the server's errors show one per line, a ticket that fails
 * on its way keeps the form, and a ticket with the logs ticked is sent with them and shows the
 * server's completion text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainThreadResultReceiver.class)
public class HelpFormJobTest {

    private final Host host = new Host();
    private HelpActivity activity;
    /**
     * This is the last service intent that send saw, kept for the payload check at the end.
     */
    private Intent sent;
    /**
     * When true, send reports the request as failed itself instead of leaving it to the network
     * service.
     */
    private boolean offline;

    private String send(String email, String subject, String message, boolean logs) throws Exception {
        // This is the alert showing before the tap, so a new alert can be told apart from an old
        // one.
        final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) activity.findViewById(R.id.text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.text_subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.text_message)).setText(message);
        ((CheckBox) activity.findViewById(R.id.check_attach)).setChecked(logs);
        activity.findViewById(R.id.button_send).performClick();
        // peekNextStartedService leaves the intent in the started-services queue.
        sent = shadowOf(host.app).peekNextStartedService();
        if (offline) {
            // the network service's report of a request that never reached the server
            shadowOf(host.app).getNextStartedService();
            Bundle result = new Bundle();
            result.putParcelable("cc.vpn.service.extra.EXTRA_REQUEST",
                    sent.getParcelableExtra("cc.vpn.service.extra.EXTRA_REQUEST"));
            ((ResultReceiver) sent.getParcelableExtra("cc.vpn.service.extra.EXTRA_RECEIVER")).send(3, result);
        }
        final View completed = activity.findViewById(R.id.text_completed);
        // The wait ends at whichever comes first: the completion text becoming visible or a
        // different alert appearing.
        host.runUntil(() -> completed.getVisibility() == View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != shown);
        if (completed.getVisibility() == View.VISIBLE) {
            return ((TextView) completed).getText().toString();
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert is dismissed so the next send starts with no alert open.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void ticketFromHelpForm() throws Exception {
        activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("form");

        // An empty subject is refused on the device with the missing-fields text. In the next
        // send, the whitespace-only fields pass that check and are refused by the server instead,
        // its messages joined by CRLF.
        assertEquals(activity.getString(R.string.help_alert_missing_fields), send("user@example.com", "", "Hello", false));
        assertEquals("The e-mail address nobody is not valid.\r\nThe subject is required.\r\nThe message is required.",
                send("nobody", " ", " ", false));
        offline = true;
        assertEquals(activity.getString(R.string.help_alert_failed), send("user@example.com", "No connection", "It stops.", false));
        // After the failure, the form keeps the message that was typed.
        assertEquals("It stops.", ((EditText) activity.findViewById(R.id.text_message)).getText().toString());
        offline = false;

        // A known line goes into LogBuffer so the attached log can be found in the payload below.
        LogBuffer.getInstance().append("tunnel log line");
        String done = send("user@example.com", "No connection", "It stops at connecting.", true);
        assertTrue(done, done.matches("Ticket \\d+ was created\\. The answer goes to user@example\\.com\\."));
        // A created ticket hides the form.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_form).getVisibility());

        CreateTicketRequest request = sent.getParcelableExtra("cc.vpn.service.extra.EXTRA_REQUEST");
        // buildPayload rebuilds the XML for the request that was sent, so the subject and log it
        // carried can be checked.
        Element ticket = request.buildPayload(activity, null).getRootElement().getChild("body").getChild("create-ticket");
        assertEquals("No connection", ticket.getChildText("subject"));
        assertTrue(ticket.getChildText("log").contains("tunnel log line"));
    }
}
