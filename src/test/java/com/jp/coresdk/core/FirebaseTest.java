/*
 * Tests for the ad revenue upload rule read from the remote config key ad_impression_revenue. rule
 * puts a JSON rule into the remote config and has FBConfig reread it. uploadsAfter feeds one paid
 * impression through onAdShowPaidAc and returns how many ad_impression_revenue events the test has
 * logged so far, so each assertion checks a running total.
 */
package com.jp.coresdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jp.upsdkplugin.firebase.ACConfigHelperKt;
import com.jp.upsdkplugin.firebase.FBConfig;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class FirebaseTest extends SdkTestCase {
    @Before
    public void installedNow() {
        // Install time starts at now, inside any duration_min window.
        installedAgo(0);
    }

    private void installedAgo(long millis) {
        // Sets the firstInstallTime that UpSdkUtils.getInstallTime reads, the given millis before
        // now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - millis;
    }

    private void rule(String json) {
        FirebaseRemoteConfig.getInstance().getConsole().put("ad_impression_revenue", json);
        FBConfig.INSTANCE.initFBConfig();
    }

    private List<Bundle> uploads() {
        return FirebaseAnalytics.getInstance(app).getEvents().stream()
                .filter(e -> e.getFirst().equals("ad_impression_revenue")).map(e -> e.getSecond()).collect(Collectors.toList());
    }

    private int uploadsAfter(double price, String type, String network) {
        ACConfigHelperKt.onAdShowPaidAc(app, price, "USD", type, network);
        return uploads().size();
    }

    @Test
    public void defaultRuleHoldsRevenueUntilTheTotalPassesMiniValue() {
        startSdk();
        assertEquals(0, uploadsAfter(0.004, "Interstitial", "Admob"));
        assertEquals(1, uploadsAfter(0.007, "Interstitial", "Admob"));
        // Worked total: 0.004 is held, then 0.004 + 0.007 = 0.011 passes the default minimum and
        // one event carries the summed value; the tolerance covers floating point addition.
        assertEquals(0.011, uploads().get(0).getDouble("value"), 1e-9);
        // The total starts again after an upload, so a lone 0.004 is held once more.
        assertEquals(1, uploadsAfter(0.004, "Interstitial", "Admob"));
    }

    @Test
    public void ruleFiltersNetworkTypeInstallWindowBadConfigAndCount() {
        // Only impressions from the ad_network given here, of the type "INTER", within 60 minutes
        // of install pass; "INTER" is matched against TopOn's "Interstitial".
        rule("{\"duration_min\":60,\"mini_value\":0,\"ad_network\":\"Mintegral\",\"ad_type\":\"INTER\"}");
        assertEquals(0, uploadsAfter(0.01, "Interstitial", "Admob"));
        assertEquals(0, uploadsAfter(0.01, "RewardedVideo", "Mintegral"));
        assertEquals(1, uploadsAfter(0.01, "Interstitial", "Mintegral"));
        // Installed 61 minutes ago, outside the 60 minute window, so an impression that otherwise
        // matches is not uploaded.
        installedAgo(61 * 60 * 1000L);
        assertEquals(1, uploadsAfter(0.01, "Interstitial", "Mintegral"));
        installedNow();
        // Neither an unparsable rule nor one without duration_min leads to an upload; the total
        // stays at 1.
        rule("not json");
        assertEquals(1, uploadsAfter(0.01, "Interstitial", "Mintegral"));
        rule("{\"mini_value\":0}");
        assertEquals(1, uploadsAfter(0.01, "Interstitial", "Mintegral"));
        // With no network or type filter any impression in the window passes, but count 1 allows
        // one upload, so the second Banner impression adds nothing.
        rule("{\"duration_min\":60,\"mini_value\":0,\"count\":1}");
        assertEquals(2, uploadsAfter(0.01, "Banner", "Admob"));
        assertEquals(2, uploadsAfter(0.01, "Banner", "Admob"));
    }

    @Test
    public void remoteConfigChangeListenersAreCalledWhenAFetchChangesValues() {
        int[] calls = {0};
        // The listener is registered before startSdk so that the fetch during start reaches it.
        FBConfig.INSTANCE.registerRemoteConfigChangeListener(() -> calls[0]++);
        FirebaseRemoteConfig.getInstance().getConsole().put("ad_impression_revenue", "{\"duration_min\":1}");
        startSdk();
        assertEquals(1, calls[0]);
        assertEquals("{\"duration_min\":1}", FBConfig.INSTANCE.getStringFromFRC("ad_impression_revenue"));
        // Rereading an unchanged value does not call the listener again.
        FBConfig.INSTANCE.initFBConfig();
        assertEquals(1, calls[0]);
    }
}
