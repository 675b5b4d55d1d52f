/*
 * Listener passed to SettingController.requestSetting. There onSuccess always receives code 200,
 * and onFaile receives the exception message.
 */
package com.jp.commonsdk.base.setting.net.impl;

import com.jp.commonsdk.base.setting.SettingEntity;

/**
 * setting 请求回调的默认空实现, 在主线程回调
 */
public class SettingRequestListenerImpl {
    public void onSuccess(int code, SettingEntity settingEntity) {
    }

    public void onFaile(String msg) {
    }
}
