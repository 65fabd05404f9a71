/*
 * Before each test, builds a main activity, starts the SDK with it, and serves config files from
 * stubs/config over HTTP on a free local port. It then points the ARES_SERVER meta-data at that
 * port and creates a new AdManager. Tests move fake main-looper time with idle and wait in real
 * time with waitFor, since requests run on worker threads. After each test, the cached plugin is
 * destroyed and the server stopped.
 */
package com.zeus.sdk.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.stub.ConfigServer;
import com.zeus.sdk.ad.tool.AdInitHelper;
import com.zeus.sdk.ad.tool.PluginTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity main;
    private FrameLayout container;
    private HttpServer server;
    private Bundle meta;
    private AdManager manager;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(main);
        main.setContentView(container);
        AresAdSdk.getInstance().init(main);
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        server = ConfigServer.start(0, Path.of("stubs/config"));
        // The tests edit the app's meta-data through this Bundle while they run. PluginTools.meta
        // reads meta-data on every call, so an edit affects the next request.
        meta = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).applicationInfo.metaData;
        meta.putString("ARES_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        manager = new AdManager();
    }

    @After
    public void tearDown() {
        // Relies on ARES_AD_PLUGIN naming a class that can be loaded; otherwise getAdPlugin
        // returns null and this line throws.
        PluginTools.getAdPlugin().destroy();
        server.stop(0);
    }

    /**
     * Runs the delayed init by advancing 1500 ms of fake time, then waits up to about 5 s of real
     * time for the config.
     */
    private void start() throws InterruptedException {
        manager.init();
        idle(1500);
        assertTrue(waitFor(100, this::loaded));
    }

    /**
     * The tests take a value under the pref key ad_config as the sign that the config has loaded.
     */
    private boolean loaded() {
        return PluginTools.getFromPref("ad_config") != null;
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each round runs the main-thread tasks that are due and then checks done, so a callback
     * posted from a request thread is delivered before the check. It gives up after steps times 50
     * ms of real time: 100 steps is about 5 s, 10 about 0.5 s.
     */
    private static boolean waitFor(int steps, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * findViewsWithText matches text containing the words, ignoring case. For VIDEO it finds every
     * view whose text includes "VIDEO AD".
     */
    private List<View> ads(AdType type) {
        ArrayList<View> views = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(views, type + " AD", View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /**
     * The plugin must work right after init. The ready flag must be false at 1400 ms and true at
     * 1500 ms of looper time.
     */
    @Test
    public void initInitsThePluginAtOnceAndLoadsTheConfigAfterTheDelay() throws Exception {
        manager.init();
        assertTrue(PluginTools.getAdPlugin().hasVideo());
        idle(1400);
        assertFalse(manager.isAdStateReady());
        idle(100);
        assertTrue(manager.isAdStateReady());
        assertTrue(waitFor(100, this::loaded));
    }

    /**
     * The first init runs without an app key, so nothing loads. The second uses channel none, and
     * the test expects that request to fail. A retry is due 30 s later and fails as well.
     */
    @Test
    public void configLoadSkipsAnUnpackagedAppAndRetriesFailuresAfter30sThen60s() throws Exception {
        meta.remove("ARES_APP_KEY");
        manager.init();
        idle(1500);
        assertFalse(waitFor(10, this::loaded));
        meta.putString("ARES_APP_KEY", "demo_key");
        meta.putString("ARES_CHANNEL", "none");
        manager.init();
        idle(1500);
        // A condition that is never true, used only to spend about 1 s of real time so the request
        // finishes and its failure callback runs.
        waitFor(20, () -> false);
        idle(30_000);
        waitFor(20, () -> false);
        // With the channel fixed, 59 s is not enough for the next retry but 60 s is, so the second
        // wait must be 60 s.
        meta.putString("ARES_CHANNEL", "demo");
        idle(59_000);
        assertFalse(waitFor(10, this::loaded));
        idle(1000);
        assertTrue(waitFor(100, this::loaded));
    }

    @Test
    public void offlineRequestsFailAndNoConfigLoads() throws Exception {
        // With no active network, PluginTools.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        List<String> errors = new ArrayList<>();
        manager.init();
        idle(1500);
        assertFalse(waitFor(10, this::loaded));
        manager.showSplash(main, Activity.class, container, 3000, errors::add);
        manager.showNativeWithListener(main, container, "native", (code, msg) -> errors.add(code + msg));
        // Both listeners must have failed before their show calls return. The native failure's
        // text must start with code 2004.
        assertEquals(2, errors.size());
        assertTrue(errors.get(1).startsWith("2004"));
    }

    @Test
    public void gateUsesTheLoadedConfigElsePrefs() throws Exception {
        start();
        assertTrue(manager.canShow(AdType.BANNER, "home"));
        assertTrue(manager.isConfigured(AdType.VIDEO, "reward"));
        // An AdManager that has not run init must still allow the splash scene once a config has
        // been saved.
        assertTrue(new AdManager().canShow(AdType.SPLASH, "splash"));
    }

    @Test
    public void splashShowsInItsContainerAndOpensTheMainActivityWhenClosed() throws Exception {
        start();
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(splash);
        manager.showSplash(splash, Activity.class, box, 3000, msg -> fail(msg));
        // The splash view goes into the given container.
        assertEquals(1, box.getChildCount());
        manager.closeAd(AdType.SPLASH);
        // Closing the splash must start the activity class passed to showSplash and finish the
        // splash activity.
        assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void nativeShowsAtItsPlaceOrInAContainerAndReports() throws Exception {
        start();
        assertTrue(manager.hasNative("native"));
        manager.showNative(main, "native", false, 10, 20, 300, 200);
        // The y argument of showNative must become the ad view's top margin.
        assertEquals(20, ((FrameLayout.LayoutParams) ads(AdType.NATIVE).get(0).getLayoutParams()).topMargin);
        manager.hideNativeAd();
        // Hiding takes effect only once the tasks it posted have run.
        idle(0);
        assertEquals(0, ads(AdType.NATIVE).size());
        manager.showNativeWithListener(main, container, "native", (code, msg) -> fail(msg));
        assertEquals(1, container.getChildCount());
        manager.reportNativeClick(container.getChildAt(0));
        assertEquals(AdCallbackType.CLICK_AD, ChannelCallbackHelper.getInstance().getCurrentCallbackType(AdType.NATIVE));
        manager.reportNativeShow(container.getChildAt(0));
        assertEquals(AdCallbackType.SHOW_AD, ChannelCallbackHelper.getInstance().getCurrentCallbackType(AdType.NATIVE));
    }

    @Test
    public void videoShowsAndAPreloadFallsBackToAnAwardInterstitial() throws Exception {
        start();
        assertEquals(AdType.VIDEO, manager.getAwardAdType("reward"));
        manager.showVideo(main, "reward", false);
        assertEquals(1, ads(AdType.VIDEO).size());
        // After one video is shown, the award type for the scene becomes INTERSTITIAL. A preload
        // call then shows an interstitial instead of a video.
        assertEquals(AdType.INTERSTITIAL, manager.getAwardAdType("reward"));
        manager.showVideo(main, "reward", true);
        assertEquals(1, ads(AdType.INTERSTITIAL).size());
    }

    @Test
    public void interstitialIsRefusedWhileOneIsOnScreen() throws Exception {
        start();
        assertTrue(manager.hasInterstitial("level"));
        manager.showInterstitial(main, "level", false);
        // Runs the plugin's init again between two shows. The second interstitial must still be
        // refused while the first one is on screen.
        AdInitHelper.init();
        manager.showInterstitial(main, "level", true);
        assertEquals(1, ads(AdType.INTERSTITIAL).size());
        manager.closeAd(AdType.INTERSTITIAL);
        // Once the first interstitial is closed, a new one may show, leaving exactly one on screen
        // again.
        manager.showInterstitial(main, "level", true);
        assertEquals(1, ads(AdType.INTERSTITIAL).size());
    }

    @Test
    public void bannerShowsAtItsGravity() throws Exception {
        start();
        manager.showBanner(main, Gravity.BOTTOM, "home");
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ads(AdType.BANNER).get(0).getLayoutParams()).gravity);
    }

    @Test
    public void closeAdClosesItsTypeAndNoneClosesEvery() throws Exception {
        start();
        manager.showBanner(main, Gravity.TOP, "home");
        manager.showVideo(main, "reward", false);
        manager.closeAd(AdType.VIDEO);
        assertEquals(0, ads(AdType.VIDEO).size());
        assertEquals(1, ads(AdType.BANNER).size());
        manager.closeAd(AdType.NONE);
        assertEquals(0, ads(AdType.BANNER).size());
    }

    @Test
    public void destroyTurnsLaterRequestsIntoNoOps() throws Exception {
        start();
        manager.hideNativeAd();
        // After destroy, running the plugin's init again must not bring back banners or report a
        // video.
        manager.destroy();
        idle(0);
        AdInitHelper.init();
        manager.showBanner(main, Gravity.TOP, "home");
        assertEquals(0, ads(AdType.BANNER).size());
        assertFalse(manager.hasVideo("reward"));
    }
}
