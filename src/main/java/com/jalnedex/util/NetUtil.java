/*
 * Network helpers: a blocking form POST over HttpURLConnection that returns the body as UTF-8
 * text, checks on the active connection's state and type, and a mapping from the SIM operator code
 * to a provider number. The POST blocks the calling thread, and UpdateManager calls it from a
 * worker thread.
 */
package com.jalnedex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtil {
    /**
     * 以表单（UTF-8）POST 参数，返回应答内容
     */
    public static String getHttpRespByPost(String url, List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            // The separator goes before every pair except the first. For example, a=1 and b="x y"
            // give a=1&b=x+y.
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty value, as in name=, rather than as the text "null".
            String value = param.getValue() == null ? "" : param.getValue();
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, becomes an IOException
            // carrying the code and the URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream resp = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads to end of stream in 4 KB chunks and keeps every byte before decoding, so a
            // multi-byte character split across two chunks still decodes correctly.
            while ((n = in.read(buf)) != -1) {
                resp.write(buf, 0, n);
            }
            in.close();
            return resp.toString("UTF-8");
        } finally {
            // Runs even when the status check throws, so the connection is released on both paths.
            conn.disconnect();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network gives null, which is reported as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // True only when the active network is connected and is Wi-Fi; a connected mobile network
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 运营商：1 移动，2 联通，3 电信，0 无或其他
     */
    public static int getProviderKey(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator is matched against fixed code strings. For example, 46002 gives 1, 46006
        // gives 2, and 31026 or an empty string falls to the default of 0.
        String operator = tm.getSimOperator();
        if (operator == null) {
            return 0;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46007":
                return 1;
            case "46001":
            case "46006":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }
}
