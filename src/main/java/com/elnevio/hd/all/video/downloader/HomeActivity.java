/*
 * Serves as the start screen: it routes button taps and menu items to search, downloaded videos,
 * current downloads and settings, and interleaves interstitial ads from three SDKs. Every screen
 * opened with startActivityForResult comes back through onActivityResult, which shows the next ad
 * in a rotation whose starting point loadAds picks at random. The last search text is saved in
 * default preferences and restored on create. Back and the Exit menu item both go through
 * showRateDialog, whose wording and buttons depend on a counter kept in the "rate" preferences
 * file.
 */
package com.elnevio.hd.all.video.downloader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.elnevio.hd.all.video.downloader.utils.CommonUtils;
import com.elnevio.hd.all.video.downloader.videos.DownloadedVideos;
import com.elnevio.hd.all.video.downloader.videos.SearchVideos;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

public class HomeActivity extends ActionBarActivity {

    private ImageButton btnDownloading, btnVideos, btnMoreApps, btnSearch, btnSetting;
    private EditText etSearch;
    /**
     * One listener serves all five buttons by dispatching on view id. The request codes differ,
     * but onActivityResult ignores them.
     */
    private View.OnClickListener clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_search:
                    search();
                    break;
                case R.id.btn_videos:
                    startActivityForResult(new Intent(HomeActivity.this, DownloadedVideos.class), 103);
                    break;
                case R.id.btn_downloading:
                    startActivityForResult(new Intent(HomeActivity.this, DownloadingActivity.class), 201);
                    break;
                case R.id.btn_settings:
                    startActivityForResult(new Intent(HomeActivity.this, SettingsActivity.class), 200);
                    break;
                case R.id.btn_moreapps:
                    showMoreApps();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * A preloaded StartApp interstitial. It is replaced after each show, so the next one is
     * already loading.
     */
    private StartAppAd startAppAd;
    /**
     * The next ad source for showMoreApps: 0 is AppBrain, 1 is AppLovin and 2 is StartApp.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppAd.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");

        setContentView(R.layout.activity_home);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setTitle("");
        View actionCustomView = getLayoutInflater().inflate(
                R.layout.custom_sherlok_title_bar, null);
        if (actionBar != null && actionCustomView != null) {
            actionBar.setCustomView(actionCustomView);
        }
        etSearch = (EditText) findViewById(R.id.edit_search);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);

        btnVideos = (ImageButton) findViewById(R.id.btn_videos);
        btnMoreApps = (ImageButton) findViewById(R.id.btn_moreapps);
        btnDownloading = (ImageButton) findViewById(R.id.btn_downloading);
        btnSetting = (ImageButton) findViewById(R.id.btn_settings);

        // Restores the query last saved by search(); the empty default leaves the field blank.
        String value = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("query", "");
        if (value != null && value.length() > 0) {
            etSearch.setText(value);
        }

        // The SDKs are initialised before loadAds runs and before any button can reach
        // showMoreApps.
        AppBrain.init(this);
        AppLovinSdk.initializeSdk(this);
        loadAds();

        btnSearch.setOnClickListener(clicked);
        btnMoreApps.setOnClickListener(clicked);
        btnVideos.setOnClickListener(clicked);
        btnDownloading.setOnClickListener(clicked);
        btnSetting.setOnClickListener(clicked);
        // The keyboard's search action behaves like the search button. Other actions return false,
        // so default handling continues.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void search() {
        // Without a connection only an alert is shown; with one, empty text does nothing.
        if (CommonUtils.checkInternetConnection(this)) {
            String value = etSearch.getText().toString();
            if (value != null && value.length() > 0) {

                // commit() writes synchronously, so the query is stored before the search screen
                // opens.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("query", value).commit();

                Intent searchIntent = new Intent(this, SearchVideos.class);
                searchIntent.putExtra("query", value);
                startActivityForResult(searchIntent, 100);
            }
        } else {
            CommonUtils.showNetworkAlert(this);
        }
    }

    @Override
    public void onBackPressed() {
        showRateDialog(this);
    }

    private void loadAds() {
        // nextInt(3) returns 0, 1 or 2, so the first ad shown can come from any of the three SDKs.
        index = new Random().nextInt(3);
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd();
    }

    // Rotates between the AppBrain, StartApp and AppLovin interstitials.
    private void showMoreApps() {
        // Each call shows one ad and advances index: 0 shows AppBrain and moves to 1, 1 shows
        // AppLovin and moves to 2, and 2 shows StartApp and moves to 0. Starting at 1, three calls
        // show AppLovin, then StartApp, then AppBrain.
        if (index == 0) {
            index = 1;
            AppBrain.getAds().showInterstitial(this);
        } else if (index == 2) {
            index = 0;
            startAppAd.showAd();
            // The shown StartApp ad is replaced by a fresh instance that starts loading, ready for
            // its next turn.
            startAppAd = new StartAppAd(this);
            startAppAd.loadAd();
        } else {
            index = 2;
            AppLovinInterstitialAd.show(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whenever any launched screen returns, whatever the request or result code, so every
        // return shows the next ad in the rotation.
        showMoreApps();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            case R.id.menu_setting:
                // Settings
                startActivityForResult(new Intent(this, SettingsActivity.class), 104);
                break;

            case R.id.menu_current:
                // Current Downloadings
                startActivityForResult(new Intent(this, DownloadingActivity.class), 105);
                break;
            case R.id.downloads:
                startActivityForResult(new Intent(this, DownloadedVideos.class), 103);
                break;
            case R.id.menu_more_apps:
                // More Apps
                myApps();
                break;

            case R.id.menu_rate_apps:
                // Rate Apps
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    // Setting the counter to 0 makes later back presses show the plain exit
                    // prompt. This line runs only if startActivity did not throw; if it throws,
                    // the method returns false and the counter is unchanged.
                    getSharedPreferences("rate", MODE_PRIVATE).edit().putInt("rater", 0).commit();
                } catch (Exception anfe) {
                    return false;
                }
                break;

            case R.id.menu_exit:
                // Exit
                showRateDialog(this);
                break;

            default:
                return super.onOptionsItemSelected(aItem);
        }
        return true;
    }

    /**
     * My Apps Method
     */
    private void myApps() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.developer_link)));
            startActivity(intent);

        } catch (Exception anfe) {
            // If the developer link cannot be opened, an ad from the rotation is shown instead.
            showMoreApps();
        }
    }

    public void showRateDialog(final Context mContext) {
        // adChoice == 1 always uses AppBrain. Otherwise StartApp is used when startAppAd exists,
        // else AppBrain.
        final int adChoice = new Random().nextInt(3);
        String APP_TITLE = mContext.getResources().getString(R.string.app_name);
        final String APP_PNAME = mContext.getPackageName();

        String title = "Exit?";
        String message = "Are You Sure want to Exit?";
        String btn1text = "Yes";
        String btn2text = "No";
        final SharedPreferences prefs = mContext.getSharedPreferences("rate", MODE_PRIVATE);
        // The counter chooses the dialog: 1, which is also the value when the key is unset, asks
        // for a rating; 2 asks whether the user already rated; 0 gives a plain Yes/No exit prompt.
        final int value = prefs.getInt("rater", 1);
        if (value == 1) {
            title = "Rate " + APP_TITLE;
            message = "If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!";
            btn1text = "Rate Five Star";
            btn2text = "Remind Me Later";
        } else if (value == 2) {
            title = "Rate " + APP_TITLE;
            message = "If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!";
            btn1text = "Already rated?";
            btn2text = "Later";
        }

        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AppTheme));
        alertDialogBuilder.setTitle(title);
        // Cancelable, so Back dismisses the dialog without showing an ad or changing the counter.
        alertDialogBuilder.setMessage(message).setCancelable(true)
                .setPositiveButton(btn1text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // When the counter is 1 or 2, the positive button advances it with (value
                        // + 1) % 3, so 1 becomes 2 and 2 becomes 0. It then opens the store page
                        // and closes only the dialog. When the counter is 0, it shows an ad and
                        // finishes the activity.
                        if (value != 0) {
                            prefs.edit().putInt("rater", (value + 1) % 3).commit();
                            try {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "No app store found", Toast.LENGTH_SHORT).show();
                            }
                            dialog.cancel();
                        } else {
                            if (adChoice != 1) {
                                if (startAppAd != null) {
                                    startAppAd.showAd();
                                } else {
                                    AppBrain.getAds().showInterstitial(mContext);
                                }
                            } else {
                                AppBrain.getAds().showInterstitial(mContext);
                            }
                            finish();
                        }
                    }
                })

                .setNeutralButton(btn2text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // When the counter is 1 or 2, the neutral button shows an ad and finishes
                        // without changing the counter, so the same prompt returns next time. When
                        // the counter is 0 ("No"), it only closes the dialog.
                        if (value != 0) {
                            if (adChoice != 1) {
                                if (startAppAd != null) {
                                    startAppAd.showAd();
                                } else {
                                    AppBrain.getAds().showInterstitial(mContext);
                                }
                            } else {
                                AppBrain.getAds().showInterstitial(mContext);
                            }
                            finish();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
