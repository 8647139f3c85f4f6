/*
 * Shows banner and interstitial ads through an ad SDK, using a lazily created singleton whose
 * static entry points post message codes to a Handler instead of touching views directly.
 * initBannerAndInterstitial must run first, with an Activity. It stores that context, adds a
 * bottom-centred banner container to the activity's content, creates the interstitial, and only
 * then creates the handler. The static banner-show, banner-close and interstitial calls post only
 * when Common.getAdFlag() is 1. The splash and both native calls post without that check. Both
 * native codes go to the interstitial path, and splash only logs.
 */
package com.jalnedex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

public class AdManager {

    public static final String TAG = "ADManager";
    /**
     * Set by initBannerAndInterstitial and read by AdHandler on each dispatch; initBannar and
     * initInsert cast it to Activity, so it must be one.
     */
    private Context ctx;
    private InterstitialAD interstitial;
    private BannerView banner;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private FrameLayout bannerContainer;
    private ViewGroup nativeContainer;
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static AdManager adsManager;
    /**
     * Static and null until initBannerAndInterstitial assigns it, yet every static show or close
     * method sends through it, so those calls need that initialisation to have finished.
     */
    private static Handler handler = null;
    private static final int SHOW_BANNER = 1009;
    private static final int SHOW_INTERSTITIAL = 1010;
    private static final int CLOSE_BANNER = 1011;
    private static final int SHOW_SPLASH = 1012;
    private static final int SHOW_NATIVEAD = 1013;
    private static final int SHOW_NATIVEAD_TWO = 1014;

