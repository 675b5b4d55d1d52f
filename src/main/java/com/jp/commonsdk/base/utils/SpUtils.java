/*
 * Reads and writes the jp_sdk_sp SharedPreferences file through the application context. The typed
 * setter is chosen from the value's runtime class.
 */
package com.jp.commonsdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取, 值按类型存储
 */
public class SpUtils {
    private static final String SP_NAME = "jp_sdk_sp";

    private static SharedPreferences getSp(Context context) {
        // Going through the application context means any Context can be passed in.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double, is stored through toString. A null value stores a
            // null string, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background, while later reads in this process see the value at once.
        editor.apply();
    }

    public static boolean getBooleanValueFromSP(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static String getStringValueFromSP(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }
}
