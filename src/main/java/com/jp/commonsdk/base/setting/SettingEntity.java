/*
 * Gson model of the setting JSON: an app block, a list of ad units and a free-form string map.
 * SettingController selects and queries instances, and ShowADController reads each unit's switch,
 * interval and block flag.
 */
package com.jp.commonsdk.base.setting;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * setting 配置: 应用、广告位和键值
 */
public class SettingEntity {
    public AppBean app;
    public List<UnitBean> units;
    public Map<String, String> values;

    public static class AppBean {
        public String appID;
        public String sdkPlatform;
        /**
         * The field keeps its snake-case name so that Gson maps the matching JSON key directly.
         */
        public String timeout_use_cache;
        public String thridPartAppID;
        public String thridPartAppKey;
        public String thridPartPlatFormName;
        public String appExtra;
        // setting 有效时长(秒)
        public long expireSeconds;
        // 请求 setting 的超时(毫秒)
        public long maxReqTime;
        // 是否在审核中 "1" 是
        public String inReview;

        public String getAppID() {
            return appID;
        }

        public String getSdkPlatform() {
            return sdkPlatform;
        }

        public String getTimeout_use_cache() {
            return timeout_use_cache;
        }
    }

    public static class UnitBean {
        public String type;
        public String name;
        public String thridPartUnitID;
        public String extra;
        // 广告位开关 "1" 打开
        @SerializedName("switch")
        public String unitSwitch;
        // 两次展示间隔的最少秒数
        public long showInterval;
        // 审核中是否屏蔽 "1" 屏蔽
        public String reviewBlock;
    }
}
