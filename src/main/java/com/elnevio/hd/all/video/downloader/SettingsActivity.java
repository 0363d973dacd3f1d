/*
 * Builds the settings screen from an XML preference resource, with a custom title bar, a search
 * box and a StartApp ad that starts loading at once. Each clickable preference gets its own
 * listener. The page limit entry refuses blank, zero or over-four-character input, and reset
 * clears the default shared preferences and closes the screen. Rate opens the store listing, share
 * opens a text chooser, and more apps rotates through three actions. The rotation state is the
 * index field, which loadAds seeds at random and showMoreApps advances, so loadAds runs before any
 * listener is attached.
 */
package com.elnevio.hd.all.video.downloader;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

public class SettingsActivity extends PreferenceActivity {
	private StartAppAd startAppAd;
	/**
	 * Chooses the next more-apps action. With 0 an AppBrain interstitial is shown, with 2 the
	 * preloaded StartApp ad, and with any other value the store search opens.
	 */
	private int index = 0;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		StartAppSearch.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		// Window features must be requested before super.onCreate and setContentView, so this
		// branch comes first. Version 3.0 and later get an action bar, and older systems get a
		// custom title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		} else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar action = getActionBar();
			// Title, logo, home and icon are all turned off so that only the inflated custom title
			// view shows in the bar.
			action.setDisplayShowTitleEnabled(false);
			action.setDisplayUseLogoEnabled(false);
			action.setDisplayHomeAsUpEnabled(false);
			action.setDisplayShowCustomEnabled(true);
			action.setDisplayShowHomeEnabled(false);
			action.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			action.setIcon(null);
			action.setTitle("");
			View action_bar_title = getLayoutInflater().inflate( R.layout.custom_title_bar, null);
			if (action != null && action_bar_title != null) {
				action.setCustomView(action_bar_title);
			} else {
				Log.e("TITLE ERROR", "action is null");
			}
		} else {
			// On older systems the custom title feature requested above is filled with the same
			// layout.
			getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		}
		addPreferencesFromResource(R.xml.settings);
		StartAppSearch.showSearchBox(this);
		loadAds();
		// The cast assumes the "pagelimit" key in the settings XML is an EditTextPreference.
		// Returning false from the listener keeps the old value.
		EditTextPreference pref = (EditTextPreference) findPreference("pagelimit");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean isSuccess = true;
				// Only the length and the exact string "0" are tested. For example, "0" and
				// "12345" are refused, while "1" and "9999" are accepted.
				if (String.valueOf(newValue) == null
						|| String.valueOf(newValue).equals("")
						|| String.valueOf(newValue).length() == 0
						|| String.valueOf(newValue).length() > 4
						|| String.valueOf(newValue).equals("0")) {
					isSuccess = false;
				}
				return isSuccess;
			}
		});
		Preference prefs = findPreference("reset");
		prefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// commit writes synchronously, so the cleared values are stored before finish
				// closes the screen, and a reopened screen falls back to the XML defaults.
				PreferenceManager.getDefaultSharedPreferences(
						SettingsActivity.this).edit().clear().commit();
				Toast.makeText(
						SettingsActivity.this,
						"Settings reset to default successfully",
						Toast.LENGTH_LONG).show();
				finish();
				return true;
			}
		});

		prefs = findPreference("rateus");
		prefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean isSuccess = false;
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					// The "rater" counter in the private "rate" file is set to 0 only after
					// startActivity returns without throwing. myApps and
					// CommonUtils.showRateDialogAlert write the same key.
					SharedPreferences rater = getSharedPreferences("rate",MODE_PRIVATE);
					Editor editor = rater.edit();
					editor.putInt("rater", 0).commit();
					isSuccess = true;
				} catch (Exception e) {
					isSuccess = false;
				}
				return isSuccess;
			}
		});

		prefs = findPreference("share");
		prefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				boolean isSuccess = true;
				try {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, getString(R.string.app_name), getPackageName()));
					// If no app can handle the chooser, startActivity throws, and the catch turns
					// that into a false return.
					startActivity(Intent.createChooser(i, "Share Via"));
				} catch (Exception ex) {
					isSuccess = false;
				}
				return isSuccess;
			}
		});
		prefs = findPreference("moreapps");
		prefs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showMoreApps();
				return true;
			}
		});
	}

	/**
	 * Seeds index with 0, 1 or 2 and starts loading a StartApp ad, so one is ready when
	 * showMoreApps reaches index 2.
	 */
	private void loadAds() {
		Random rand = new Random();
		index = rand.nextInt(3);
		startAppAd = new StartAppAd(this);
		startAppAd.loadAd();	
	}
	
	/**
	 * Cycles through three states. From 0 it shows AppBrain and moves to 1. From 1 it opens the
	 * store search and moves to 2. From 2 it shows the StartApp ad, loads a fresh one and returns
	 * to 0.
	 */
	private void showMoreApps() {
		if(index==0)
		{
			index=1;
			AppBrain.getAds().showInterstitial(this);
		} else if(index==2)
		{
			index=0;
			startAppAd.showAd();
			startAppAd = new StartAppAd(this);
			startAppAd.loadAd();
		}
		else {
			index=2;
			myApps();
		}
	}

	/**
	 * index has already moved to 2 before this runs. If the store search cannot start, the catch's
	 * call to showMoreApps therefore shows the StartApp ad instead.
	 */
	private void myApps() {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
			startActivity(i);
			SharedPreferences pref = getSharedPreferences("rate",MODE_PRIVATE);
			Editor editor = pref.edit();
			editor.putInt("rater", 0).commit();
		} catch (Exception ae) {
			showMoreApps();
		}
	}
}
