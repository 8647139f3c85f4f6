// Stand-in for the ad SDK, which no registry serves: only what AdManager calls.
package com.qq.e.ads.banner;

public class ADSize {
    public static final ADSize BANNER = new ADSize();
}
