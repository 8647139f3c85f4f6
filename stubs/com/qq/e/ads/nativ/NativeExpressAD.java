// Stand-in for the ad SDK, which no registry serves: only what AdManager calls.
package com.qq.e.ads.nativ;

public class NativeExpressAD {
}
