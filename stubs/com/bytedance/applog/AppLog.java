// Stand-in for the AppLog (finder) SDK, which can't be had here: records and logs each event.
package com.bytedance.applog;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLog", "onEventV3 " + event + " " + params);
        events.add(event + " " + params);
    }
}
