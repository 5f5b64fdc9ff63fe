// Stand-in for Adjust's AdjustEvent (install and event tracking, not served here): an event
// named by its token.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
