/*
 * Before each test resetSdk clears the SDK singletons' flags, their queued listeners and the
 * recorded Firebase state, then builds a fresh activity. startServer serves an edited copy of
 * stubs/setting.json on the port the SDK's setting URL names, and startSdk runs the app start and
 * waits for the init. waitFor and report poll the main looper until a condition holds or a
 * matching report arrives. stopServer shuts down the server after each test that started one.
 */
package com.jp.coresdk.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jp.commonsdk.base.constans.BaseConstans;
import com.jp.commonsdk.base.listener.MyRewardListener;
import com.jp.commonsdk.base.setting.SettingController;
import com.jp.commonsdk.base.utils.JoypacPropertiesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the SDK as a game does, against the stub server of stubs/, with the SDK's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected Application app;
    protected Activity activity;
    protected StubServer server;
    protected Path settingFile;

    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the utilcode helpers the test application.
        Utils.init(app);
        // These singletons survive from test to test, so without this reset startSdk would return
        // before any new init.
        SettingController.getInstance().mSDKHasInit = false;
        SettingController.getInstance().mIsUserServerID = false;
        // The private listener list is cleared by reflection so calls queued in an earlier test
        // are not replayed in this one.
        Field listeners = MyApplicationManager.class.getDeclaredField("mSdkListenerDatas");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(MyApplicationManager.getInstance())).clear();
        // Both collections start empty, so counts in a test cover only that test.
        FirebaseAnalytics.getInstance(app).getEvents().clear();
        FirebaseRemoteConfig.getInstance().getConsole().clear();
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected static int port() {
        // The server listens where the SDK's setting URL points, so the SDK reaches it unchanged.
        return URI.create(JoypacPropertiesUtils.getInstance().getBasicConfigValue(BaseConstans.SETTING_URL)).getPort();
    }

    /** Serves stubs/setting.json with each of the edits (a JSON path "app.inReview" to a value) made. */
    protected StubServer startServer(Object... edits) throws Exception {
        JSONObject setting = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/setting.json")), "UTF-8"));
        // Edits are path and value pairs; an odd count ends in an index out of bounds.
        for (int i = 0; i < edits.length; i += 2) {
            // Example: "units.5.switch" goes to key units, then index 5 of that array, and puts
            // switch on the object found there.
            String[] path = ((String) edits[i]).split("\\.");
            Object node = setting;
            for (int j = 0; j < path.length - 1; j++) {
                // Inner steps pick a key on an object or a numeric index on an array; the last
                // step must land on an object.
                node = node instanceof JSONObject ? ((JSONObject) node).get(path[j]) : ((org.json.JSONArray) node).get(Integer.parseInt(path[j]));
            }
            ((JSONObject) node).put(path[path.length - 1], edits[i + 1]);
        }
        // A temp copy lets a test rewrite the served setting without touching stubs/setting.json.
        settingFile = Files.createTempFile("setting", ".json");
        Files.write(settingFile, setting.toString().getBytes("UTF-8"));
        server = new StubServer(port(), settingFile);
        return server;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds of wall clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round runs what is queued on the main looper, then sleeps so background threads
            // can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void startSdk() {
        MyApplicationManager.getInstance().onCreate(app);
        // onCreate may return before the setting request finishes, so this waits for mSDKHasInit.
        waitFor("SDK init", () -> SettingController.getInstance().mSDKHasInit);
    }

    /** The first report of the action that reached the stub server with the given fields. */
    protected JSONObject report(String action, String... fields) {
        // Holds the match so the lambda can hand it out.
        JSONObject[] found = new JSONObject[1];
        waitFor("report " + action, () -> {
            for (String body : server.reports) {
                try {
                    // Every received body is parsed; a body that is not JSON fails the test.
                    JSONObject json = new JSONObject(body);
                    boolean match = action.equals(json.getString("action"));
                    for (int i = 0; match && i < fields.length; i += 2) {
                        // Fields are name and value pairs compared as text with optString, so a
                        // missing field reads as empty and never matches a non-empty value.
                        match = fields[i + 1].equals(json.optString(fields[i]));
                    }
                    if (match) {
                        // The earliest received match is kept.
                        found[0] = json;
                        return true;
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return false;
        });
        return found[0];
    }

    /** Records each callback a game's listener gets. */
    protected static class Recorder implements MyRewardListener {
        /**
         * Copy-on-write so callbacks from other threads can append while the test reads.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onAdLoaded() {
            events.add("loaded");
        }

        public void onAdLoadFailed(String msg) {
            // The message follows "failed ", so tests can check the prefix.
            events.add("failed " + msg);
        }

        public void onAdShow() {
            events.add("show");
        }

        public void onAdClick() {
            events.add("click");
        }

        public void onAdClose() {
            events.add("close");
        }

        public void onReward() {
            events.add("reward");
        }
    }
}
