// Stand-in for the AppBrain banner, which is not rebuilt here: an empty view that logs its creation.
package com.appbrain;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AppBrainBanner extends View {

    public AppBrainBanner(Context context) {
        super(context);
        Log.i("AppBrain", "banner");
    }
}