    /**
     * Non-static inner class, so each case calls the instance methods of the AdManager whose
     * initBannerAndInterstitial created it, with that instance's saved ctx.
     */
    private class AdHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_BANNER:
                    showBannar(ctx);
                    break;
                case SHOW_INTERSTITIAL:
                    showInsert(ctx);
                    break;
                case CLOSE_BANNER:
                    closeBanner();
                    break;
                case SHOW_SPLASH:
                    showSplash();
                    break;
                // Both native codes load and show the interstitial exactly like SHOW_INTERSTITIAL,
                // but they arrive without the ad-flag check the interstitial entry point applies.
                case SHOW_NATIVEAD:
                    showInsert(ctx);
                    break;
                case SHOW_NATIVEAD_TWO:
                    showInsert(ctx);
                    break;
            }
        }

    }

    /**
     * Creates the shared instance on first call; later calls return the same object.
     */
    public static AdManager getInstance() {
        if (adsManager == null) {
            adsManager = new AdManager();
        }
        return adsManager;
    }

    //Banner广告
    public static void showBannerStatic() {
        // Posts only when the resolved flag is 1; with AD_FLAG at its initial -1, getAdFlag falls
        // back to DEFAULT_AD_FLAG (1), so the banner is requested.
        if (Common.getAdFlag() == 1) {
            Message msg = new Message();
            msg.what = SHOW_BANNER;
            handler.sendMessage(msg);
        }
    }

    //展示闪屏广告
    public static void showSplashStatic() {
        // Not gated by the ad flag; the handler only logs for this code.
        Message msg = new Message();
        msg.what = SHOW_SPLASH;
        handler.sendMessage(msg);
    }

    //插屏广告
    public static void showInsertStatic() {
        if (Common.getAdFlag() == 1) {
            Message msg = new Message();
            msg.what = SHOW_INTERSTITIAL;
            handler.sendMessage(msg);
        }
    }

    public static void showNativeStatic() {
        Message msg = new Message();
        msg.what = SHOW_NATIVEAD;
        handler.sendMessage(msg);
    }

    public static void showNativeStaticTwo() {
        Message msg = new Message();
        msg.what = SHOW_NATIVEAD_TWO;
        handler.sendMessage(msg);
    }

    //关闭Banner广告
    public static void closeBannerStatic() {
        if (Common.getAdFlag() == 1) {
            Message msg = new Message();
            msg.what = CLOSE_BANNER;
            handler.sendMessage(msg);
        }
    }


    /**
     * The handler is assigned after the banner and interstitial exist, so messages it later
     * handles find both objects ready.
     */
    public void initBannerAndInterstitial(Context context) {
        ctx = context;
        initBannar(ctx);
        initInsert(ctx);
        initNative(ctx);
        handler = new AdHandler();
    }

    private void initNative(Context ctx) {
    }


    public void initBannar(Context context) {
        // Fixed width of 820 pixels (layout params take pixels) with wrapped height, and
        // bottom-centre gravity pins the container to the bottom middle of the content view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(820, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        bannerContainer = new FrameLayout(context);
        ((Activity) context).addContentView(bannerContainer, lp);
        //创建Banner广告AdView对象
        banner = new BannerView((Activity) context, ADSize.BANNER, Common.PLATFORM_AD_ID, Common.BANNER_ID);
        banner.setRefresh(30);
        // Both callbacks only log; a missing ad leaves the visible container empty.
        banner.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO", "BannerNoADCode=" + error.getErrorCode());
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        // The banner stays inside this container for its whole life; closeBanner and showBannar
        // toggle the container's visibility rather than adding or removing the banner.
        bannerContainer.addView(banner);
    }

    public void initInsert(Context context) {
        // Created once here; showInsert reuses this object for every load.
        interstitial = new InterstitialAD((Activity) context, Common.PLATFORM_AD_ID, Common.INTERSTITIAL_ID);
    }


    public void showSplash() {
        Log.d(TAG, "on show splash");
    }

    /**
     * INVISIBLE hides the container but keeps its layout space and the banner object, so a later
     * showBannar can reveal and reload it.
     */
    public void closeBanner() {
        Log.d(TAG, "on close banner");
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When initBannar has not run the container is null and this only logs; otherwise it shows the
     * container and asks the SDK for a fresh ad on every call.
     */
    public void showBannar(Context context) {
        Log.d(TAG, "on show banner");
        if (bannerContainer == null) {
            Log.d(TAG, "on show banner bannerContainer is null");
        } else {

            bannerContainer.setVisibility(View.VISIBLE);
            banner.loadAD();
            Log.d(TAG, "on show banner end");
        }
    }

    /**
     * Installs a new listener before each load; show() is called only from onADReceive, so nothing
     * appears when no ad arrives, and onNoAD just logs the error code and message.
     */
    public void showInsert(Context context) {
        interstitial.setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                interstitial.show();
            }
        });
        interstitial.loadAD();
        Log.d(TAG, "on show insert");

    }

    /**
     * Releases the banner if initBannar created it; with no banner it does nothing.
     */
    public void onDestroy() {
        if (banner != null) {
            banner.destroy();
        }
    }

    /**
     * Multiplies dp by screen density, halves it and rounds to nearest: dp 100 at density 3.0
     * gives 100*3/2+0.5 = 150.5, cast to 150.
     */
    private int changeDensity(Context ctx, int dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale / 2 + 0.5f);
    }

    /**
     * Builds a text like {state:S,duration:D,position:P} from the player; returns null when no
     * player is given.
     */
    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            StringBuilder videoBuilder = new StringBuilder();
            videoBuilder.append("{state:").append(videoPlayer.getVideoState()).append(",")
                    .append("duration:").append(videoPlayer.getDuration()).append(",")
                    .append("position:").append(videoPlayer.getCurrentPosition()).append("}");
            return videoBuilder.toString();
        }
        return null;
    }

    /**
     * Returns null when the view has no bound data; otherwise title, description and pattern type,
     * plus video details only when the pattern type is 2.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:").append(adData.getTitle()).append(",")
                    .append("desc:").append(adData.getDesc()).append(",")
                    .append("patternType:").append(adData.getAdPatternType());
            // pattern type 2: video ad
            if (adData.getAdPatternType() == 2) {
                infoBuilder.append(", video info: ")
                        .append(getVideoInfo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            return infoBuilder.toString();
        }
        return null;
    }

    /**
     * Logs each video lifecycle event; the init, start, pause and complete callbacks also append
     * the player state from getVideoInfo.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            Log.i(TAG, "onVideoInit: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long l) {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            Log.i(TAG, "onVideoStart: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPause: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            Log.i(TAG, "onVideoComplete: "
                    + getVideoInfo(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError adError) {
            Log.i(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageClose");
        }
    };

}
