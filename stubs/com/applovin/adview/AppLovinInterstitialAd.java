// Stand-in for AppLovin's interstitial, which is not rebuilt here: it shows no ad and logs the call.
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

public class AppLovinInterstitialAd {

    public static void show(Context context) {
        Log.i("AppLovin", "showInterstitial");
    }
}
