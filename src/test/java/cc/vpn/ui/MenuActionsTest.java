/*
 * Checks that menu items on MainActivity, SettingsActivity and HelpActivity start the expected
 * screens, and that the settings and help screens hide their own entry. assertOpens clicks an item
 * and reads the next started activity. preparedMenu fills a RoboMenu the way the framework does,
 * so the visibility set in onPrepareOptionsMenu can be read.
 */
package cc.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: help, settings and my account open from the menus; a screen hides its own entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {

    private static void assertOpens(Activity activity, int itemId, Class<?> screen) {
        // clickMenuItem gives true only if the item was handled. The next queued activity must
        // then be the given screen.
        assertTrue(shadowOf(activity).clickMenuItem(itemId));
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Menu preparedMenu(Activity activity) {
        // Create comes before prepare, as in the framework, because prepare changes items that
        // create added.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void menusOpenHelpSettingsAndMyAccount() throws Exception {
        // The Host is built only for its setup. It is not used afterwards.
        new Host();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = screen.get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the first start's wizard and permission request
        assertOpens(main, R.id.action_help, HelpActivity.class);
        assertOpens(main, R.id.action_settings, SettingsActivity.class);
        assertOpens(main, R.id.action_my_account, MyAccountActivity.class);
        // The main screen is torn down before the other screens are opened.
        screen.pause().stop().destroy();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen hides its own entry.
        assertFalse(preparedMenu(settings).findItem(R.id.action_settings).isVisible());
        assertOpens(settings, R.id.action_help, HelpActivity.class);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Menu menu = preparedMenu(help);
        assertFalse(menu.findItem(R.id.action_help).isVisible());
        // Hiding affects only the screen's own entry: my account stays visible on the help screen.
        assertTrue(menu.findItem(R.id.action_my_account).isVisible());
        assertOpens(help, R.id.action_settings, SettingsActivity.class);
    }
}
