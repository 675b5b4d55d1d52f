// Stand-in for the OPPO plugin, which can't be had here: records and logs each call.
package com.jp.oppoplugin;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OppoLoginAdpter {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void openOppoGameCenter() {
        Log.i("OppoLoginAdpter", "openOppoGameCenter");
        calls.add("openOppoGameCenter");
    }

    public static void openOppoFCM() {
        Log.i("OppoLoginAdpter", "openOppoFCM");
        calls.add("openOppoFCM");
    }
}
