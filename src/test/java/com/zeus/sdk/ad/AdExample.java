/*
 * Sets up the SDK the way an app does and runs each ad kind once on Robolectric activities. It
 * prints the last recorded callback and the text on screen after each step. The main looper is
 * paused, so queued main-thread work runs only when the test advances it. The config is fetched on
 * a worker thread, so the test also waits in real time for it.
 */
package com.zeus.sdk.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.manager.AdManager;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The library as an app uses it, against the stand-ins. Start the config server first (README),
 * then: mvn -B -ntp test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    @Test
    public void showAndCloseEachAd() throws InterruptedException {
        // Sends Robolectric's log output to stdout, so SDK and plugin logs appear among the
        // EXAMPLE lines.
        ShadowLog.stream = System.out;
        // Two activities: this one hosts the splash ad, and the main one is handed to the SDK.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(main);
        main.setContentView(container);
        // Must come before AdManager is used, because PluginTools takes its context from this
        // activity.
        AresAdSdk.getInstance().init(main);
        AdManager adManager = new AdManager();
        adManager.init();
        // Runs the main-thread tasks due within 1500 ms of fake time. AdManagerTest expects the
        // delayed init to have run by then and not at 1400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // Polls up to 100 times 50 ms, about 5 s of real time, running the callbacks posted back
        // from the request thread. If the config never arrives, the loop ends and the run goes on
        // regardless.
        for (int i = 0; i < 100 && !adManager.isConfigured(AdType.VIDEO, "reward"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        FrameLayout splashContainer = new FrameLayout(splash);
        splash.setContentView(splashContainer);
        adManager.showSplash(splash, Activity.class, splashContainer, 3000, msg -> print("splash failed: " + msg));
        report(AdType.SPLASH, splashContainer);
        adManager.closeAd(AdType.SPLASH);
        // getNextStartedActivity hands back and removes the next intent the splash activity
        // started, or null if none was started.
        print("after the splash: started " + shadowOf(splash).getNextStartedActivity() + ", finishing=" + splash.isFinishing());

        adManager.showBanner(main, Gravity.BOTTOM, "home");
        report(AdType.BANNER, content(main));
        adManager.showNativeWithListener(main, container, "native", (code, msg) -> print("native error " + code + ": " + msg));
        report(AdType.NATIVE, content(main));
        adManager.showInterstitial(main, "level", false);
        report(AdType.INTERSTITIAL, content(main));
        adManager.showVideo(main, "reward", false);
        report(AdType.VIDEO, content(main));
        // AdManagerTest expects NONE to close every ad type.
        adManager.closeAd(AdType.NONE);
        for (AdType type : AdType.values()) {
            print(type + ": " + ChannelCallbackHelper.getInstance().getCurrentCallbackType(type));
        }
        print("on screen after closeAd(NONE): " + views(content(main)));
    }

    /**
     * The content frame holds the view given to setContentView and anything else added to that
     * frame.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static void report(AdType type, ViewGroup screen) {
        print(type + ": " + ChannelCallbackHelper.getInstance().getCurrentCallbackType(type) + ", on screen " + views(screen));
    }

    /**
     * Collects, depth first, the text of every TextView below view, each in brackets; views that
     * are neither text views nor groups add nothing. For example, a FrameLayout holding a TextView
     * reading X and an empty ImageView gives "[X]".
     */
    private static String views(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static void print(String line) {
        System.out.println("EXAMPLE " + line);
    }
}
