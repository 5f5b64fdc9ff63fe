package cc.vpn.ui;

import android.content.Intent;
import android.widget.TextView;

import cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Opening the app as the launcher does shows the main screen: toolbar, status box, server list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherIntentShowsMainScreen() throws Exception {
        Host host = new Host();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        host.runUntil(() -> true);

        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        TextView status = (TextView) activity.findViewById(R.id.text_disconnected1);
        assertTrue(status.isShown());
        assertEquals(activity.getString(R.string.status_box_disconnected), status.getText().toString());
        assertTrue(activity.findViewById(R.id.server_list).isShown());
    }
}
