// Stand-in for the ad SDK, which no registry serves: only what AdManager calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView {
    // 替身不投放原生广告，没有绑定的数据
    public AdData getBoundData() {
        return null;
    }
}
