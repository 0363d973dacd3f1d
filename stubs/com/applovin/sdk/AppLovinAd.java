// Stand-in for an AppLovin ad, which is not rebuilt here.
package com.applovin.sdk;

public interface AppLovinAd {
}
