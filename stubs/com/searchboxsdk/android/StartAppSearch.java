// Stand-in for StartApp's search box, which is not rebuilt here: it shows nothing and logs the calls.
package com.searchboxsdk.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StartAppSearch {

    public static void init(Context context, String developerId, String appId) {
        Log.i("StartApp", "search init");
    }

    public static void showSearchBox(Activity activity) {
        Log.i("StartApp", "showSearchBox");
    }
}
