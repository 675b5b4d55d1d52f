/*
 * Thin wrappers over android.util.Log at error and info level.
 */
package com.jp.commonsdk.base.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
