/*
 * Keeps the app's ad setting. It fetches the setting from SETTING_URL on a background thread,
 * caches the raw JSON and the fetch time in SharedPreferences, and loads a fallback from assets.
 * Reads go through getSetting, which uses the cached server setting only while mIsUserServerID is
 * true and the cache parses, and otherwise uses the asset default, so the getters always get a
 * non-null entity. isExpire and getSettingMaxReqTime read the cached server setting directly,
 * whatever the flag says.
 */
package com.jp.commonsdk.base.setting;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jp.commonsdk.base.constans.BaseConstans;
import com.jp.commonsdk.base.setting.net.impl.SettingRequestListenerImpl;
import com.jp.commonsdk.base.utils.CommonDeviceUtil;
import com.jp.commonsdk.base.utils.HttpUtils;
import com.jp.commonsdk.base.utils.JoypacPropertiesUtils;
import com.jp.commonsdk.base.utils.LogUtils;
import com.jp.commonsdk.base.utils.SpUtils;
import com.jp.commonsdk.base.utils.StringUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * setting 的请求、缓存和读取. 使用服务端 ID 时读缓存的服务端 setting, 否则读 assets 中的默认 setting
 */
public class SettingController {
    private static final String TAG = "SettingController";
    private static final String SP_SERVER_SETTING = "setting_server_json";
    private static final String SP_UPDATE_TIME = "setting_request_update_time";
    private static final String DEFAULT_SETTING_FILE = "default_setting.json";
    private static final int REQUEST_TIMEOUT_MS = 10000;
    private static final SettingController INSTANCE = new SettingController();
    private final Gson mGson = new Gson();
    /**
     * Main-looper handler that delivers request results on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SettingEntity mDefaultSetting;
    public boolean mSDKHasInit = false;
    /**
     * When true, getSetting prefers the cached server setting; when false, the asset default is
     * always used.
     */
    public boolean mIsUserServerID = false;
    public boolean mUsePreSetting = false;

