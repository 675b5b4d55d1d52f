/*
 * Robolectric tests that drive AdManager the way a game does, against the setting served by
 * StubServer. startGame serves the setting with optional edits, waits for the SDK init and then
 * runs the game init. Each test then registers the shared Recorder as the unit's listener, loads
 * the unit and waits for its "loaded" callback. It then checks readiness, what the listener heard,
 * the views placed in the activity's content, and the reports and Firebase events the calls
 * produced.
 */
package com.jp.coresdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

public class AdsTest extends SdkTestCase {
    /**
     * One Recorder per test instance serves every listener in a test, so its event list holds all
     * the callbacks of that test in order.
     */
    private final Recorder recorder = new Recorder();
    private AdManager ads;

    /**
     * Order matters: the server must answer before startSdk, which blocks until the setting is
     * applied, and only then does the game init run. settingEdits are path and value pairs passed
     * on to startServer.
     */
    private void startGame(Object... settingEdits) throws Exception {
        startServer(settingEdits);
        startSdk();
        ads = new AdManager();
        ads.init(activity, "", "organic", "jp_init", null);
    }

    private void waitForEvent(String event) {
        // Polls for up to ten seconds, idling the main looper between checks, and fails the test
        // if the event never arrives.
        waitFor(event, () -> recorder.events.contains(event));
    }

    private List<String> firebaseEvents() {
        // Only the names of the logged events, in logging order; parameters are dropped.
        return FirebaseAnalytics.getInstance(app).getEvents().stream().map(e -> e.getFirst()).toList();
    }

