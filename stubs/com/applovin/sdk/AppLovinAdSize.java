// Stand-in for AppLovin's ad sizes, which are not rebuilt here.
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
}
