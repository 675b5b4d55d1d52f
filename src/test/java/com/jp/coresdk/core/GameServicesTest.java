/*
 * Tests of AdManager's game-facing calls outside ad units: the event log and reward page reports,
 * the group id and adjust data sent with setting requests, the JPID, and the calls passed to
 * OppoLoginAdpter. Each test starts the server only where a request is expected. Results are
 * checked through server.reports, server.settingQueries, the ATSDK custom map and SpUtils.
 */
package com.jp.coresdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.jp.commonsdk.base.utils.SpUtils;
import com.jp.oppoplugin.OppoLoginAdpter;

import org.junit.Test;

import java.nio.file.Files;

public class GameServicesTest extends SdkTestCase {
    @Test
    public void gameEventLogReachesTheReportServer() throws Exception {
        startServer();
        AdManager.joypacEventLog(activity, "level", "start", "3", "1");
        // The four arguments arrive as sort, type, position and extra.
        report("event_log", "sort", "level", "type", "start", "position", "3", "extra", "1");
    }

    @Test
    public void rewardUnitPageIsReportedOnceInitRanWithTheSdkReady() throws Exception {
        startServer();
        AdManager ads = new AdManager();
        // Made before the SDK is up, this call is dropped rather than queued, as the check at the
        // end shows.
        ads.triggerRewardUnitPage(activity, "reward_coin", "before");
        startSdk();
        ads.init(activity, "", "organic", "jp_init", null);
        ads.triggerRewardUnitPage(activity, "reward_coin", "open");
        report("reward_unit_page", "unit_id", "reward_coin", "state", "open");
        assertFalse(server.reports.stream().anyMatch(r -> r.contains("before")));
    }

    @Test
    public void gameGroupIdIsSentWithTheNextSettingRequest() throws Exception {
        startServer();
        // Given before startSdk, so the first setting request carries it.
        AdManager.ReceiveGameGroupId(activity, "group_7");
        startSdk();
        assertTrue(server.settingQueries.get(0), server.settingQueries.get(0).contains("c_group_id=group_7"));
    }

    @Test
    public void jpidIsTheSameEveryCall() {
        String jpid = AdManager.getJPID(activity);
        // The id has a fixed length of 36 characters and is the same on repeat calls.
        assertEquals(36, jpid.length());
        assertEquals(jpid, AdManager.getJPID(activity));
    }

    @Test
    public void adjustDataRequestsTheSettingOnceAndRefreshesTheSegment() throws Exception {
        startServer();
        startSdk();
        // The channel comes from the topon_segment of the served setting.
        assertEquals("server", ATSDK.getCustomMap().get("channel"));
        // The segment sits in the setting as an escaped JSON string, hence the escaped quotes;
        // rewriting the served file makes the next setting response carry "adjust".
        Files.write(settingFile, new String(Files.readAllBytes(settingFile), "UTF-8").replace("\\\"server\\\"", "\\\"adjust\\\"").getBytes("UTF-8"));
        AdManager.ReceiveAdJustData(activity, "{\"network\":\"organic\"}");
        waitFor("segment refresh", () -> "adjust".equals(ATSDK.getCustomMap().get("channel")));
        // The second query carries the adjust JSON URL-encoded, so {"network":"organic"} appears
        // as %7B%22network%22%3A%22organic%22%7D.
        assertTrue(server.settingQueries.get(1).contains("adjust=%7B%22network%22%3A%22organic%22%7D"));
        AdManager.ReceiveAdJustData(activity, "{\"network\":\"paid\"}");
        // The sleep and idle give a second request time to happen; the count stays at two, yet the
        // latest adjust JSON is still saved.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.settingQueries.size());
        assertEquals("{\"network\":\"paid\"}", SpUtils.getStringValueFromSP(app, "adjust_callback_json", ""));
    }

    @Test
    public void oppoGameCenterAndAntiAddictionReachThePlugin() {
        // calls is a static list, so it is emptied before counting.
        OppoLoginAdpter.calls.clear();
        AdManager.openOppoGameCenter(activity);
        AdManager.openOppoFCM();
        assertEquals(java.util.Arrays.asList("openOppoGameCenter", "openOppoFCM"), OppoLoginAdpter.calls);
    }
}
