/*
 * Launches MainActivity with the launcher's intent on a fresh Host. It checks that the toolbar,
 * the disconnected status text and the server list are shown, and that WizardActivity is among the
 * activities the screen started. The controller then takes the activity through pause, stop and
 * destroy.
 */
package cc.vpn.ui;

import android.content.Intent;
import android.widget.TextView;

import cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the app as the launcher does shows the main screen: toolbar, status box, server list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherIntentShowsMainScreen() throws Exception {
        Host host = new Host();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = screen.get();
        host.runUntil(() -> true);

        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        TextView status = (TextView) activity.findViewById(R.id.text_disconnected1);
        assertTrue(status.isShown());
        assertEquals(activity.getString(R.string.status_box_disconnected), status.getText().toString());
        assertTrue(activity.findViewById(R.id.server_list).isShown());
        // a first start without credentials offers the wizard
        boolean wizard = false;
        // The whole queue of started activities is drained, because other starts may come before
        // the wizard. Intents without a component are skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            wizard |= i.getComponent() != null && i.getComponent().getClassName().equals(WizardActivity.class.getName());
        assertTrue(wizard);
        // Ends the activity's lifecycle so it does not stay active after the test.
        screen.pause().stop().destroy();
    }
}
