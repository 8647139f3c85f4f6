/*
 * Tests AppHandler's static bridge methods against the test server and Robolectric shadows:
 * notices, events, clipboard, dialer, vibration, device and version info, network state and
 * provider. Files in the temporary folder, notice.txt read by the server and events.log checked
 * afterwards, show what was served or received.
 */
package com.jalnedex;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.net.CookieHandler;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;

public class AppHandlerTest extends AppTestBase {

    private ShadowTelephonyManager telephony() {
        return shadowOf(activity.getSystemService(TelephonyManager.class));
    }

    @Test
    public void noticeIsShownOnlyWhenServerHasOne() throws Exception {
        AppHandler.getNotice();
        // Without notice.txt on the server, no dialog appears within one second.
        assertNull(waitForDialog(1000));

        // A newline and quotes in the text check that the message reaches the dialog unchanged.
        Files.writeString(dir.getRoot().toPath().resolve("notice.txt"), "今晚维护\n\"两小时\"");
        AppHandler.getNotice();
        ShadowAlertDialog notice = shadowOf(waitForDialog(5000));
        assertEquals("公告", notice.getTitle().toString());
        assertEquals("今晚维护\n\"两小时\"", notice.getMessage().toString());
    }

    @Test
    public void eventReachesServerWithGameData() throws Exception {
        // 记下发请求的线程：事件不可在主线程发送
        Thread[] poster = new Thread[1];
        // HttpURLConnection consults the default CookieHandler on the thread that sends the
        // request, so recording the thread in get shows where the post ran.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                poster[0] = Thread.currentThread();
                return Map.of();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        telephony().setDeviceId("865000000000001");
        AppHandler.sendEvent("level=3");
        Path log = dir.getRoot().toPath().resolve("events.log");
        waitFor(() -> log.toFile().length() > 0, 5000);
        // Restores the default so later tests are not affected.
        CookieHandler.setDefault(null);
        assertNotSame(Thread.currentThread(), poster[0]);
        // One tab-separated line: aid, ch, ver, imei and model, then the event string as data. The
        // values 23, 10 and 96 are the Common and build values that AppData returns.
        assertEquals("aid=23\tch=10\tver=96\timei=865000000000001\tmodel=" + Build.MODEL + "\tdata=level=3\n",
                Files.readString(log));
    }

    @Test
    public void clipboardDialAndVibrate() {
        AppHandler.copyToClipboard("邀请码 ABC123");
        AppHandler.dial("10086");
        AppHandler.doVibrate(200);
        // Drains the main looper so any work these calls posted has run before the checks.
        idle();
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        assertEquals("邀请码 ABC123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(200, ((ShadowVibrator) shadowOf(activity.getSystemService(Vibrator.class))).getMilliseconds());
    }

    @Test
    public void gameAndDeviceInfo() {
        telephony().setDeviceId("865000000000001");
        telephony().setSimOperatorName("中国移动");
        telephony().setSubscriberId("460001234567890");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        assertEquals("865000000000001", AppHandler.getImei());
        // 1.2.5 and 96 are the build's version name and version code.
        assertEquals("1.2.5", AppHandler.getGameVer());
        assertEquals(96, AppHandler.getGameVerCode());
        assertEquals(1, AppHandler.getModuleFlag());
        assertEquals("02:11:22:33:44:55", AppHandler.getMAC());
        assertEquals("中国移动", AppHandler.getSIMInfo());
        assertEquals("460001234567890", AppHandler.getImsi());
    }

    private static NetworkInfo connected(int type) {
        // Builds a NetworkInfo that is connected and of the given type.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkStateAndProvider() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppHandler.isNetWorkOK());
        shadowOf(cm).setActiveNetworkInfo(connected(TYPE_MOBILE));
        assertTrue(AppHandler.isNetWorkOK());
        assertFalse(AppHandler.isWifiNetWork());
        shadowOf(cm).setActiveNetworkInfo(connected(TYPE_WIFI));
        assertTrue(AppHandler.isWifiNetWork());

        String[] operators = {"46000", "46001", "46003", "31026"};
        for (int provider = 0; provider < operators.length; provider++) {
            telephony().setSimOperator(operators[provider]);
            // (provider + 1) % 4 gives the expected values 1, 2, 3 and 0: 46000 maps to 1, 46001
            // to 2, 46003 to 3, and 31026, which matches no case, to 0.
            assertEquals((provider + 1) % 4, AppHandler.getNetworkProvider());
        }
    }
}
