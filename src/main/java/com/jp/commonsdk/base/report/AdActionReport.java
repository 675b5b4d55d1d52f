/*
 * Builds one JSON event per ad or SDK action and posts it to REPORT_URL on a shared background
 * thread. Each public method names an action and passes alternating key/value strings to report,
 * which adds the JPID, package name and timestamp. triggerShowAPI also stores the show time that
 * getLastShowTime reads back for ShowADController's frequency check.
 */
package com.jp.commonsdk.base.report;

import android.content.Context;

import com.jp.commonsdk.base.constans.BaseConstans;
import com.jp.commonsdk.base.utils.CommonDeviceUtil;
import com.jp.commonsdk.base.utils.HttpUtils;
import com.jp.commonsdk.base.utils.JoypacPropertiesUtils;
import com.jp.commonsdk.base.utils.LogUtils;
import com.jp.commonsdk.base.utils.SpUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告行为上报: 每次上报在子线程把一条 json POST 到基础配置的上报地址
 */
public class AdActionReport {
    private static final String TAG = "AdActionReport";
    /**
     * A single static single-thread executor is shared by all instances, so reports are sent one
     * at a time in the order they were queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context mContext;

    public AdActionReport(Context context) {
        // The application context is kept here, and queued reports read it later.
        mContext = context.getApplicationContext();
    }

    /**
     * 广告位上一次展示的时间, 没有展示过为 0
     */
    public static long getLastShowTime(Context context, String type, String unitName) {
        // Parses the stored millisecond string. The "0" default marks a unit that has never been
        // shown, so any showInterval passes for it.
        return Long.parseLong(SpUtils.getStringValueFromSP(context, showTimeKey(type, unitName), "0"));
    }

    private static String showTimeKey(String type, String unitName) {
        return "show_time_" + type + "_" + unitName;
    }

    public void initSDK(String result, String msg) {
        report("init_sdk", "result", result, "msg", msg);
    }

    public void triggerLoadAPI(String type, String unitName) {
        report("load", "type", type, "unit_name", unitName);
    }

    public void triggerShowAPI(String type, String unitId, String unitName, String eventPosition) {
        // The show time is saved before the report is queued, under a key built from type and unit
        // name, such as show_time_interstitial_home.
        SpUtils.setParam(mContext, showTimeKey(type, unitName), String.valueOf(System.currentTimeMillis()));
        report("show", "type", type, "unit_id", unitId, "unit_name", unitName, "event_position", eventPosition);
    }

    public void isReadyAds(String type, String unitName, String ready) {
        report("is_ready", "type", type, "unit_name", unitName, "ready", ready);
    }

    public void joypacEventLog(String sort, String type, String position, String extra) {
        report("event_log", "sort", sort, "type", type, "position", position, "extra", extra);
    }

    public void triggerRewardUnitPage(String unitId, String state) {
        report("reward_unit_page", "unit_id", unitId, "state", state);
    }

    private void report(String action, String... fields) {
        try {
            final JSONObject json = new JSONObject();
            json.put("action", action);
            // Fields are read as key/value pairs, and an odd trailing key is dropped; for example,
            // 5 fields give 2 pairs.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
            json.put("jpid", CommonDeviceUtil.getJPID(mContext));
            json.put("package", mContext.getPackageName());
            json.put("time", System.currentTimeMillis());
            // The URL and the JSON are fixed on the calling thread. Only the POST runs on the
            // executor, with a 10 second timeout, and a failure there is only logged.
            final String url = JoypacPropertiesUtils.getInstance().getBasicConfigValue(BaseConstans.REPORT_URL);
            EXECUTOR.execute(() -> {
                try {
                    HttpUtils.request(url, json.toString(), 10000);
                } catch (Throwable e) {
                    LogUtils.e(TAG, "report fail:" + action + " " + e);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
