/*
 * Makes one AppLog onEventV3 call per object in the given JSON array, looked up by reflection so
 * the library is optional. A bad array or a missing class is logged.
 */
package com.jp.commonsdk.base.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * finder(AppLog) 打点, 通过反射调用, 没有集成时不上报
 */
public class StatHelper {
    public static void finderGlobalOnEventV3(Context context, String event, String jsonArray) {
        try {
            Class<?> appLog = Class.forName("com.bytedance.applog.AppLog");
            JSONArray array = new JSONArray(jsonArray);
            // The loop stops at the first failing element, and events already sent stay sent.
            for (int i = 0; i < array.length(); i++) {
                appLog.getMethod("onEventV3", String.class, JSONObject.class).invoke(null, event, array.getJSONObject(i));
            }
        } catch (Throwable e) {
            LogUtils.e("StatHelper", "finderGlobalOnEventV3 fail:" + e);
        }
    }
}
