/*
 * Robolectric tests of the ad layer through AdManager's static entry points. They cover the banner
 * container placed first in the content view, show and close changing its visibility unless
 * Common.DEFAULT_AD_FLAG is 0, interstitials shown on three routes, and the back-key exit dialog.
 * The @After method puts the static flag back to 1 so that later tests start with ads on.
 */
package com.jalnedex;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AdManagerTest extends AppTestBase {

    @After
    public void adFlagOn() {
        Common.DEFAULT_AD_FLAG = 1;
    }

    /**
     * The container is the first child of android.R.id.content, and the banner view is that
     * container's first child.
     */
    private ViewGroup bannerContainer() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    private static boolean logged(String tag, String msg) {
        // Compares whole messages for equality, not substrings.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void startSetsInstanceAndAddsBannerContainer() {
        assertSame(activity, AppActivity.sharedInstance);
        assertTrue(bannerContainer().getChildAt(0) instanceof BannerView);
    }

    @Test
    public void bannerShowsClosesAndFollowsAdFlag() {
        // The show and close calls take effect on the main looper, so idle() runs them before
        // visibility is checked.
        AdManager.closeBannerStatic();
        idle();
        assertEquals(View.INVISIBLE, bannerContainer().getVisibility());
        AdManager.showBannerStatic();
        idle();
        assertEquals(View.VISIBLE, bannerContainer().getVisibility());
        assertTrue(logged("AD_DEMO", "ONBannerReceive"));

        // With the flag at 0, close does nothing and the container stays visible.
        Common.DEFAULT_AD_FLAG = 0;
        AdManager.closeBannerStatic();
        idle();
        assertEquals(View.VISIBLE, bannerContainer().getVisibility());

        AdManager.showSplashStatic();
        idle();
        assertTrue(logged(AdManager.TAG, "on show splash"));
    }

    @Test
    public void interstitialShowsOnEachRouteUnlessAdFlagOff() {
        Runnable[] routes = {AdManager::showInsertStatic, AdManager::showNativeStatic, AdManager::showNativeStaticTwo};
        for (Runnable route : routes) {
            // Reset so that getLatestDialog reflects only the dialog opened by this route.
            ShadowDialog.reset();
            route.run();
            idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        ShadowDialog.reset();
        Common.DEFAULT_AD_FLAG = 0;
        AdManager.showInsertStatic();
        idle();
        // With the flag at 0 no interstitial dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        activity.onBackPressed();
        // A zero wait still drains the looper once, which is enough for the posted exit dialog.
        AlertDialog dialog = waitForDialog(0);
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("确定退出游戏？", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the game running, and the positive button finishes the
        // activity.
        click(dialog, BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(waitForDialog(0), BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
