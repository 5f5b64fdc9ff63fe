/*
 * Drives the settings screen by tapping its list rows the way a user would. It checks the shown
 * version, that a protocol picked in the choice dialog is both stored and shown as the summary,
 * and that switching remember-me off and on again keeps the saved credentials. The tap helper
 * reads the settings field, so the field must be taken from the built activity before any tap.
 */
package cc.vpn.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import app.state.PrefsStore;
import cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the settings show the version, keep a change, and turning remember-me off and on
 * keeps the stored credentials.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private PreferenceFragment settings;

    /**
     * Finds the preference's row by identity among the list items and clicks it, then runs the
     * main looper so the click handlers and any dialog are done; with no matching row nothing is
     * clicked, yet the preference is still returned.
     */
    private Preference tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == preference)
                shadowOf(list).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    @Test
    public void settingsShowVersionAndKeepChanges() {
        Host host = new Host();
        // Credentials exist before the screen is built, so remember-me has a username to drop and
        // bring back.
        PrefsStore.saveCredentials(host.app, "demo", "demo123", false, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.root_container);
        assertEquals("1.0", settings.findPreference("app_version").getSummary());

        Preference protocol = tap("vpn_protocol");
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 is the choice then read back as UDP; the looper run lets it reach storage and
        // the summary.
        shadowOf(choices.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UDP", PrefsStore.getVpnProtocol(activity));
        assertEquals("UDP", protocol.getSummary());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The first tap removes the username from the default preferences; the second must restore
        // "demo" both there and through PrefsStore.
        tap("login_remember_me");
        assertNull(prefs.getString("login_username", null));
        tap("login_remember_me");
        assertEquals("demo", prefs.getString("login_username", null));
        assertEquals("demo", PrefsStore.getCredentials(activity).getUsername());
    }
}
