/*
 * Lets static callers trigger device actions and server requests by posting command codes to a
 * Handler owned by the most recently constructed AppHandler. The constructor sets the static
 * context and handler, so every posting method needs an instance created first. Payloads travel in
 * a Bundle under the key "content", except the update URL, which rides in msg.obj. AppCmdHandler
 * does clipboard, dial, the exit dialog and the update check on its own thread, and moves the two
 * server requests to new threads. The remaining static getters read AppData or Common, or query
 * AppUtil and NetUtil with AppActivity.sharedInstance rather than the stored context.
 */
package com.jalnedex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnedex.util.AppData;
import com.jalnedex.util.AppUtil;
import com.jalnedex.util.JNIHelper;
import com.jalnedex.util.NetUtil;
import com.jalnedex.util.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppHandler {
    /**
     * Static and overwritten by each constructor call; AppCmdHandler uses it for clipboard,
     * dialling, the exit dialog and the update manager.
     */
    private static Context mContext = null;
    private static Handler mHandler = null;
    /**
     * Replaced by a new UpdateManager on every accepted checkUpdate call.
     */
    private UpdateManager updateManager;

    private static final int COMMAND_COPY_TO_CLIPBOARD = 1003;
    private static final int COMMAND_DIAL = 1004;
    private static final int COMMAND_PRESS_BACK = 1005;
    private static final int COMMAND_CHECK_UPDATE = 1006;
    private static final int COMMAND_SEND_NOTICE = 1007;
    private static final int COMMAND_SEND_EVENT = 1008;


    /**
     * new Handler() binds to the current thread's Looper, so this must run on a thread that has
     * one, and every command then executes on that thread.
     */
    public AppHandler(Context context) {
        mContext = context;
        mHandler = new AppCmdHandler();

    }

    /**
     * Only cancelling a forced update acts: it ends the process with status 0; the other two
     * cancellations are ignored.
     */
    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
        @Override
        public void onTipUpdateCancel() {

        }

        @Override
        public void onForceUpdateCancel() {
            System.exit(0);
        }

        @Override
        public void onDownloadCanceled() {

        }
    };
    /**
     * 发送事件
     *
     * @param content 事件内容
     */
    private void sendEventToServer(String content) {
        // Blocking network call, reached only from the thread started for COMMAND_SEND_EVENT; it
        // posts the device fields plus dataType "1" and the content to the notice address, ignores
        // the response and logs any exception.
        try {
            int aid = AppData.getInstance().getAid();
            int ch = AppData.getInstance().getCh();
            int ver = AppData.getInstance().getVer();
            String imei = AppData.getInstance().getDid();
            String model = Build.MODEL;
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("aid", "" + aid));
            params.add(new BasicNameValuePair("ch", "" + ch));
            params.add(new BasicNameValuePair("ver", "" + ver));
            params.add(new BasicNameValuePair("imei", imei));
            params.add(new BasicNameValuePair("model", model));
            params.add(new BasicNameValuePair("dataType", "1"));
            params.add(new BasicNameValuePair("data", content));
            NetUtil.getHttpRespByPost(Common.getNoticeAddr(), params);
        } catch (Exception e) {
            Log.e("sendEventToServer", e.toString());
        }

    }

    /**
     * 发送消息
     */
    private void sendNoticeReq() {
        // Runs on a new thread; the reply must be JSON with an integer respCode, and only respCode
        // 1 forwards respMsg to JNIHelper.showNotice. Other codes are ignored, and network errors,
        // parse errors or a missing key are logged.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int aid = AppData.getInstance().getAid();
                    int ch = AppData.getInstance().getCh();
                    int ver = AppData.getInstance().getVer();
                    String imei = AppData.getInstance().getDid();
                    String model = Build.MODEL;
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("aid", "" + aid));
                    params.add(new BasicNameValuePair("ch", "" + ch));
                    params.add(new BasicNameValuePair("ver", "" + ver));
                    params.add(new BasicNameValuePair("imei", imei));
                    params.add(new BasicNameValuePair("model", model));

                    String respStr = NetUtil.getHttpRespByPost(Common.getNoticeAddr(), params);
                    JSONObject respData = new JSONObject(respStr);
                    int respCode = respData.getInt("respCode");
                    if (respCode == 1) {
                        JNIHelper.showNotice(respData.getString("respMsg"));
                    }
                } catch (Exception e) {
                    Log.e("sendNoticeReq", e.toString());
                }
            }
        });
        t.start();
    }


    /**
     * 包发布检查升级
     */
    private void checkUpdate(String updateURL) {
        // Rejects null or any URL of five characters or fewer, e.g. "abcde" is ignored while a
        // six-character string passes.
        if (updateURL == null || updateURL.length() <= 5) {
            return;
        }
        updateManager = new UpdateManager(mContext, appUpdateCb);
        updateManager.setUpdateChechURL(updateURL);
        updateManager.checkUpdate();
    }


    /**
     * The confirm button calls JNIHelper.exitGame and the cancel button only dismisses; the method
     * returns false as soon as the dialog is shown, before the user chooses.
     */
    public boolean pressBack(Context context) {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(context)
                .setTitle("退出")
                .setMessage("确定退出游戏？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JNIHelper.exitGame();
                            }
                        })
                .setNegativeButton("取消", null);
        exitDialog.show();
        return false;
    }

    /**
     * Carries the URL in msg.obj; the handler casts it back to String, and a null URL reaches
     * checkUpdate, which returns early.
     */
    public static void isClientUpdate(final String updateURL) {
        Message msg = new Message();
        msg.what = COMMAND_CHECK_UPDATE;
        msg.obj = updateURL;
        mHandler.sendMessage(msg);
    }


    /**
     * The number travels under "content", the same key AppCmdHandler reads for COMMAND_DIAL.
     */
    public static void dial(final String content) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        msg.setData(bundle);
        msg.what = COMMAND_DIAL;
        mHandler.sendMessage(msg);
    }

    /**
     * 拷贝字符到剪贴板
     */
    public static void copyToClipboard(final String content) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        msg.setData(bundle);
        msg.what = COMMAND_COPY_TO_CLIPBOARD;
        mHandler.sendMessage(msg);
    }

    /**
     * 返回时退出
     */
    public static void onPressBack() {
        Message msg = new Message();
        msg.what = COMMAND_PRESS_BACK;
        mHandler.sendMessage(msg);
    }

    /**
     * The request itself is made later, on a thread started by sendNoticeReq.
     */
    public static void getNotice() {
        Log.e("ttt", "getNotice");
        Message msg = new Message();
        msg.what = COMMAND_SEND_NOTICE;
        mHandler.sendMessage(msg);
    }

    public static String getImei() {
        return AppData.getInstance().getDid();
    }

    public static int getGameVerCode() {
        return AppData.getInstance().getVer();
    }


    /**
     * Delegates to Common, which substitutes the default when the stored flag is not positive.
     */
    public static int getModuleFlag() {
        return Common.getModuleFlag();
    }


    public static int getGameStoreType() {
        return Common.STORE_TYPE;
    }


    public static int getGameId() {
        return Common.APP_ID;
    }

    /**
     * 获取退出类型
     */
    public static int getExitType() {
        return Common.EXIT_TYPE;
    }

    public static String getGameVer() {
        return AppData.getInstance().getVerName();
    }

    /**
     * Uses AppActivity.sharedInstance, not mContext, as do the SIM, IMSI, network and vibrate
     * helpers below, so they depend on that static being set.
     */
    public static String getMAC() {
        return AppUtil.getMAC(AppActivity.sharedInstance);
    }


    public static String getSIMInfo() {
        return AppUtil.getSIMInfo(AppActivity.sharedInstance);
    }

    public static String getImsi() {
        return AppUtil.getImsi(AppActivity.sharedInstance);
    }

    public static void sendEvent(String content) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        msg.setData(bundle);
        msg.what = COMMAND_SEND_EVENT;
        mHandler.sendMessage(msg);
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetWorkOK() {
        return NetUtil.isNetworkConnected(AppActivity.sharedInstance);
    }

    public static boolean isWifiNetWork() {
        return NetUtil.isWifiConnected(AppActivity.sharedInstance);
    }

    public static int getNetworkProvider() {
        return NetUtil.getProviderKey(AppActivity.sharedInstance);
    }


    /**
     * 设备振动
     */
    public static void doVibrate(int milliseconds) {
        AppUtil.doVibrate(AppActivity.sharedInstance, milliseconds);
    }

    /**
     * Non-static inner class so it can call pressBack, sendNoticeReq, checkUpdate and
     * sendEventToServer on the AppHandler that created it.
     */
    private class AppCmdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMAND_COPY_TO_CLIPBOARD: {
                    Bundle data = msg.getData();
                    String content = data.getString("content");
                    AppUtil.copyStr(mContext, content);
                    break;
                }
                // sendEventToServer blocks on the network, so it runs on a new thread; content is
                // captured as final for the runnable.
                case COMMAND_SEND_EVENT: {
                    Bundle data = msg.getData();
                    final String content = data.getString("content");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendEventToServer(content);
                        }
                    }).start();
                    break;
                }
                case COMMAND_DIAL: {
                    Bundle data = msg.getData();
                    String phoneNumber = data.getString("content");
                    AppUtil.dial(mContext, phoneNumber);
                    break;
                }
                case COMMAND_PRESS_BACK: {
                    pressBack(mContext);
                    break;
                }
                case COMMAND_SEND_NOTICE: {
                    sendNoticeReq();
                    break;
                }
                // The object is cast to String; any other type put in obj would throw a
                // ClassCastException here.
                case COMMAND_CHECK_UPDATE:
                    checkUpdate((String) msg.obj);
                    break;
            }

        }
    }


}