    /**
     * Looks only at direct children of the content frame and returns the first of the type, or
     * null, which tests use to check that a view was removed.
     */
    private <T extends View> T contentChild(Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void gameInitCallsBackWithTheSettingExtras() throws Exception {
        startGame();
        String[] extras = new String[2];
        // A second init after the SDK is up must call back at once, since the assertion below runs
        // without waiting.
        ads.init(activity, "", "organic", "jp_init", (appExtra, unitExtra) -> {
            extras[0] = appExtra;
            extras[1] = unitExtra;
        });
        // Both extras are values from the served setting.
        assertEquals(Arrays.asList("server_app_extra", "server_unit_extra"), Arrays.asList(extras));
    }

    @Test
    public void interstitialLoadsReportsReadyShowsAndIsReported() throws Exception {
        startGame();
        ads.setInterstitialListener(activity, "inter_level", recorder);
        ads.initInterstitial(activity, "inter_level");
        ads.loadInterstitial(activity, "inter_level");
        // Loading completes off the calling path, so the test waits for the callback instead of
        // checking readiness at once.
        waitForEvent("loaded");
        assertTrue(ads.isReadyInterstitial(activity, "inter_level"));
        ads.showInterstitial(activity, "inter_level");
        // Show and close are asserted straight after showInterstitial, so here the whole show runs
        // before that call returns.
        assertEquals(Arrays.asList("loaded", "show", "close"), recorder.events);
        assertTrue(firebaseEvents().contains("ad_show_paid"));
        // report blocks until the server has received a report whose fields equal these strings
        // exactly.
        report("load", "type", "intertitial", "unit_name", "inter_level");
        report("is_ready", "unit_name", "inter_level", "ready", "true");
        // The unit_id is the one the served setting gives for inter_level.
        report("show", "unit_name", "inter_level", "unit_id", "b62f0c1d2e3f42");
    }

    @Test
    public void rewardLoadsReportsReadyAndRewards() throws Exception {
        startGame();
        ads.setRewardListener(activity, "reward_coin", recorder);
        ads.initReward(activity, "reward_coin");
        ads.loadReward(activity, "reward_coin");
        waitForEvent("loaded");
        assertTrue(ads.isReady(activity, "reward_coin"));
        ads.showReward(activity, "reward_coin", "level_end");
        assertEquals(Arrays.asList("loaded", "show", "reward", "close"), recorder.events);
        // Showing uses up the loaded ad, so the unit is not ready again until another load.
        assertFalse(ads.isReady(activity, "reward_coin"));
    }

    @Test
    public void nativeBannerShowsAtTopIsClickedAlignedHiddenAndDestroyed() throws Exception {
        startGame();
        ads.setBannerListener(activity, "banner_main", recorder);
        ads.initBanner(activity, "banner_main", 1);
        ads.loadBanner(activity, 0, "banner_main", "0");
        waitForEvent("loaded");
        assertTrue(ads.isReadyBanner(activity, "banner_main"));
        ads.showBanner(activity, "banner_main");
        // The banner is added straight to the content frame and starts at the top.
        ATBannerView banner = contentChild(ATBannerView.class);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The show callback comes after the view is attached, so the test waits for it rather than
        // asserting at once.
        waitForEvent("show");
        banner.performClick();
        waitForEvent("click");
        assertTrue(firebaseEvents().contains("ad_click_copy"));
        // The alignment change moves the same view, so the earlier reference sees the new gravity.
        ads.setBannerAlign(activity, AdManager.BANNER_BOTTOM_34);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        ads.hideBanner(activity);
        // Hiding keeps the view in the content frame; only destroyBanner removes it.
        assertEquals(View.GONE, banner.getVisibility());
        ads.destroyBanner(activity);
        assertNull(contentChild(ATBannerView.class));
    }

    @Test
    public void composedBannerLoadsAndShows() throws Exception {
        // Switches the served banner_type. No initBanner call is made here, yet load and show
        // still place an ATBannerView.
        startGame("values.banner_type", "native_banner");
        ads.setBannerListener(activity, "banner_main", recorder);
        ads.loadBanner(activity, 0, "banner_main", "0");
        waitForEvent("loaded");
        assertTrue(ads.isReadyBanner(activity, "banner_main"));
        ads.showBanner(activity, "banner_main");
        assertEquals(View.VISIBLE, contentChild(ATBannerView.class).getVisibility());
    }

    @Test
    public void nativeLoadsAndShowsAtTheScreenRatios() throws Exception {
        startGame();
        ads.setNativeListener(activity, "native_home", recorder);
        ads.initNative(activity, "native_home");
        ads.loadNative(activity, "native_home");
        waitForEvent("loaded");
        assertTrue(ads.isReadyNative(activity, "native_home"));
        // Position and size are fractions of the screen, truncated to pixels: on a 1000 by 2000 px
        // screen this gives leftMargin 100, topMargin 400, width 500 and height 500.
        ads.showNative(activity, "native_home", 0.1f, 0.2f, 0.5f, 0.25f);
        ATNativeAdView view = contentChild(ATNativeAdView.class);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(Arrays.asList((int) (0.1f * width), (int) (0.2f * height), (int) (0.5f * width), (int) (0.25f * height)),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals(Arrays.asList("loaded", "show"), recorder.events);
        ads.hideNative(activity);
        // Unlike hideBanner, hideNative takes the view out of the content frame.
        assertNull(contentChild(ATNativeAdView.class));
    }

    @Test
    public void exitAdShowsADialogThatClosesOnCancelAndExitsOnOk() throws Exception {
        startGame();
        ads.showExitAd(activity);
        // The dialog appears asynchronously, so the test polls for it.
        waitFor("exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal posted to the main looper before checking; cancel closes the dialog
        // and leaves the activity running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ads.showExitAd(activity);
        // The latest dialog stays the dismissed one until a new dialog is shown, so the wait is
        // for a different instance.
        waitFor("second exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAdExitsAtOnceBeforeTheSdkInitOrWhenRefused() throws Exception {
        // Without any SDK init the exit ad finishes the activity at once, with no dialog.
        new AdManager().showExitAd(activity);
        assertTrue(activity.isFinishing());
        // A fresh activity is needed because the previous one is already finishing.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the switch of entry 5 in units turned off, the exit ad is expected to finish at
        // once as well.
        startGame("units.5.switch", "0");
        ads.showExitAd(activity);
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void strategyRefusesSwitchedOffRecentlyShownAndInReviewUnits() throws Exception {
        // One served setting covers three refusals: units entry 4 switched off, app.inReview set
        // to "1", and the interval between shows.
        startGame("units.4.switch", "0", "app.inReview", "1");
        // switch off
        assertFalse(ads.isReadyNative(activity, "native_home"));
        // Here ready is reported as "0", while a ready unit reports "true"; report compares the
        // text exactly.
        report("is_ready", "unit_name", "native_home", "ready", "0");
        // blocked in review
        ads.loadReward(activity, "reward_coin");
        // A single idle is used instead of waitFor, since the expectation is that nothing becomes
        // ready.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isReady(activity, "reward_coin"));
        // frequency control: 30 s between shows
        ads.loadInterstitial(activity, "inter_level");
        waitFor("interstitial ready", () -> ads.isReadyInterstitial(activity, "inter_level"));
        ads.showInterstitial(activity, "inter_level");
        // A reload right after a show falls inside the interval, so the unit does not become
        // ready.
        ads.loadInterstitial(activity, "inter_level");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isReadyInterstitial(activity, "inter_level"));
    }

    @Test
    public void unknownUnitFailsToTheListener() throws Exception {
        startGame();
        // The unit name is absent from the served setting.
        ads.setInterstitialListener(activity, "no_such_unit", recorder);
        ads.loadInterstitial(activity, "no_such_unit");
        waitFor("load failure", () -> !recorder.events.isEmpty());
        // Recorder prefixes failures with "failed", so the first event carries the failure
        // message.
        assertTrue(recorder.events.get(0), recorder.events.get(0).startsWith("failed"));
        assertFalse(ads.isReadyInterstitial(activity, "no_such_unit"));
    }

    @Test
    public void callsBeforeTheSdkInitAreReplayedAfterIt() throws Exception {
        // No server and no startSdk: every call below is made before the SDK init.
        ads = new AdManager();
        String[] extras = new String[1];
        ads.init(activity, "", "organic", "jp_init", (appExtra, unitExtra) -> extras[0] = appExtra);
        ads.setRewardListener(activity, "reward_coin", recorder);
        ads.initReward(activity, "reward_coin");
        ads.loadReward(activity, "reward_coin");
        // Nothing runs before the init: there is no ready ad and no init callback.
        assertFalse(ads.isReady(activity, "reward_coin"));
        assertNull(extras[0]);
        startServer();
        startSdk();
        // startSdk returns once the SDK is up. By then the game init has called back with the
        // served extras, and the load follows.
        assertEquals("server_app_extra", extras[0]);
        waitForEvent("loaded");
        assertTrue(ads.isReady(activity, "reward_coin"));
    }
}
