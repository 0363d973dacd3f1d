// Stand-in for the AppLovin ad network, which is not rebuilt here: it only logs what it was asked,
// under the tag "AppLovin".
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
        Log.i("AppLovin", "initializeSdk");
    }
}
