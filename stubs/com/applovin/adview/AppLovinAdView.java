// Stand-in for AppLovin's banner view, which is not rebuilt here: an empty view that loads no ad,
// logs what it was asked and keeps the load listener that it was given.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends View {

    private AppLovinAdLoadListener listener;

    public AppLovinAdView(AppLovinAdSize size, Activity activity) {
        super(activity);
        Log.i("AppLovin", "banner");
    }

    public void loadNextAd() {
        Log.i("AppLovin", "loadNextAd");
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }
}
