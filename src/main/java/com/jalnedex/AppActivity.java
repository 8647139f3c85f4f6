/*
 * Starts the Java side of the game. onCreate stores the activity in a static field that the util
 * classes read, creates an AppHandler and sets up banner and interstitial ads. Back presses go to
 * AppHandler, and ads are released on destroy.
 */
package com.jalnedex;

import android.app.Activity;
import android.os.Bundle;

/**
 * 游戏入口：游戏画面由本源码之外的原生代码绘制，这里只启动 AppHandler 和广告
 */
public class AppActivity extends Activity {
    public static AppActivity sharedInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else runs, because AppData.getDid and JNIHelper read this field and
        // would fail while it is null.
        sharedInstance = this;
        new AppHandler(this);
        AdManager.getInstance().initBannerAndInterstitial(this);
    }

    @Override
    public void onBackPressed() {
        AppHandler.onPressBack();
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().onDestroy();
        super.onDestroy();
    }
}
