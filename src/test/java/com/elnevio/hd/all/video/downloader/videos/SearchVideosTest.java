/*
 * Tests the search screen against the local video site started once for the class through
 * Screens.startSite. Each search builds SearchVideos with a query extra and waits until the grid's
 * adapter and its drawn cells reach an expected count. The tests then check titles, durations,
 * paging, the format dialog, playback, opening in another player, downloading and properties.
 * Before each test pagelimit is set to 1, so only the first page of four results loads unless a
 * test raises it. Some tests swap the AsyncTask executor for a paused one to act while background
 * work is still pending.
 */
package com.elnevio.hd.all.video.downloader.videos;

import static com.elnevio.hd.all.video.downloader.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elnevio.hd.all.video.downloader.R;
import com.elnevio.hd.all.video.downloader.Screens;
import com.elnevio.hd.all.video.downloader.utils.CommonUtils;
import com.elnevio.hd.all.video.downloader.utils.MyUtility;
import com.elnevio.hd.all.video.downloader.utils.VideoFormat;
import com.elnevio.hd.all.video.downloader.videos.async.DownloadRequester;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The tall-screen qualifier lets the grid lay out every cell of the loaded pages at once, which
 * shown() and the child-count waits depend on, since a grid creates views only for cells on
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchVideosTest {

    /**
     * The address the site gives for cat001 in format 22, the 720p mp4 that heads the format list.
     */
    private static final String STREAM = "http://localhost:8765/stream?id=cat001&itag=22";
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<SearchVideos> controller;
    private SearchVideos activity;
    private GridView grid;

    @BeforeClass
    public static void site() {
        Screens.startSite();
    }

    @Before
    public void onePage() {
        // commit writes synchronously, so the limit is in place before the activity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pagelimit", "1").commit();
    }

    private void search(String query) {
        Intent intent = new Intent(context, SearchVideos.class).putExtra("query", query);
        // visible() attaches the window, without which the grid would lay out no cells to read.
        controller = Robolectric.buildActivity(SearchVideos.class, intent).setup().visible();
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.grid_videos);
    }

    /**
     * Each entry is a drawn cell's title and duration joined by one space, so it covers only cells
     * that have been laid out.
     */
    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            shown.add(((TextView) cell.findViewById(R.id.tv_grid_title)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.tv_grid_vid_duration)).getText());
        }
        return shown;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void searchAndLoad(String query, int videos) throws Exception {
        search(query);
        // The adapter reaching the count does not yet mean the cells exist, so a second wait lets
        // layout catch up before cells are read.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == videos);
        waitUntil(() -> grid.getChildCount() == videos);
    }

    /** The first video's formats, then the one chosen of them after the given option. */
    private void chooseFormat(int option) throws Exception {
        searchAndLoad("cat", 4);
        // The more button opens the per-video menu; the tests use 1 to open in another player, 2
        // to download and 3 for properties, and 1 and 2 then show the format dialog.
        grid.getChildAt(0).findViewById(R.id.imbtn_grid_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        // cat001 offers formats 22 and 18, listed as 720p then 240p.
        assertArrayEquals(new CharSequence[] {"720p (mp4)", "240p (mp4)"}, shadowOf(formats).getItems());
        shadowOf(formats).clickOnItem(0);
    }

    @Test
    public void showsEachVideoOfThePageWithTitleAndDuration() throws Exception {
        searchAndLoad("cat", 4);
        // the page's last video (Cat Playing Piano) is kept too
        assertEquals(List.of("Funny Cat: The \"Compilation\" 3:12", "Cat Meets Cucumber 0:45",
                "Sleepy Cat on a Sunny Window 2:05", "Cat Playing Piano 1:30"), shown());
        assertEquals("4 Videos found of cat", text(R.id.text_loading_videos));
    }

    @Test
    public void noMatchAndNoFormatsShowTheNoResultText() throws Exception {
        // The site answers an unknown id with status=fail, and MyUtility then reports no formats.
        assertTrue(new MyUtility("unknown").getAllFormats().isEmpty());
        search("zzz");
        waitUntil(() -> text(R.id.tv_search_center_loading).equals("No result found for \"zzz\""));
        // the site finds one video, which has no formats
        search("doors");
        waitUntil(() -> text(R.id.tv_search_center_loading).equals("No result found for \"doors\""));
        // The one video found for doors has no formats and is dropped, which leaves the adapter
        // empty.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void theLastCellLoadsTheNextPageUpToTheLimit() throws Exception {
        searchAndLoad("cat", 4);
        // The sleep and the idle give the last cell's handler time to ask for another page; with
        // the limit at 1 the count must stay at 4.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getCount());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pagelimit", "10").commit();
        // page 2 holds cat005 and cat006, which has no formats
        searchAndLoad("cat", 5);
        assertEquals("Kittens vs. Cat Toys 4:20", shown().get(4));
    }

    private void submit(String query) {
        ((SearchView) ReflectionHelpers.getField(activity, "mSearchView")).setQuery(query, true);
    }

    @Test
    public void aNewQueryInTheActionBarStartsANewSearch() throws Exception {
        // With a limit of 2, cat loads four videos from page 1 and one from page 2, giving the 5
        // waited for next.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pagelimit", "2").commit();
        searchAndLoad("cat", 5);
        submit("dog");
        waitUntil(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        assertEquals(List.of("Dog Learns to Skate 2:40", "Dog Rescue Story 6:15"), shown());
        // the new query pages from its own first page: 4 videos, then 3 of the next 4
        submit("a");
        waitUntil(() -> grid.getAdapter().getCount() == 7);

        // a query submitted while the first page still loads replaces that page
        PausedExecutorService background = new PausedExecutorService();
        // From here on, background tasks run only when runAll is called, so the first page for cat
        // is still pending when dog is submitted.
        ShadowPausedAsyncTask.overrideExecutor(background);
        search("cat");
        submit("dog");
        // runAll returns how many tasks it ran, so the wait ends only once nothing is left queued
        // and dog's two cells have been drawn.
        waitUntil(() -> background.runAll() == 0 && grid.getChildCount() == 2);
        assertEquals(List.of("Dog Learns to Skate 2:40", "Dog Rescue Story 6:15"), shown());
    }

    @Test
    public void playShowsTheFormatsAndPlaysTheChosenStream() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        searchAndLoad("cat", 4);
        // Clicking a cell goes straight to the format dialog, without the per-video menu.
        grid.getChildAt(0).performClick();
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"720p (mp4)", "240p (mp4)"}, shadowOf(formats).getItems());
        shadowOf(formats).clickOnItem(0);
        // The stream address is looked up in the background, so the player is started only after
        // that lookup finishes.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(HDVideoPlayerActivity.class.getName(), play.getComponent().getClassName());

        HDVideoPlayerActivity player = Robolectric.buildActivity(HDVideoPlayerActivity.class, play).setup().get();
        View video = player.findViewById(android.R.id.content);
        android.widget.VideoView view = (android.widget.VideoView) ((android.view.ViewGroup) video).getChildAt(0);
        assertEquals(STREAM, shadowOf(view).getVideoURIString());
        // START shows that the player called start on the view as well as setting its address.
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // leaving while the address is looked up closes its dialog, and nothing plays
        ShadowPausedAsyncTask.overrideExecutor(background);
        grid.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The dialog showing is the progress dialog of the lookup, which stays open because the
        // paused executor has not run the lookup yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Running the queued lookup after destroy, then idling so its result reaches the main
        // thread, must still start no player.
        background.runAll();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachFormatGetsItsOwnStreamOrTheNextSupportedOne() throws Exception {
        // 5 is not offered, and the next supported format, 18, is
        assertEquals("http://localhost:8765/stream?id=cat001&itag=18",
                new MyUtility("cat001").getVideoUri(new VideoFormat(5)));
        // the first format offered, 13, is one the app does not list
        MyUtility clip = new MyUtility("mob001");
        // mob001 offers 13 and 22, but only 22 is listed, as 720p.
        assertEquals("[720p (mp4)]", clip.getAllFormats().toString());
        assertEquals("http://localhost:8765/stream?id=mob001&itag=22", clip.getVideoUri(clip.getAllFormats().get(0)));
    }

    @Test
    public void openInAnotherPlayerSendsTheStream() throws Exception {
        chooseFormat(1);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STREAM, view.getDataString());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void downloadRequestsTheStreamUnderTheCleanedTitle() throws Exception {
        // The list of download ids is static and outlives other tests, so it is cleared to make
        // indices 0 and 1 belong to this test.
        CommonUtils.sDownloadIds.clear();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's ids start at 0, Android's at 1: id 0 goes to another download first
        manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://localhost/")));
        chooseFormat(2);
        waitUntil(() -> CommonUtils.sDownloadIds.size() == 1);
        long id = CommonUtils.sDownloadIds.get(0);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(STREAM, shadowOf(request).getUri().toString());
        // The expected title is the first 20 characters of "Funny Cat The Compilation", the title
        // with its colon and quotes removed.
        assertEquals("Funny Cat The Compil", shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getDestination().getPath()
                .endsWith("/HD_Videos_Downloader/Funny Cat The Compil.mp4"));
        // Because id 0 was taken above, the app's id is not 0 and cannot be mistaken for the
        // default returned when Status_0 is missing.
        assertEquals(id, context.getSharedPreferences("Downloader", 0).getLong("Status_0", 0));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your Downloading will be starting shortly"));

        // an address that is signed keeps its plus sign and its encoded slash
        String signed = STREAM + "&sig=a+b%2Fc";
        // The requester is called directly with an address, a title and an extension, to check
        // that the address reaches the download manager exactly as given.
        new DownloadRequester(activity).execute(signed, "signed", ".mp4");
        waitUntil(() -> CommonUtils.sDownloadIds.size() == 2);
        assertEquals(signed, shadowOf(shadowOf(manager).getRequest(CommonUtils.sDownloadIds.get(1)))
                .getUri().toString());
    }

    @Test
    public void propertiesShowNameDurationAndDescription() throws Exception {
        searchAndLoad("cat", 4);
        grid.getChildAt(0).findViewById(R.id.imbtn_grid_more).performClick();
        // Item 3 of the per-video menu opens the properties dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Funny Cat: The \"Compilation\"",
                ((TextView) dialog.findViewById(R.id.dialog_list_filename)).getText().toString());
        assertEquals("3:12", ((TextView) dialog.findViewById(R.id.dialog_list_file_duration)).getText().toString());
        // The dialog's date field shows the video's description here.
        assertEquals("Cats doing funny things for three minutes.",
                ((TextView) dialog.findViewById(R.id.dialog_list_file_dom)).getText().toString());
    }

    @Test
    public void lowMemoryClearsBothImageCaches() throws Exception {
        searchAndLoad("cat", 4);
        Screens.assertLowMemoryClearsBothCaches(activity);
    }
}
