/*
 * Starts the ad SDK from the setting values. onMyCreate initialises ATSDK with the setting's
 * third-party app ID and key, then FBConfig, then hands the topon_segment JSON to ATSDK as its
 * custom map.
 */
package com.jp.upsdkplugin

import android.app.Application
import com.anythink.core.api.ATSDK
import com.jp.commonsdk.base.setting.SettingController
import com.jp.upsdkplugin.firebase.FBConfig
import org.json.JSONObject

/**
 * 用 setting 的 appID 和 appKey 初始化 TopOn
 */
class UpSDKAdApplication {
    fun onMyCreate(application: Application) {
        val setting = SettingController.getInstance()
        ATSDK.init(application, setting.getThridPartAppID(application), setting.getThridPartAppKey(application))
        FBConfig.initFBConfig()
        initToponSegment(application)
    }

    /**
     * setting 中的 topon_segment (json) 设置为 TopOn 的 custom map
     */
    fun initToponSegment(application: Application) {
        // A missing key falls back to "{}", which gives an empty custom map.
        val segment = JSONObject(SettingController.getInstance().getSettingValueByKey(application, "topon_segment", "{}"))
        ATSDK.initCustomMap(segment.keys().asSequence().associateWith { segment.get(it) })
    }
}
