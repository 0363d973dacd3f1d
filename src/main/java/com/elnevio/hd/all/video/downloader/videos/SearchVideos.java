/*
 * Searches for videos with the current query and fills a grid with the results one page at a time.
 * LoadingVideos asks Parser for one page of results, then starts one GetVideo task per result;
 * each GetVideo looks up the available formats and adds the video to the grid only if it has at
 * least one. Reaching the last grid item requests the next page, gated by the shared fields
 * pageNo, serverpage, pageLimit and isFirstLoaded. Picking a result opens a format list, and
 * LoadVideoUrl then resolves the stream address and plays, opens or downloads it. Returning from
 * any screen started for a result shows the next interstitial ad in a fixed rotation.
 */
package com.elnevio.hd.all.video.downloader.videos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.applovin.adview.AppLovinInterstitialAd;
import com.elnevio.hd.all.video.downloader.DownloadingActivity;
import com.elnevio.hd.all.video.downloader.HomeActivity;
import com.elnevio.hd.all.video.downloader.R;
import com.elnevio.hd.all.video.downloader.SettingsActivity;
import com.elnevio.hd.all.video.downloader.lazyloader.ImageLoader;
import com.elnevio.hd.all.video.downloader.lazyloader.LargerImageLoader;
import com.elnevio.hd.all.video.downloader.utils.CommonUtils;
import com.elnevio.hd.all.video.downloader.utils.MyUtility;
import com.elnevio.hd.all.video.downloader.utils.VideoFormat;
import com.elnevio.hd.all.video.downloader.videos.async.DownloadRequester;
import com.elnevio.hd.all.video.downloader.videos.utils.HDVideo;
import com.elnevio.hd.all.video.downloader.videos.utils.Parser;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppAd;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Activity that searches for videos and shows the results in a paged grid. Each result can be
 * played, opened in another player, downloaded or inspected.
 */

public class SearchVideos extends ActionBarActivity implements SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener {
    /**
     * Used as the search text when the starting Intent has no extras; otherwise it is replaced by
     * the "query" extra, and later by each submitted search.
     */
    private String query = "shreya";
    private SearchView mSearchView;
    private GridView grid;
    private VideoListAdapter adapter;
    private LoadingVideos loadingVideosAsync;
    private LoadVideoUrl loadVideoUrlAsync;
    /**
     * pageNo is the last page requested and serverpage is moved up once a requested page has
     * parsed while the grid already holds videos. pageLimit caps paging and comes from the
     * "pagelimit" preference.
     */
    private int pageNo = 1, serverpage = 1, pageLimit = 10;
    private LinearLayout linear, linCenter;
    private ProgressBar progress;
    private TextView tvMessage;
    public ImageLoader imageLoader;
    private LargerImageLoader lImageLoader;
    /**
     * Selects which ad network shows next in showMoreApps. It starts at a random value from 0 to
     * 2.
     */
    private int index = 0;
    private StartAppAd startAppAd;
    /**
     * Paging gate read by getView. Each LoadingVideos clears it when it starts, and the GetVideo
     * for the last result of a page sets it again.
     */
    boolean isFirstLoaded = true;

