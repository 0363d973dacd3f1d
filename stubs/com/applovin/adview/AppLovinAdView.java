// Stand-in for AppLovin's banner view, which is not rebuilt here: an empty view that loads no ad
// and logs what it was asked.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends View {

    public AppLovinAdView(AppLovinAdSize size, Activity activity) {
        super(activity);
        Log.i("AppLovin", "banner");
    }

    public void loadNextAd() {
        Log.i("AppLovin", "loadNextAd");
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }
}
