/*
 * Launch harness under Robolectric. It opens MainActivity with a launcher intent, waits until the
 * activity's list has rows, and lets the main looper run for one more second. It then prints the
 * visible view tree as indented class names, with the text of any text views.
 */
package cc.vpn;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.ListView;

import cc.vpn.ui.Host;
import cc.vpn.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric plays the Android host, opens MainActivity with the
 * launcher intent against the account server stand-in and prints what the main screen shows.
 * Left out of the test run; `mvn -q test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The host keeps running until the list holds at least one row. The extra second of idle
        // time afterwards lets updates already posted to the main looper reach the views before
        // printing.
        host.runUntil(() -> list.getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is hidden or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Subclasses of TextView, such as buttons, also print their text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
