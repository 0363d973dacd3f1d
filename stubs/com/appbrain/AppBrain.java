// Stand-in for the AppBrain ad network, which is not rebuilt here: it shows no ad and only logs
// what it was asked, under the tag "AppBrain".
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

    private static final AppBrain ADS = new AppBrain();

    public static void init(Context context) {
        Log.i("AppBrain", "init");
    }

    public static AppBrain getAds() {
        return ADS;
    }

    public void showInterstitial(Context context) {
        Log.i("AppBrain", "showInterstitial");
    }
}