    @Override
    public void onLowMemory() {
        // Both loaders may be unset if memory runs low before onCreate has built them, hence the
        // null checks.
        if (imageLoader != null)
            imageLoader.clearCache();
        if (lImageLoader != null)
            lImageLoader.clearCache();
        super.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_downloader_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // mSearchView only exists once the menu has been inflated; onOptionsItemSelected and the
        // query callbacks rely on this call having run.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint("Search Videos");
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnSuggestionListener(this);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setTitle("");
        View actionCustomView = getLayoutInflater().inflate(R.layout.custom_sherlok_title_bar,
                null);
        if (actionBar != null && actionCustomView != null) {
            actionBar.setCustomView(actionCustomView);
        } else
            Log.e("TITLE ERROR", "action is null");
        imageLoader = new ImageLoader(this);
        lImageLoader = new LargerImageLoader(this);
        // When the activity is launched with extras, the search text comes from the "query" extra
        // instead of the default.
        if (getIntent().getExtras() != null) {
            query = getIntent().getStringExtra("query");
        }
        setTitles("Search result of " + query);
        // A missing preference falls back to "10", and a value that does not parse leaves
        // pageLimit at its default of 10.
        try {
            String value = PreferenceManager.getDefaultSharedPreferences(this).getString("pagelimit",
                    "10");
            pageLimit = Integer.parseInt(value);
        } catch (Exception e) {
        }
        grid = (GridView) findViewById(R.id.grid_videos);
        linear = (LinearLayout) findViewById(R.id.linear_loading_bottom);
        linear.setVisibility(View.GONE);
        linCenter = (LinearLayout) findViewById(R.id.linSearchCenter);
        progress = (ProgressBar) findViewById(R.id.progessSearch);
        tvMessage = (TextView) findViewById(R.id.tv_search_center_loading);
        tvMessage.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        // Ads are loaded before the first search so the rotation in showMoreApps has an ad object
        // ready.
        loadAds();
        // Kept in a field so onDestroy and a new submitted search can cancel it.
        loadingVideosAsync = new LoadingVideos();
        loadingVideosAsync.execute(new String[] {
            query
        });

    }

    private void setTitles(String title) {
        ((TextView) findViewById(R.id.text_loading_videos)).setText(title);
    }

    private void loadAds() {
        // nextInt(3) yields 0, 1 or 2, so the first ad shown varies between runs.
        index = new Random().nextInt(3);
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd();
    }

