/*
 * Singleton that returns fixed build values: getAid and getCh return Common constants, and getVer
 * and getVerName return the BuildConfig version code and name. getDid reads the device id through
 * the shared activity.
 */
package com.jalnedex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalnedex.AppActivity;
import com.jalnedex.BuildConfig;
import com.jalnedex.Common;

public class AppData {
    private static AppData appData;

    public static AppData getInstance() {
        if (appData == null) {
            appData = new AppData();
        }
        return appData;
    }

    public int getAid() {
        return Common.APP_ID;
    }

    public int getCh() {
        return Common.PLAFORM_ID;
    }

    public int getVer() {
        return BuildConfig.VERSION_CODE;
    }

    public String getVerName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 设备号：IMEI
     */
    public String getDid() {
        // Uses AppActivity.sharedInstance, not a passed Context, so this only works after
        // AppActivity.onCreate has run.
        TelephonyManager tm = (TelephonyManager) AppActivity.sharedInstance.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
