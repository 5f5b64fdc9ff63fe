// Stand-in for Adjust (install and event tracking, not served here): keeps whether the app is in
// the foreground and the events it tracked in memory and sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final List<String> trackedEvents = new ArrayList<String>();
    private static boolean resumed;

    private Adjust() {
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.eventToken);
    }
}
