/*
 * Robolectric tests of HomeActivity covering the search box and its stored query, the buttons and
 * menu items that open other screens, the prompts shown on back, and the ad rotation. started()
 * reads intents from the activity's shadow one at a time. Each check therefore consumes the next
 * intent, and a null means nothing was started. Ads shown are read from the log through
 * Screens.adsShown, and the rate prompt state is the "rater" int in the "rate" preferences.
 */
package com.elnevio.hd.all.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.appbrain.AppBrainBanner;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.elnevio.hd.all.video.downloader.utils.BannerAdView;
import com.elnevio.hd.all.video.downloader.videos.DownloadedVideos;
import com.elnevio.hd.all.video.downloader.videos.SearchVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The order ads must follow; assertRotates wraps from the last entry back to the first.
     */
    private static final List<String> ROTATION = List.of("AppBrain", "AppLovin", "StartApp");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The store page the rate actions must open, built from this app's package name.
     */
    private final String store = "market://details?id=" + context.getPackageName();
    private HomeActivity home;

    private HomeActivity open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        return home;
    }

    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    private String startedScreen() {
        return started().getComponent().getClassName();
    }

    private int rater() {
        // Defaults to 1 when unset. The tests expect 0 once the store has opened, and 2 after one
        // rate attempt found no store.
        return context.getSharedPreferences("rate", 0).getInt("rater", 1);
    }

    /** Asserts that each ad shown is the next network in the rotation. */
    static void assertRotates(List<String> shown, List<String> rotation) {
        for (int i = 1; i < shown.size(); i++) {
            // Each item must be the successor of the one before it, modulo 3. For example, after
            // "AppLovin" (index 1) comes index 2, "StartApp", and after "StartApp" comes index 0,
            // "AppBrain". The first item is free, and an item missing from rotation has indexOf
            // -1, so rotation.get(0) is expected next.
            assertEquals(shown.toString(), rotation.get((rotation.indexOf(shown.get(i - 1)) + 1) % 3), shown.get(i));
        }
    }

    @Test
    public void searchesTheQueryInTheBox() {
        // A query saved under "query" in the default preferences must prefill the box.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("query", "cats").commit();
        EditText box = (EditText) open().findViewById(R.id.edit_search);
        assertEquals("cats", box.getText().toString());

        box.setText("");
        home.findViewById(R.id.btn_search).performClick();
        // An empty box starts nothing.
        assertNull(started());

        box.setText("dog");
        home.findViewById(R.id.btn_search).performClick();
        Intent search = started();
        assertEquals(SearchVideos.class.getName(), search.getComponent().getClassName());
        assertEquals("dog", search.getStringExtra("query"));
        // A search stores its query for the next launch.
        assertEquals("dog", PreferenceManager.getDefaultSharedPreferences(context).getString("query", null));
        // The keyboard's search action starts the same search as the button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("dog", started().getStringExtra("query"));

        // With no active network the search is refused and an error dialog shows instead. Its
        // title, including the trailing space, is matched exactly.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.btn_search).performClick();
        assertNull(started());
        assertEquals("Error ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void buttonsAndMenusOpenTheScreens() {
        open();
        for (int id : new int[] {R.id.btn_search, R.id.btn_videos, R.id.btn_downloading, R.id.btn_settings, R.id.btn_moreapps}) {
            View button = home.findViewById(id);
            // Each button must have a non-zero size, which needs the layout that visible() in
            // open() brings about.
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }
        home.findViewById(R.id.btn_videos).performClick();
        assertEquals(DownloadedVideos.class.getName(), startedScreen());
        home.findViewById(R.id.btn_downloading).performClick();
        assertEquals(DownloadingActivity.class.getName(), startedScreen());
        home.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedScreen());

        shadowOf(home).clickMenuItem(R.id.downloads);
        assertEquals(DownloadedVideos.class.getName(), startedScreen());
        shadowOf(home).clickMenuItem(R.id.menu_current);
        assertEquals(DownloadingActivity.class.getName(), startedScreen());
        shadowOf(home).clickMenuItem(R.id.menu_setting);
        assertEquals(SettingsActivity.class.getName(), startedScreen());
        shadowOf(home).clickMenuItem(R.id.menu_more_apps);
        assertEquals(context.getString(R.string.developer_link), started().getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_rate_apps);
        assertEquals(store, started().getDataString());
        // Opening the store resets rater to 0.
        assertEquals(0, rater());
        shadowOf(home).clickMenuItem(R.id.menu_exit);
        assertEquals("Exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Activity videos = Robolectric.buildActivity(DownloadedVideos.class).setup().get();
        shadowOf(videos).clickMenuItem(R.id.menu_home);
        Intent back = shadowOf(videos).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The flag is tested as a bit, so other flags may also be set.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(videos.isFinishing());
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posts, so results are in place before the assertions.
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    private AlertDialog back() {
        home.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backAsksToRateTwiceThenToExit() {
        open();
        AlertDialog dialog = back();
        assertEquals("Rate HD Video Downloader", shadowOf(dialog).getTitle());
        // with no app store the screen stays and says so
        shadowOf(home.getApplication()).checkActivities(true);
        press(dialog);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rater());
        // Turned off again so the next store intent is recorded rather than refused.
        shadowOf(home.getApplication()).checkActivities(false);

        dialog = back();
        assertEquals("Already rated?", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(dialog);
        assertEquals(store, started().getDataString());
        assertEquals(0, rater());

        dialog = back();
        assertEquals("Exit?", shadowOf(dialog).getTitle());
        // Clearing the log leaves only ads shown from the exit on, so exactly one must appear.
        ShadowLog.clear();
        press(dialog);
        assertTrue(home.isFinishing());
        assertEquals(1, Screens.adsShown().size());
    }

    @Test
    public void moreAppsAndReturnsRotateTheAdNetworks() {
        open();
        ViewGroup banner = (ViewGroup) find(home.getWindow().getDecorView());
        // The class name with "AdView" or "Banner" removed must be a rotation name: AppLovinAdView
        // gives "AppLovin", and AppBrainBanner gives "AppBrain".
        assertTrue(ROTATION.contains(banner.getChildAt(0).getClass().getSimpleName().replaceAll("AdView|Banner", "")));

        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.btn_moreapps).performClick();
        }
        home.findViewById(R.id.btn_settings).performClick();
        // Delivers a cancelled result for the settings request, as returning from that screen
        // would. With the three more apps taps, that makes four ads.
        shadowOf(home).receiveResult(started(), Activity.RESULT_CANCELED, null);
        List<String> shown = Screens.adsShown();
        assertEquals(4, shown.size());
        assertRotates(shown, ROTATION);

        // an AppLovin banner that gets no ad gives its place to AppBrain
        BannerAdView fresh;
        // Each new banner picks its own network, so banners are built until one holds an AppLovin
        // view.
        do {
            fresh = new BannerAdView(home);
        } while (!(fresh.getChildAt(0) instanceof AppLovinAdView));
        ((AppLovinAdLoadListener) ReflectionHelpers.getField(fresh.getChildAt(0), "listener")).failedToReceiveAd(204);
        assertEquals(1, fresh.getChildCount());
        assertTrue(fresh.getChildAt(0) instanceof AppBrainBanner);
    }

    /**
     * Depth-first search for the first BannerAdView in the tree. A view that is not a group ends
     * the loop at once, and a tree without one gives null.
     */
    private static View find(View view) {
        if (view instanceof BannerAdView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
