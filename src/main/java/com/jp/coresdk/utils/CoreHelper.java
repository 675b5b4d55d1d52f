/*
 * Logs a fetch_remote_config event for the given context through the firebase logEvent helper.
 */
package com.jp.coresdk.utils;

import android.content.Context;

import com.jp.upsdkplugin.firebase.FAnalyticsKt;

public class CoreHelper {
    /**
     * setting 请求成功后上报 firebase
     */
    public static void reportFetchRemoteConfig(Context context) {
        FAnalyticsKt.logEvent(context, "fetch_remote_config");
    }
}
