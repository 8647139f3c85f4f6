/*
 * Two calls made from the game. showNotice posts an AlertDialog titled with the notice text onto
 * the UI thread of the shared activity, and exitGame finishes that activity. Both need
 * AppActivity.onCreate to have set the static instance.
 */
package com.jalnedex.util;

import android.app.AlertDialog;

import com.jalnedex.AppActivity;

/**
 * 游戏的原生层不在本源码中，这两个调用用 Java 完成
 */
public class JNIHelper {

    /**
     * 显示公告，可在任意线程调用
     */
    public static void showNotice(final String notice) {
        final AppActivity activity = AppActivity.sharedInstance;
        // The dialog must be built on the UI thread, so the work is posted there, which lets
        // worker-thread callers use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("公告")
                        .setMessage(notice)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    public static void exitGame() {
        AppActivity.sharedInstance.finish();
    }
}
