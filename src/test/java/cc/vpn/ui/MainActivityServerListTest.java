package cc.vpn.ui;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 1, opening the app: the launcher starts MainActivity, which logs in anonymously at the
 * account server stand-in and fills the server list with the servers it serves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServerListTest {

    @Test
    public void launcherFillsServerListFromAccountServer() throws Exception {
        Host host = new Host();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView location = (TextView) adapter.getView(i, null, list).findViewById(R.id.text_location);
            shown.add(location.getText().toString());
        }
        Collections.sort(shown);
        assertEquals(Arrays.asList("Amsterdam, Netherlands", "Frankfurt, Germany", "London, United Kingdom",
                "New York, United States", "Tokyo, Japan"), shown);
    }
}
