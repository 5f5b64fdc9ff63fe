/*
 * Lets every activity's menu handler pass each selected item here first: the three shared entries
 * each open their own screen, and any other item comes back false so the caller can handle it
 * itself.
 */
package cc.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import cc.vpn.R;

/**
 * The menu entries every screen shares: help, settings and my account.
 */
public final class MenuActions {
    private MenuActions() {
    }

    /**
     * Opens the screen of a shared entry; returns false for any other item.
     */
    public static boolean onMenuItemSelected(Activity activity, MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.action_help:
                screen = HelpActivity.class;
                break;
            case R.id.action_settings:
                screen = SettingsActivity.class;
                break;
            case R.id.action_my_account:
                screen = MyAccountActivity.class;
                break;
            default:
                return false;
        }
        // A plain explicit intent is used, so the new screen opens over the calling activity,
        // which stays on the back stack.
        activity.startActivity(new Intent(activity, screen));
        return true;
    }
}
