/*
 * Robolectric tests of SettingsActivity's preferences: the page limit rule, reset, rate, share and
 * more apps. Each test gets a fresh activity from the field initializer. click() imitates a tap on
 * a preference by its order in the screen list and returns the intent it started, or null.
 */
package com.elnevio.hd.all.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    @SuppressWarnings("deprecation")
    private Intent click(String key) {
        Preference preference = settings.findPreference(key);
        // The preference's order is passed as the tapped list position.
        settings.getPreferenceScreen().onItemClick(null, null, preference.getOrder(), 0);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void thePageLimitRefusesEmptyLongAndZero() {
        Preference pageLimit = settings.findPreference("pagelimit");
        Preference.OnPreferenceChangeListener rule = pageLimit.getOnPreferenceChangeListener();
        assertFalse(rule.onPreferenceChange(pageLimit, ""));
        assertFalse(rule.onPreferenceChange(pageLimit, "12345"));
        assertFalse(rule.onPreferenceChange(pageLimit, "0"));
        // The rule refuses empty, five-digit and zero values; four digits pass.
        assertTrue(rule.onPreferenceChange(pageLimit, "1234"));
    }

    @Test
    public void resetClearsTheSettingsAndCloses() {
        // A stored page limit must be gone after reset.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pagelimit", "3").commit();
        click("reset");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("pagelimit"));
        assertEquals("Settings reset to default successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateAndShareOpenTheStoreAndAChooser() {
        assertEquals("market://details?id=" + context.getPackageName(), click("rateus").getDataString());
        // Opening the store resets the rate prompt count to 0.
        assertEquals(0, context.getSharedPreferences("rate", 0).getInt("rater", 1));

        // Share starts a chooser whose EXTRA_INTENT is the share intent itself. Its text is
        // share_text filled in with the app name and package name.
        Intent share = click("share").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.share_text, context.getString(R.string.app_name),
                context.getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsRotatesAppBrainTheStoreAndStartApp() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int ads = Screens.adsShown().size();
            Intent store = click("moreapps");
            // A tap that starts an intent is recorded by its address. Otherwise it is recorded by
            // the network of the first log entry added since the count taken before the tap. The
            // four results must follow the rotation of AppBrain, the store search and StartApp.
            shown.add(store != null ? store.getDataString() : Screens.adsShown().get(ads));
        }
        HomeActivityTest.assertRotates(shown, List.of("AppBrain", "market://search?q=pub:ExamplePublisher", "StartApp"));
    }
}
