/*
 * Static helpers that take a Context, fetch one system service and do one action or read: copy
 * text, open the dialer, vibrate, or read the Wi-Fi MAC, the SIM operator name and the subscriber
 * id. No state is kept between calls.
 */
package com.jalnedex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

public class AppUtil {

    /**
     * 拷贝字符到剪贴板
     */
    public static void copyStr(Context context, String content) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "content" is fixed, and the new clip replaces whatever primary clip was there
        // before.
        cm.setPrimaryClip(ClipData.newPlainText("content", content));
    }

    /**
     * 打开拨号界面
     */
    public static void dial(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. For example, "10086" becomes tel:10086.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    public static void doVibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static String getMAC(Context context) {
        // This helper asks the application context for the Wi-Fi service, while the other helpers
        // use the given context directly.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    /**
     * SIM 卡运营商名称
     */
    public static String getSIMInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }
}
