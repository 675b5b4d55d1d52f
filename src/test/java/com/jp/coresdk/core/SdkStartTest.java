package com.jp.coresdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATSDK;
import com.jp.commonsdk.base.setting.SettingController;

import org.junit.Test;

public class SdkStartTest extends SdkTestCase {
    @Test
    public void startInitsWithServerSetting() throws Exception {
        startServer();
        int[] calls = {0};
        MyApplicationManager.getInstance().setSDKInitListener(() -> calls[0]++);
        startSdk();
        assertEquals(1, calls[0]);
        assertTrue(SettingController.getInstance().mIsUserServerID);
        assertEquals("a62f0c1d2e3f40", ATSDK.getAppId());
        assertEquals("Success", report("init_sdk").getString("result"));
    }
}
