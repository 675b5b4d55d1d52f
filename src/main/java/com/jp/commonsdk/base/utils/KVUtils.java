/*
 * Typed key-value store over a private SharedPreferences file. Doubles are stored as their raw
 * long bits, because SharedPreferences has no double type.
 */
package com.jp.commonsdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * 键值存储, 缺少的键读出 false / 0.0 / 0
 */
public class KVUtils {
    private static final KVUtils INSTANCE = new KVUtils();

    public static KVUtils get() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences("jp_sdk_kv", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public double getDouble(String key) {
        // Reverses put(double) by reading the long bits back, so a value such as 1.5 round-trips
        // exactly; a missing key decodes to 0.0.
        return Double.longBitsToDouble(sp().getLong(key, Double.doubleToLongBits(0.0)));
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public void put(String key, boolean value) {
        // apply writes asynchronously, so put returns before the value reaches disk.
        sp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, double value) {
        sp().edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
