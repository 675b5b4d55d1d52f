/*
 * Tests of the start path through MyApplicationManager.onCreate: with the served setting, with no
 * server, with a server that never answers, and with a setting cached in SharedPreferences.
 * initCalls counts calls of the SDK init listener, so each case can show that the init happens
 * exactly once. The flags mSDKHasInit, mIsUserServerID and mUsePreSetting show which setting the
 * start used.
 */
package com.jp.coresdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.jp.commonsdk.base.setting.SettingController;
import com.jp.commonsdk.base.utils.SpUtils;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

public class SdkStartTest extends SdkTestCase {
    /**
     * An array so the listener lambda can increment it.
     */
    private final int[] initCalls = {0};

    private void countInits() {
        // Registered before onCreate, so the init's listener call is counted.
        MyApplicationManager.getInstance().setSDKInitListener(() -> initCalls[0]++);
    }

    private void cacheSetting(String json, long updateTime) {
        // The cached setting and its request time in epoch millis, stored as text.
        SpUtils.setParam(app, "setting_server_json", json);
        SpUtils.setParam(app, "setting_request_update_time", String.valueOf(updateTime));
    }

    @Test
    public void startInitsWithServerSetting() throws Exception {
        startServer();
        countInits();
        startSdk();
        assertEquals(1, initCalls[0]);
        assertTrue(SettingController.getInstance().mIsUserServerID);
        // The served app id, unlike the local default checked in the next test.
        assertEquals("a62f0c1d2e3f40", ATSDK.getAppId());
        assertEquals("Success", report("init_sdk").getString("result"));
    }

    @Test
    public void startWithoutServerInitsWithLocalDefaults() {
        countInits();
        startSdk();
        assertEquals(1, initCalls[0]);
        assertFalse(SettingController.getInstance().mIsUserServerID);
        assertEquals("a62f0c1d2e3f00", ATSDK.getAppId());
    }

    @Test
    public void serverThatDoesNotAnswerTimesOutAndInitsOnce() throws Exception {
        // A socket that listens on the setting URL's port but never accepts or replies keeps the
        // request open, so only the timeout can finish the start.
        try (ServerSocket silent = new ServerSocket(port(), 50, InetAddress.getByName("127.0.0.1"))) {
            countInits();
            MyApplicationManager.getInstance().onCreate(app);
            // Looper time drives the timeout: at 3999 ms nothing has initialised, and one more
            // millisecond triggers the init with local defaults.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
            assertFalse(SettingController.getInstance().mSDKHasInit);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(1, initCalls[0]);
            assertFalse(SettingController.getInstance().mIsUserServerID);
        }
        // the request fails once the socket is closed: the timeout has done the init
        Thread.sleep(300);
        // The wait and the idle let the failure reach the main looper; the init count must stay at
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, initCalls[0]);
    }

    @Test
    public void cachedSettingRulesForExpiryAndTimeoutUseCache() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/setting.json")), "UTF-8");
        // fresh cache: inits at once, no request
        cacheSetting(json, System.currentTimeMillis());
        // With a fresh cache, onCreate inits before returning, with no server running, and uses
        // the cached server ids.
        MyApplicationManager.getInstance().onCreate(app);
        assertTrue(SettingController.getInstance().mSDKHasInit);
        assertTrue(SettingController.getInstance().mIsUserServerID);

        // expired cache: requested again
        SettingController.getInstance().mSDKHasInit = false;
        // The flag is cleared above so that startSdk waits for a new init; a request time 3601
        // seconds back, just over an hour, counts as expired and one setting request is made.
        cacheSetting(json, System.currentTimeMillis() - 3601 * 1000L);
        startServer();
        startSdk();
        assertEquals(1, server.settingQueries.size());

        // fresh cache with timeout_use_cache "0": dropped and requested again
        SettingController.getInstance().mSDKHasInit = false;
        // The replace needs the exact spacing of stubs/setting.json; with timeout_use_cache set to
        // "0" even a fresh cache is dropped and the setting is requested again, making two
        // queries.
        cacheSetting(json.replace("\"timeout_use_cache\": \"1\"", "\"timeout_use_cache\": \"0\""), System.currentTimeMillis());
        startSdk();
        assertEquals(2, server.settingQueries.size());
    }

    @Test
    public void timeoutWithCachedSettingInitsWithTheCacheAfterItsRequestTime() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/setting.json")), "UTF-8");
        // A request time of 1, so the cache is long expired and a request is made.
        cacheSetting(json, 1);
        try (ServerSocket silent = new ServerSocket(port(), 50, InetAddress.getByName("127.0.0.1"))) {
            MyApplicationManager.getInstance().onCreate(app);
            // With a cache, the timeout inits from it within 3000 ms of looper time, with the
            // served app id rather than local defaults.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertTrue(SettingController.getInstance().mSDKHasInit);
            assertTrue(SettingController.getInstance().mUsePreSetting);
            assertEquals("a62f0c1d2e3f40", ATSDK.getAppId());
        }
    }
}
