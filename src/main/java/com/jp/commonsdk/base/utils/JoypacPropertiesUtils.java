/*
 * Loads basic_config.properties from assets on first use and serves its keys. A missing or
 * unreadable file leaves an empty table, so every lookup then returns an empty string.
 */
package com.jp.commonsdk.base.utils;

import com.blankj.utilcode.util.Utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets 中的基础配置, 缺少的键返回 ""
 */
public class JoypacPropertiesUtils {
    private static final String BASIC_CONFIG_FILE = "basic_config.properties";
    private static final JoypacPropertiesUtils INSTANCE = new JoypacPropertiesUtils();
    private Properties mProperties;

    public static JoypacPropertiesUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that the one-time load runs only once, even when the first calls arrive
     * concurrently.
     */
    public synchronized String getBasicConfigValue(String key) {
        if (mProperties == null) {
            Properties properties = new Properties();
            try (InputStream in = Utils.getApp().getAssets().open(BASIC_CONFIG_FILE)) {
                properties.load(in);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mProperties = properties;
        }
        return mProperties.getProperty(key, "");
    }
}
