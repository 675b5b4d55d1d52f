/*
 * Drives one game session through the SDK inside a single Robolectric test. Before the class runs,
 * a StubServer is opened on the port taken from setting_url in basic_config.properties and serves
 * stubs/setting.json; it is stopped once the class is done. Robolectric creates GameApplication
 * before game(), and its onCreate starts the SDK, so game() only waits for SettingController to
 * flag init. game() then wires one Printer per ad format into an AdManager, loads an interstitial
 * and a reward ad, and waits on the Printers' loaded flags. It shows both ads and waits for the
 * server's reports list to reach seven entries.
 */
package example;

import android.app.Activity;
import android.app.Application;

import com.jp.commonsdk.base.listener.MyRewardListener;
import com.jp.commonsdk.base.setting.SettingController;
import com.jp.coresdk.core.AdManager;
import com.jp.coresdk.core.MyApplicationManager;
import com.jp.coresdk.core.SdkTestCase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Properties;

import stubserver.StubServer;

/**
 * The game's part, run under Robolectric as the host: the stub setting and report server, an
 * Application that starts the SDK, then one AdManager with an Activity showing an interstitial and a
 * reward ad. Run: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostExample.GameApplication.class)
public class HostExample {
    private static StubServer server;

    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            MyApplicationManager.getInstance().onCreate(this);
        }
    }

    @BeforeClass
    public static void startStubServer() throws Exception {
        Properties config = new Properties();
        config.load(new FileReader("src/main/assets/basic_config.properties"));
        server = new StubServer(URI.create(config.getProperty("setting_url")).getPort(), Paths.get("stubs/setting.json"));
    }

    @AfterClass
    public static void stopStubServer() {
        server.stop();
    }

    private static void print(String line) {
        System.out.println("HostExample: " + line);
    }

    /** The game's listener: prints each callback. */
    private static class Printer implements MyRewardListener {
        private final String format;
        /**
         * Set from onAdLoaded and read by the wait conditions in game(); volatile so that read
         * sees a write made on another thread. Once true it never goes back to false.
         */
        private volatile boolean loaded;

        Printer(String format) {
            this.format = format;
        }

        public void onAdLoaded() {
            loaded = true;
            print(format + " loaded");
        }

        public void onAdLoadFailed(String msg) {
            print(format + " load failed " + msg);
        }

        public void onAdShow() {
            print(format + " shown");
        }

        public void onAdClick() {
            print(format + " clicked");
        }

        public void onAdClose() {
            print(format + " closed");
        }

        public void onReward() {
            print(format + " rewarded");
        }
    }

    @Test
    public void game() {
        SettingController setting = SettingController.getInstance();
        // Init was already started by GameApplication.onCreate; this only waits on
        // SettingController.mSDKHasInit rather than starting it again.
        SdkTestCase.waitFor("SDK init", () -> setting.mSDKHasInit);
        // setup() takes the Activity through create, start and resume, so the ad calls below get a
        // resumed Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        print("SDK initialised, server setting: " + setting.mIsUserServerID + ", TopOn app id: " + setting.getThridPartAppID(activity));

        AdManager adManager = new AdManager();
        adManager.init(activity, "", "organic", "jp_init", (appExtra, unitExtra) -> print("init callback appExtra:" + appExtra + " unitExtra:" + unitExtra));
        Printer interstitial = new Printer("interstitial");
        Printer reward = new Printer("reward");
        // The loaded flags checked below are set only through these Printers, so the Printers are
        // registered before any load starts.
        adManager.setInterstitialListener(activity, "inter_level", interstitial);
        adManager.setRewardListener(activity, "reward_coin", reward);
        adManager.initInterstitial(activity, "inter_level");
        adManager.loadInterstitial(activity, "inter_level");
        adManager.initReward(activity, "reward_coin");
        adManager.loadReward(activity, "reward_coin");
        // A failed load only prints through onAdLoadFailed and leaves loaded false, so in that
        // case this condition never holds.
        SdkTestCase.waitFor("ads loaded", () -> interstitial.loaded && reward.loaded);

        print("isReadyInterstitial: " + adManager.isReadyInterstitial(activity, "inter_level"));
        adManager.showInterstitial(activity, "inter_level");
        print("isReady (reward): " + adManager.isReady(activity, "reward_coin"));
        adManager.showReward(activity, "reward_coin", "level_end");
        // The check is >= so that reports arriving beyond seven don't stop the test from ending.
        SdkTestCase.waitFor("reports", () -> server.reports.size() >= 7);
    }
}
