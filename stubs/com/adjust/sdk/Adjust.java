// Stand-in for the Adjust SDK, which can't be had here: records and logs each tracked event.
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    /**
     * Adjust's own class has no such list; its trackEvent passes the event on rather than keeping
     * it.
     */
    public static final List<String> trackedTokens = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken);
        trackedTokens.add(event.eventToken);
    }
}
