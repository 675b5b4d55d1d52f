/*
 * Keys looked up in the basic config properties through JoypacPropertiesUtils. SETTING_URL feeds
 * the setting request and REPORT_URL feeds the action report.
 */
package com.jp.commonsdk.base.constans;

/**
 * 基础配置(assets/basic_config.properties)的键
 */
public class BaseConstans {
    public static final String TIME_OUT_USE_CACHE = "timeout_use_cache";
    public static final String BASE_GAME_MAIN_ACTIVITY_CLASS_NAME = "game_main_activity";
    public static final String UNIT_EXIT_SETTING_NAME = "unit_exit_name";
    public static final String SETTING_URL = "setting_url";
    public static final String REPORT_URL = "report_url";
}