    /**
     * Shows one interstitial and moves index to the next state, giving the cycle 0 → 1 → 2 → 0.
     * For example, starting at 0 it shows the index-0 ad and sets 1; the next call shows the
     * else-branch ad and sets 2; the call after that shows the StartAppAd and sets 0.
     */
    private void showMoreApps() {
        if (index == 0) {
            index = 1;
            AppBrain.getAds().showInterstitial(this);
        }
        else if (index == 2) {
            index = 0;
            startAppAd.showAd();
            // The StartAppAd object is replaced and a new ad loaded right after showing, so the
            // next turn of the cycle has a loaded ad.
            startAppAd = new StartAppAd(this);
            startAppAd.loadAd();
        }
        else {
            index = 2;
            AppLovinInterstitialAd.show(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a page load that is still running so its onPostExecute does not touch views of a
        // destroyed activity.
        if (loadingVideosAsync != null
                && loadingVideosAsync.getStatus() != AsyncTask.Status.FINISHED)
            loadingVideosAsync.cancel(true);
        loadingVideosAsync = null;
        // Also cancels a video address lookup, and closes its dialog with this screen.
        if (loadVideoUrlAsync != null && loadVideoUrlAsync.getStatus() != AsyncTask.Status.FINISHED) {
            loadVideoUrlAsync.cancel(true);
            loadVideoUrlAsync.mprogress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started for a result (settings 104, current downloads 105, external player
        // 300) triggers the next ad when it returns.
        showMoreApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.action_search:
                mSearchView.setIconified(false);
                break;
            case R.id.menu_home:
                Intent in = new Intent(this, HomeActivity.class);
                // CLEAR_TOP plus finish() returns to an existing home screen and removes this
                // search screen from the back stack. The downloads entry below follows the same
                // pattern.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
                break;
            case R.id.menu_setting:
                startActivityForResult(new Intent(this, SettingsActivity.class), 104);
                break;
            case R.id.menu_current:
                startActivityForResult(new Intent(this, DownloadingActivity.class), 105);
                break;
            case R.id.downloads:
                Intent videosIntent = new Intent(this, DownloadedVideos.class);
                videosIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(videosIntent);
                finish();
                break;
            case R.id.menu_more_apps:
                showMoreApps();
                break;
            case R.id.menu_rate_apps:
                // Opens this app's page in a store app. If none is installed, a toast is shown and
                // the preference write below is skipped by the early break.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
                    break;
                }
                SharedPreferences vSharedPreferences = getSharedPreferences("rate", MODE_PRIVATE);
                // Stores rater = 0 in the "rate" preferences only after the store was launched.
                vSharedPreferences.edit().putInt("rater", 0).commit();
                break;
            default:
                // Returning false lets the framework handle menu ids not listed here.
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly rather than using the default back handling.
        finish();
    }

    /**
     * Display the options menu for a video: play, open in another player, download or show its
     * properties.
     * 
     * @param video the selected HDVideo.
     */
    public void showVideoOptions(final HDVideo video) {
        AlertDialog.Builder choiceDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AppTheme));
        choiceDialogBuilder.setTitle(video.getName());
        // The click index follows the order of R.array.options_web: 0, 1 and 2 open the format
        // list with the matching operation code for LoadVideoUrl, and 3 shows the properties
        // dialog.
        choiceDialogBuilder.setItems(R.array.options_web, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        try {
                            // Play Video
                            showVideoFormatOptions(video, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // open in another player
                            showVideoFormatOptions(video, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            // Download the video
                            showVideoFormatOptions(video, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            // Properties of the video
                            CommonUtils.showVideoFilePropertiesDialog(SearchVideos.this,
                                    video, lImageLoader);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
                // The menu is closed after any choice, including one whose action threw.
                dialog.dismiss();
            }
        });
        choiceDialogBuilder.create().show();
    }

    // Opening video in some player or downloading video after selecting format from list
    public void showVideoFormatOptions(final HDVideo video, final int operation) {
        AlertDialog.Builder choiceDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AppTheme));
        // The formats come from the utility that GetVideo attached. When the list is null, no
        // dialog is shown and the tap does nothing.
        final List<VideoFormat> lVideoFormatList = video.getUtility().getAllFormats();
        if (lVideoFormatList != null) {
            // Labels are built in list order, so the clicked position indexes the same entry in
            // lVideoFormatList.
            final String[] lVidFormArrStr = new String[lVideoFormatList.size()];
            int i = 0;
            for (VideoFormat lVideoFormat : lVideoFormatList) {
                lVidFormArrStr[i] = lVideoFormat.toString();
                i++;
            }
            choiceDialogBuilder.setTitle(video.getName());
            choiceDialogBuilder.setItems(lVidFormArrStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pItemClicked) {
                    // Stored in a field so onDestroy can cancel the lookup and close its progress
                    // dialog.
                    loadVideoUrlAsync = new LoadVideoUrl(video,
                            lVideoFormatList.get(pItemClicked), operation);
                    loadVideoUrlAsync.execute();
                    dialog.dismiss();
                }
            });
            choiceDialogBuilder.create().show();
        }
    }

    /**
     * Inner class used to retrieve the actual video url to stream from YouTube.
     */
    class LoadVideoUrl extends AsyncTask<Void, Void, Uri> {
        private VideoFormat format;
        private HDVideo video;
        /**
         * Replaced in doInBackground by the cleaned title; it is kept only if reading the title
         * throws before assignment.
         */
        private String fileName = " video";
        private ProgressDialog mprogress;
        /**
         * Operation code: 0 plays in the built-in player, 1 opens an external player, 2 downloads.
         */
        private int operation = 0;

        /**
         * Constructor for the LoadVideoUrl class.
         * 
         * @param pVideo a HDVideo to be streamed from YouTube.
         * @param pFormat the selected video format.
         * @param opr 0 to play, 1 to open in another player, 2 to download.
         */
        LoadVideoUrl(HDVideo pVideo, VideoFormat pFormat, int opr) {
            format = pFormat;
            video = pVideo;
            operation = opr;
        }

        @Override
        protected void onPreExecute() {
            mprogress = new ProgressDialog(SearchVideos.this);
            // The spinner cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute closes it.
            mprogress.setCancelable(false);
            mprogress.setMessage("Please wait! While getting Video Information");
            mprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mprogress.show();
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(Void... pParams) {
            String lUriStr = null;
            try {
                // Builds the file extension from the codec; for example a codec of "mp4" gives
                // ".mp4".
                String fileType = "." + format.getCodec();
                fileName = video.getUtility().getTitle();
                if (fileName != null) {
                    // Characters in this list are removed from the title so it can be used as a
                    // file name. For example, the title `A:B?C` becomes "ABC".
                    String[] reservedChars = {
                            "|", "\\", "?", "*", "<", "\"", ":", ">"
                    };
                    for (String c : reservedChars) {
                        if (fileName.contains(c)) {
                            fileName = fileName.replace(c, "");
                        }
                    }
                    // Titles longer than 20 characters are cut to their first 20. A 25-character
                    // title keeps characters 0 to 19.
                    int max = 20;
                    if (fileName.length() > max)
                        fileName = fileName.substring(0, max);
                }
                video.setFileType(fileType);
                video.setName(fileName);
                // Any exception leaves lUriStr null, so the task returns null and onPostExecute
                // only logs the failure.
                lUriStr = video.getUtility().getVideoUri(format);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(),
                        "Error occurred while retrieving information from YouTube.", e);
            }
            return lUriStr != null ? Uri.parse(lUriStr) : null;
        }

        @Override
        protected void onPostExecute(Uri pResult) {
            super.onPostExecute(pResult);
            // The spinner is closed first so it goes away whether or not an address was found.
            mprogress.dismiss();
            if (pResult != null) {
                // Every branch below reads the path from the video, so it must be set before the
                // switch.
                video.setPath(pResult);
                switch (operation) {
                    case 0:
                        // Playing the selected video from video resolution list
                        try {
                            Intent intent = new Intent(SearchVideos.this,
                                    HDVideoPlayerActivity.class);
                            intent.putExtra("video", video);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Opening the selected video in some player from video resolution list
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(video.getPath(), "video/*");
                            // Started for a result with code 300 so that coming back from the
                            // player runs showMoreApps.
                            startActivityForResult(intent, 300);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SearchVideos.this, "No player found for this video",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // downloading the selected video from video resolution list
                        try {
                            // DownloadRequester receives the arguments in this order: stream
                            // address, cleaned name, file extension.
                            String[] downloadArgs = new String[] {
                                    String.valueOf(video.getPath()), video.getName(),
                                    video.getFileType()
                            };
                            new DownloadRequester(SearchVideos.this).execute(downloadArgs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            else
                Log.e(getClass().getSimpleName(),
                        "Error occurred while retrieving information from YouTube.");
        }
    }

    /**
     * Inner class used to load one page of search results and start resolving each found video.
     */
    class LoadingVideos extends AsyncTask<String, Void, Uri> {

        /**
         * Stays null when parsing fails, which onPostExecute treats as a page with no results.
         */
        ArrayList<HDVideo> localVideos = null;

        @Override
        protected void onPreExecute() {
            // Clearing the gate stops getView from requesting another page while this one is in
            // progress.
            isFirstLoaded = false;
            // A null adapter means this is the first page of a query: show the full-screen loading
            // state. Later pages show the small bottom loader instead.
            if (adapter == null) {
                tvMessage.setText("Loading... It may take some time,\nPlease wait!!");
                linCenter.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
            }
            else {
                linear.setVisibility(View.VISIBLE);
                setTitles("Loading Page " + pageNo);
            }
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(String... pParams) {
            try {
                // The parameter is either the plain query or the query with "&page=N" added by
                // getView.
                localVideos = Parser.parseVideos(pParams[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The Uri result is always null and is not used; the parsed list is passed on through
            // localVideos instead.
            return null;
        }

        @Override
        protected void onPostExecute(Uri pResult) {
            super.onPostExecute(pResult);
            // The first page creates an empty adapter. Videos are added later, one by one, by the
            // GetVideo tasks.
            if (adapter == null) {
                grid.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                linCenter.setVisibility(View.GONE);
                adapter = new VideoListAdapter(new ArrayList<HDVideo>());
                grid.setAdapter(adapter);
            }
            else
                linear.setVisibility(View.GONE);
            if (localVideos != null) {
                // Starts one GetVideo task per parsed result, each told its position so the last
                // one can re-open paging.
                for (int i = 0; i < localVideos.size(); i++) {
                    new GetVideo(localVideos, i).execute();
                }
            }
            // The title counts parsed results, including ones that may later be dropped for having
            // no formats.
            if (localVideos != null && localVideos.size() > 0) {
                setTitles(localVideos.size() + " Videos found of " + query);
            }
            // A search whose first page holds no video at all shows the "no result" text as well.
            if ((localVideos == null || localVideos.isEmpty()) && adapter.getCount() == 0) {
                linCenter.setVisibility(View.VISIBLE);
                tvMessage.setText(getString(R.string.no_result_video, "\"" + query + "\""));
            }
            // The GetVideo tasks for this page have only just been started, so the count reflects
            // earlier pages. On the first page the adapter is empty and serverpage stays 1;
            // getView then sees 1 == 1 and asks for page 2; when page 2 parses, page 1's videos
            // are in the grid and serverpage becomes 2, matching pageNo again.
            if (adapter != null && adapter.getCount() > 0) {
                serverpage++;
                tvMessage.setVisibility(View.INVISIBLE);
                // nextInt(16) returns 0 about once in 16 loads, which is when the rate dialog is
                // offered.
                int res = new Random().nextInt(16);
                if (res == 0) {
                    CommonUtils.showRateDialogAlert(SearchVideos.this);
                }
            }

        }
    }

    /**
     * Private class used to display each individual video in the grid of search results. Loads
     * the next page when the last item is shown.
     */
    private class VideoListAdapter extends BaseAdapter {
        /**
         * Grows only through addVideo and is never cleared; a new search builds a new adapter
         * instead.
         */
        private ArrayList<HDVideo> arList;
        private LayoutInflater inflater = null;

        /**
         * Constructor taking the list of videos to display. 'inflater' is used to define the
         * layout_inflater System Service.
         * 
         * @param pVideoArrayList ArrayList of videos to be displayed
         */
        VideoListAdapter(ArrayList<HDVideo> pVideoArrayList) {
            arList = pVideoArrayList;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arList.size();
        }

        /**
         * notifyDataSetChanged redraws the grid, and that redraw can reach the last position and
         * trigger paging in getView.
         */
        void addVideo(HDVideo video) {
            arList.add(video);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder only
            // when no old row is passed in.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.row_grid_video, null);
                holder = new ViewHolder();
                holder.image = (ImageView) vi.findViewById(R.id.img_grid_vid);
                holder.tvname = (TextView) vi.findViewById(R.id.tv_grid_title);
                holder.tvDuration = (TextView) vi.findViewById(R.id.tv_grid_vid_duration);
                holder.imageMore = (ImageButton) vi.findViewById(R.id.imbtn_grid_more);
                vi.setTag(holder);
            }
            else
                holder = (ViewHolder) vi.getTag();
            final HDVideo video = arList.get(position);
            // Selecting the title view lets a marquee-style title scroll, if the layout enables
            // it.
            holder.tvname.setSelected(true);
            holder.tvname.setText(video.getName());
            holder.tvDuration.setText(video.getDuration());
            // The placeholder shows while the thumbnail loads, and the same image is shown if
            // loading fails.
            Picasso.with(SearchVideos.this).load(video.getThumbUrl()).error(R.drawable.thumb)
                    .placeholder(R.drawable.thumb).into(holder.image);
            // A plain tap goes straight to the format list with operation 0 (play).
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoFormatOptions(video, 0);
                }
            });
            holder.imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoOptions(video);
                }
            });
            vi.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showVideoOptions(video);
                    return true;
                }
            });
            // The next page is requested only when the last row is drawn, the previous page has
            // finished parsing (serverpage == pageNo), fewer than pageLimit pages have been asked
            // for, and every GetVideo of the last page has finished (isFirstLoaded). With
            // pageLimit 10, requests stop once pageNo reaches 10.
            if (position == arList.size() - 1 && serverpage == pageNo && pageNo < pageLimit
                    && isFirstLoaded) {
                pageNo++;
                loadingVideosAsync = new LoadingVideos();
                loadingVideosAsync.execute(new String[] {
                        query + "&page=" + pageNo
                });

            }
            return vi;
        }

    }

    /**
     * Private class used to hold the display objects within each grid element.
     */
    private class ViewHolder {
        /**
         * Cached row views, so recycled rows skip findViewById.
         */
        TextView tvname, tvDuration;
        ImageView image;
        ImageButton imageMore;
    }

    @Override
    public boolean onQueryTextSubmit(String newQuery) {
        // An empty or null submission leaves the current results and paging untouched.
        if (newQuery != null && newQuery.length() > 0) {
            query = newQuery;
            // Dropping the adapter makes the next LoadingVideos show the full-screen loading state
            // and build a fresh grid adapter. Clearing isFirstLoaded stops getView from paging the
            // old query in the meantime, and the page count starts again. A page of the old query
            // that is still loading is cancelled.
            adapter = null;
            isFirstLoaded = false;
            pageNo = 1;
            serverpage = 1;
            if (loadingVideosAsync != null && loadingVideosAsync.getStatus() != AsyncTask.Status.FINISHED)
                loadingVideosAsync.cancel(true);
            loadingVideosAsync = new LoadingVideos();
            loadingVideosAsync.execute(new String[] {
                query
            });
        }
        // Returning true marks the submission as handled by this activity.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone starts no search; only a submitted query reloads the grid.
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves suggestion selection to the default behaviour.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Returning true consumes a suggestion click without starting a search.
        return true;
    }

    /**
     * Resolves the available formats for one search result and adds it to the grid only when at
     * least one format exists.
     */
    class GetVideo extends AsyncTask<Void, Void, Boolean> {
        private HDVideo video;
        /**
         * This index is the result's position within its page; it hides the activity's ad index
         * field. max is the position of the page's last result.
         */
        private int max, index;

        GetVideo(List<HDVideo> localVideos, int ind) {
            video = localVideos.get(ind);
            // For a page of 5 results max is 4, so the task built with ind 4 re-opens paging.
            max = localVideos.size() - 1;
            index = ind;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While the grid is still empty, the full-screen spinner stays visible as results
            // resolve.
            if (adapter != null && adapter.getCount() == 0) {
                progress.setVisibility(View.VISIBLE);
                linCenter.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Boolean doInBackground(Void... pParams) {
            video = getVideoUri(video);
            return video != null;
        }

        private HDVideo getVideoUri(HDVideo video) {
            try {
                // The lookup runs on the background thread. An empty or null format list, or any
                // exception, yields null, and the video is then left out of the grid.
                MyUtility utility = new MyUtility(video.getYtVideoId());
                if (utility.getAllFormats() != null && utility.getAllFormats().size() > 0) {
                    video.setUtility(utility);
                }
                else
                    video = null;
            } catch (Exception e) {
                video = null;
            }
            return video;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A video is added only if the lookup succeeded and an adapter exists to receive it.
            if (result && adapter != null && video != null) {
                adapter.addVideo(video);
            }
            // When the task for the last position of the page finishes: if nothing has been shown,
            // the "no result" text appears, and paging is re-enabled.
            if (index == max) {
                if (adapter == null || adapter.getCount() == 0) {
                    tvMessage.setText(getString(R.string.no_result_video, "\"" + query + "\""));
                    tvMessage.setVisibility(View.VISIBLE);
                }
                isFirstLoaded = true;
            }
            // As soon as at least one video is in the grid, every loading and message overlay is
            // hidden.
            if (adapter != null && adapter.getCount() > 0) {
                progress.setVisibility(View.GONE);
                linCenter.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
            }

        }
    }

}
