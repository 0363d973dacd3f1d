// Stand-in for the StartApp ad network, which is not rebuilt here: it shows no ad and only logs
// what it was asked, under the tag "StartApp".
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void init(Context context, String developerId, String appId) {
        Log.i("StartApp", "init");
    }

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        Log.i("StartApp", "loadAd");
    }

    public void showAd() {
        Log.i("StartApp", "showAd");
    }
}
