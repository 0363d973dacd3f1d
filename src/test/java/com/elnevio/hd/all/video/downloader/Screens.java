package com.elnevio.hd.all.video.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import site.VideoSite;

/** What the screen tests share: the stand-in site, waiting on background work, the ads shown. */
public final class Screens {

    public static void startSite() {
        try {
            VideoSite.start(VideoSite.PORT);
        } catch (IOException alreadyServing) {
            // started by an earlier test class of this run
        }
    }

    /** Runs the main looper until done holds, while the app's background tasks go on. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Low memory on a screen with both image loaders empties both caches. */
    public static void assertLowMemoryClearsBothCaches(Activity screen) {
        List<Map<String, Bitmap>> caches = new ArrayList<>();
        for (String loader : new String[] {"imageLoader", "lImageLoader"}) {
            caches.add(ReflectionHelpers.getField(ReflectionHelpers.getField(screen, loader), "cache"));
            caches.get(caches.size() - 1).put(loader, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
        screen.onLowMemory();
        assertTrue(caches.get(0).isEmpty() && caches.get(1).isEmpty());
    }

    /** The networks that showed an ad, in order: AppBrain, AppLovin or StartApp. */
    public static List<String> adsShown() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("showInterstitial") || item.msg.equals("showAd")) {
                shown.add(item.tag);
            }
        }
        return shown;
    }
}
