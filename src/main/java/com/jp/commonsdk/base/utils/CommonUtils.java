/*
 * Holds exitApp, which UpSDKADAdapter's exit ad calls when the user confirms or when the ad fails
 * to load.
 */
package com.jp.commonsdk.base.utils;

import android.app.Activity;
import android.os.Process;

public class CommonUtils {
    /**
     * 退出游戏: 结束界面并结束进程
     */
    public static void exitApp(Activity activity) {
        LogUtils.e("CommonUtils", "exitApp");
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
