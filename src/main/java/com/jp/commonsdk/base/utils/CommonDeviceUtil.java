/*
 * Provides a random per-install JPID and the app version name. Initialization also gives the
 * utilcode Utils its application, which other helpers read through Utils.getApp.
 */
package com.jp.commonsdk.base.utils;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.util.UUID;

/**
 * 设备信息: JPID 首次生成后保存在 SharedPreferences
 */
public class CommonDeviceUtil {
    private static final String SP_JPID = "jp_device_jpid";

    public static void initCommonDeviceInfo(Application application) {
        Utils.init(application);
        getJPID(application);
    }

    /**
     * Synchronized so that two first calls cannot each generate and store a different ID.
     */
    public static synchronized String getJPID(Context context) {
        String jpid = SpUtils.getStringValueFromSP(context, SP_JPID, "");
        if (StringUtils.isEmpty(jpid)) {
            jpid = UUID.randomUUID().toString();
            SpUtils.setParam(context, SP_JPID, jpid);
        }
        return jpid;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            // An unknown package or any other lookup failure gives an empty version string.
            return "";
        }
    }
}
