/*
 * Starts the local video site on its fixed port, asks the package manager for the launch intent of
 * the app's own package, and builds and shows the activity that intent names through Robolectric.
 * It then prints the window's visible view tree. print walks the tree depth first, writing one
 * line per view and indenting each level by two more spaces, so the output follows the screen's
 * nesting.
 */
package com.elnevio.hd.all.video.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.VideoSite;

/**
 * The app's start, outside the test run: serves the stand-in video site, launches the manifest's
 * launcher activity as Android does and prints what its screen shows. mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The site is started before the activity, so any request the first screen sends while it
        // is created finds the server listening; the returned server is never stopped here.
        VideoSite.start(VideoSite.PORT);
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity the manifest marks as MAIN and LAUNCHER;
        // without one it returns null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loading the class by the name in the intent's component starts whichever activity the
        // manifest names, and asSubclass fails at once if that class is not an Activity; the
        // launch intent is passed in so the activity sees the same intent Android would deliver.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().visible().get();
        System.out.println("Started " + launch.getComponent().getShortClassName() + ":");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Returning here skips an invisible or gone view together with its whole subtree, because
        // the recursion below is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids in the app's own resource package, whose top byte is 0x7f (for example
        // 0x7f0a0012 >>> 24 is 0x7f), are looked up by name; views with no id or a framework id
        // print without one.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text is printed even when empty, as "", and a hint is added only when one is set.
            line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
        } else if (view.getContentDescription() != null) {
            line += " [" + view.getContentDescription() + "]";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