    public static SettingController getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Clearing the stored default makes getDefaultSetting read and parse the assets file again
        // now, instead of reusing an earlier result.
        mDefaultSetting = null;
        getDefaultSetting(application);
    }

    public SettingEntity getServerAppSetting(Context context) {
        // An empty cache, such as the one left by clearSettingCache, returns null, and unparsable
        // JSON also returns null instead of throwing.
        String json = SpUtils.getStringValueFromSP(context, SP_SERVER_SETTING, "");
        try {
            return StringUtils.isEmpty(json) ? null : mGson.fromJson(json, SettingEntity.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public SettingEntity.AppBean getAppBean(SettingEntity settingEntity) {
        return settingEntity == null ? null : settingEntity.app;
    }

    public boolean isExpire(Context context) {
        String updateTime = SpUtils.getStringValueFromSP(context, SP_UPDATE_TIME, "");
        SettingEntity.AppBean appBean = getAppBean(getServerAppSetting(context));
        if (StringUtils.isEmpty(updateTime) || appBean == null) {
            return true;
        }
        // The setting is expired when nothing was fetched or the cache has no app block, and
        // otherwise once its age reaches expireSeconds. For example, a fetch 3,600,000 ms ago with
        // expireSeconds 3600 counts as expired.
        return System.currentTimeMillis() - Long.parseLong(updateTime) >= appBean.expireSeconds * 1000;
    }

    public void clearSettingCache(Context context) {
        SpUtils.setParam(context, SP_SERVER_SETTING, "");
        SpUtils.setParam(context, SP_UPDATE_TIME, "");
    }

    public long getSettingMaxReqTime(Context context) {
        SettingEntity.AppBean appBean = getAppBean(getServerAppSetting(context));
        return appBean == null ? 0 : appBean.maxReqTime;
    }

    /**
     * 子线程请求 setting, 成功后缓存并记录更新时间, 在主线程回调
     */
    public void requestSetting(Context context, final SettingRequestListenerImpl listener) {
        final Context appContext = context.getApplicationContext();
        // Starts from SETTING_URL and appends the package, version, JPID and the stored user type,
        // group id and adjust callback JSON as query parameters. Stored values that are missing
        // are sent as empty strings.
        final String url = Uri.parse(JoypacPropertiesUtils.getInstance().getBasicConfigValue(BaseConstans.SETTING_URL)).buildUpon()
                .appendQueryParameter("package", appContext.getPackageName())
                .appendQueryParameter("version", CommonDeviceUtil.getVersionName(appContext))
                .appendQueryParameter("jpid", CommonDeviceUtil.getJPID(appContext))
                .appendQueryParameter("user_type", SpUtils.getStringValueFromSP(appContext, "setting_request_user_type", ""))
                .appendQueryParameter("c_group_id", SpUtils.getStringValueFromSP(appContext, "setting_request_c_group_id", ""))
                .appendQueryParameter("adjust", SpUtils.getStringValueFromSP(appContext, "adjust_callback_json", ""))
                .build().toString();
        LogUtils.e(TAG, "requestSetting url:" + url);
        new Thread(() -> {
            try {
                String json = HttpUtils.request(url, null, REQUEST_TIMEOUT_MS);
                // The response is parsed before it is cached, so a body that Gson rejects goes to
                // onFaile and leaves the previous cache untouched.
                final SettingEntity settingEntity = mGson.fromJson(json, SettingEntity.class);
                SpUtils.setParam(appContext, SP_SERVER_SETTING, json);
                // The update time is written only after a successful fetch, and isExpire measures
                // age from this value.
                SpUtils.setParam(appContext, SP_UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
                mMainHandler.post(() -> listener.onSuccess(200, settingEntity));
            } catch (final Throwable e) {
                LogUtils.e(TAG, "requestSetting fail:" + e);
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null to the listener.
                mMainHandler.post(() -> listener.onFaile(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    private SettingEntity getDefaultSetting(Context context) {
        if (mDefaultSetting == null) {
            // The file is parsed once and kept. The \A delimiter makes the Scanner return the
            // whole file as a single token.
            try (InputStream in = context.getAssets().open(DEFAULT_SETTING_FILE)) {
                mDefaultSetting = mGson.fromJson(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next(), SettingEntity.class);
            } catch (Throwable e) {
                e.printStackTrace();
                // A missing, empty or unparsable file gives an empty entity, so the getters see
                // null fields instead of an exception.
                mDefaultSetting = new SettingEntity();
            }
        }
        return mDefaultSetting;
    }

    /**
     * 当前使用的 setting
     */
    private SettingEntity getSetting(Context context) {
        SettingEntity setting = mIsUserServerID ? getServerAppSetting(context) : null;
        // Falls back to the asset default when the flag is off or when the cache is empty or
        // unreadable.
        return setting != null ? setting : getDefaultSetting(context);
    }

    private SettingEntity.AppBean getSettingApp(Context context) {
        SettingEntity.AppBean appBean = getSetting(context).app;
        // A fresh AppBean stands in when the chosen setting has no app block, so the app getters
        // return null instead of throwing.
        return appBean != null ? appBean : new SettingEntity.AppBean();
    }

    public String getThridPartAppID(Context context) {
        return getSettingApp(context).thridPartAppID;
    }

    public String getThridPartAppKey(Context context) {
        return getSettingApp(context).thridPartAppKey;
    }

    public String getThridPartPlatFormName(Context context) {
        return getSettingApp(context).thridPartPlatFormName;
    }

    public String getAppExtra(Context context) {
        return getSettingApp(context).appExtra;
    }

    public boolean isInReview(Context context) {
        // Only the exact string "1" counts; null or any other value gives false.
        return "1".equals(getSettingApp(context).inReview);
    }

    /**
     * 按类型和名称查找广告位, 没有时返回 null; type 为 null 时只按名称查找
     */
    public SettingEntity.UnitBean getUnit(Context context, String type, String unitName) {
        SettingEntity setting = getSetting(context);
        if (setting.units != null) {
            for (SettingEntity.UnitBean unit : setting.units) {
                // The first unit that matches both name and type wins. Units with a null name
                // never match, and a null unitName matches nothing.
                if ((type == null || type.equals(unit.type)) && unit.name != null && unit.name.equals(unitName)) {
                    return unit;
                }
            }
        }
        return null;
    }

    public String getUnitExtra(Context context, String unitName) {
        // The type is null here, so the first unit with that name is used, whatever its type.
        SettingEntity.UnitBean unit = getUnit(context, null, unitName);
        return unit == null ? null : unit.extra;
    }

    /**
     * 没有该广告位时返回 ""
     */
    public String getThridPartUnitID(Context context, String type, String unitName) {
        SettingEntity.UnitBean unit = getUnit(context, type, unitName);
        return unit == null || unit.thridPartUnitID == null ? "" : unit.thridPartUnitID;
    }

    public String getSettingValueByKey(Context context, String key, String defaultValue) {
        SettingEntity setting = getSetting(context);
        String value = setting.values == null ? null : setting.values.get(key);
        // A missing key and an empty value both give defaultValue; for example, values {"a":""}
        // with default "x" returns "x".
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }
}
