// Stand-in for the ad SDK, which no registry serves: only what AdManager calls.
// loadAD() always answers that an ad was received; show() opens a dialog holding one solid orange block.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class InterstitialAD {
    private final Activity activity;
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onADReceive();
        }
    }

    public void show() {
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(240, 130, 20));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(600, 400));
        dialog.show();
    }
}
