/*
 * Decides on each launch of the main screen whether to open the setup wizard, using the wizard
 * status kept in the default shared preferences and whether credentials are stored.
 */
package cc.vpn;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.state.PrefsStore;
import cc.vpn.ui.WizardActivity;

/**
 * Runs once the main screen is created: until the wizard has been completed (status 2, saved by
 * WizardCompletedFragment) a user without credentials is taken to the wizard.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static void onLaunch(Activity activity) {
        final int wizardStatus = PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("global_wizard_status", 0);
        // A missing status key reads as 0, so on a fresh install only stored credentials keep the
        // wizard closed.
        if (wizardStatus != 2 && !PrefsStore.hasCredentials(activity))
            activity.startActivity(new Intent(activity, WizardActivity.class));
    }
}
