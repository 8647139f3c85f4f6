// Stand-in for the ad SDK, which no registry serves: only what AdManager calls.
// The banner is a solid blue strip; loadAD() always answers that an ad was received.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setBackgroundColor(Color.rgb(40, 90, 200));
        setMinimumHeight(120);
    }

    // 替身不刷新广告
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onADReceiv();
        }
    }

    public void destroy() {
        listener = null;
    }
}
