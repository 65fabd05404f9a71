/*
 * Saves a config under the pref key ad_config before building an AdConfigChecker over a new
 * AdStateHolder. The tests then check the ratio gate and that only splash passes before reset.
 */
package com.zeus.sdk.ad.manager.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.tool.PluginTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigCheckerTest {
    private final AdStateHolder state = new AdStateHolder();
    private AdConfigChecker checker;

    @Before
    public void setUp() {
        AresAdSdk.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        // stream carries the native scene "n". Video lists scene "v" twice, with ratio 0 and then
        // 100, so a video that never shows means the first entry decides.
        PluginTools.saveToPref("ad_config", "{\"data\":{"
                + "\"splash\":[{\"sence\":\"splash\",\"ratio\":100}],"
                + "\"stream\":[{\"sence\":\"n\",\"ratio\":100}],"
                + "\"banner\":[{\"sence\":\"b\",\"ratio\":100}],"
                + "\"interstitial\":[{\"sence\":\"i\",\"ratio\":100}],"
                + "\"video\":[{\"sence\":\"v\",\"ratio\":0},{\"sence\":\"v\",\"ratio\":100}]}}");
        checker = new AdConfigChecker(state);
    }

    @Test
    public void ratioIsAPercentageOfTheFirstMatchingScene() {
        state.reset();
        // Runs 1000 rounds: ratio 100 must pass every time and ratio 0 must fail every time.
        for (int i = 0; i < 1000; i++) {
            assertTrue(checker.canShow(AdType.BANNER, "b"));
            assertFalse(checker.canShow(AdType.VIDEO, "v"));
        }
        assertFalse(checker.canShow(AdType.BANNER, "unknown"));
        assertTrue(checker.isConfigured(AdType.VIDEO, "v"));
        // Banner scene "b" passes canShow, yet isConfigured must still answer false for it.
        assertFalse(checker.isConfigured(AdType.BANNER, "b"));
    }

    @Test
    public void onlySplashShowsBeforeTheDelayedReset() {
        assertTrue(checker.canShow(AdType.SPLASH, "splash"));
        assertFalse(checker.canShow(AdType.NATIVE, "n"));
        assertFalse(checker.canShow(AdType.BANNER, "b"));
        assertFalse(checker.canShow(AdType.INTERSTITIAL, "i"));
        assertFalse(checker.isConfigured(AdType.VIDEO, "v"));
        state.reset();
        assertTrue(checker.canShow(AdType.NATIVE, "n"));
        assertTrue(checker.isConfigured(AdType.INTERSTITIAL, "i"));
    }
}
