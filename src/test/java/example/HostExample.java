package example;

import android.app.Activity;
import android.app.Application;

import com.jp.commonsdk.base.listener.MyAdListener;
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

    @Test
    public void game() {
        SettingController setting = SettingController.getInstance();
        SdkTestCase.waitFor("SDK init", () -> setting.mSDKHasInit);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        print("SDK initialised, server setting: " + setting.mIsUserServerID + ", TopOn app id: " + setting.getThridPartAppID(activity));

        AdManager adManager = new AdManager();
        adManager.init(activity, "", "organic", "jp_init", (appExtra, unitExtra) -> print("init callback appExtra:" + appExtra + " unitExtra:" + unitExtra));
        boolean[] loaded = new boolean[2];
        adManager.setInterstitialListener(activity, "inter_level", new MyAdListener() {
            public void onAdLoaded() {
                loaded[0] = true;
                print("interstitial loaded");
            }

            public void onAdLoadFailed(String msg) {
                print("interstitial load failed " + msg);
            }

            public void onAdShow() {
                print("interstitial shown");
            }

            public void onAdClick() {
                print("interstitial clicked");
            }

            public void onAdClose() {
                print("interstitial closed");
            }
        });
        adManager.setRewardListener(activity, "reward_coin", new MyRewardListener() {
            public void onAdLoaded() {
                loaded[1] = true;
                print("reward loaded");
            }

            public void onAdLoadFailed(String msg) {
                print("reward load failed " + msg);
            }

            public void onAdShow() {
                print("reward shown");
            }

            public void onAdClick() {
                print("reward clicked");
            }

            public void onAdClose() {
                print("reward closed");
            }

            public void onReward() {
                print("rewarded");
            }
        });
        adManager.initInterstitial(activity, "inter_level");
        adManager.loadInterstitial(activity, "inter_level");
        adManager.initReward(activity, "reward_coin");
        adManager.loadReward(activity, "reward_coin");
        SdkTestCase.waitFor("ads loaded", () -> loaded[0] && loaded[1]);

        print("isReadyInterstitial: " + adManager.isReadyInterstitial(activity, "inter_level"));
        adManager.showInterstitial(activity, "inter_level");
        print("isReady (reward): " + adManager.isReady(activity, "reward_coin"));
        adManager.showReward(activity, "reward_coin", "level_end");
        SdkTestCase.waitFor("reports", () -> server.reports.size() >= 7);
    }
}
