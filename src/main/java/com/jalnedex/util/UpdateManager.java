/*
 * Checks for a newer client build and installs it. checkUpdate posts to the check URL on a worker
 * thread and compares the JSON verCode with the build's version code; if the server's is greater,
 * a dialog is shown on the main thread. Accepting downloads apkUrl into the external cache with a
 * progress dialog and then starts the package installer, while declining or canceling reports to
 * the callback. setUpdateChechURL must be called before checkUpdate, and mCanceled is shared
 * between the UI thread and the download thread.
 */
package com.jalnedex.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 客户端升级：检查版本，下载新包并安装
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private final Context mContext;
    private final UpdateCallback mCallback;
    /**
     * Main-looper handler used to move results from the worker threads back to the UI thread,
     * where the dialogs are touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mCheckURL;
    /**
     * Written by the progress dialog's cancel button on the UI thread and read by the download
     * loop; volatile makes that write visible across threads.
     */
    private volatile boolean mCanceled = false;

    /**
     * The JSON force flag decides which cancel method is called. onDownloadCanceled fires only
     * after a canceled download's file has been deleted.
     */
    public interface UpdateCallback {
        void onTipUpdateCancel();

        void onForceUpdateCancel();

        void onDownloadCanceled();
    }

    public UpdateManager(Context context, UpdateCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void setUpdateChechURL(String url) {
        mCheckURL = url;
    }

    /**
     * 后台取升级信息，有新版本时弹出升级对话框
     */
    public void checkUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends an empty form. Any network, HTTP or JSON failure, including a missing
                    // verCode, is only logged, and no dialog appears.
                    String resp = NetUtil.getHttpRespByPost(mCheckURL, new ArrayList<NameValuePair>());
                    final JSONObject info = new JSONObject(resp);
                    // An equal or older version stops here. For example, verCode 97 against build
                    // 96 shows the dialog, while 96 does not.
                    if (info.getInt("verCode") <= AppData.getInstance().getVer()) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(info);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "checkUpdate: " + e);
                }
            }
        }).start();
    }

    private void showUpdateDialog(final JSONObject info) {
        // A missing force field gives 0 through optInt, so the update is treated as optional.
        final boolean force = info.optInt("force") == 1;
        // Not cancelable, so back presses and outside taps cannot dismiss it; only the two buttons
        // close it.
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + info.optString("verName"))
                .setMessage(info.optString("desc"))
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(info.optString("apkUrl"));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (force) {
                            mCallback.onForceUpdateCancel();
                        } else {
                            mCallback.onTipUpdateCancel();
                        }
                    }
                })
                .show();
    }

    private void download(final String apkUrl) {
        // The file name is fixed, so each download overwrites the previous file.
        final File apk = new File(mContext.getExternalCacheDir(), "update.apk");
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setTitle("正在下载新版本");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCanceled = true;
            }
        });
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean whole = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int done = 0;
                    int n;
                    // mCanceled is checked before each read, so a cancel stops the loop once the
                    // current read returns.
                    while (!mCanceled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // An unknown length (-1) skips the progress update. The product is
                        // computed in long: 3,000,000 of 6,000,000 bytes gives 300,000,000 /
                        // 6,000,000 = 50, and in int the multiplication would overflow past about
                        // 21 MB.
                        if (total > 0) {
                            // ProgressDialog 的进度可在任意线程设置
                            progress.setProgress((int) (done * 100L / total));
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // Complete only if the download was not canceled and every announced byte
                    // arrived. With no length announced, reaching end of stream counts as
                    // complete.
                    whole = !mCanceled && (total < 0 || done == total);
                } catch (IOException e) {
                    Log.e(TAG, "download: " + e);
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean ok = whole;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // mCanceled is checked again on the UI thread, so a cancel pressed after
                        // the last chunk still prevents the install.
                        if (ok && !mCanceled) {
                            install(apk);
                            return;
                        }
                        // Failed and canceled downloads both delete the partial file. Only a
                        // cancel calls onDownloadCanceled; an I/O failure just closes the progress
                        // dialog.
                        apk.delete();
                        if (mCanceled) {
                            mCallback.onDownloadCanceled();
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI to the cached APK with the package-archive MIME type, so the system installer
        // handles it.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start even when mContext is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
