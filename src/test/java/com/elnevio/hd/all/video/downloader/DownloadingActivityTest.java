/*
 * Robolectric tests of DownloadingActivity against the shadow DownloadManager. Each test enqueues
 * downloads in chosen states, saves their ids through CommonUtils, opens the screen, waits for the
 * list, and reads each row's texts. After the activity is destroyed, the ids written back to the
 * "Downloader" preferences show which downloads it kept. The tests check several behaviours: only
 * pending, running and paused downloads are listed and refreshed; a screen with none shows the
 * no-downloading text; and a confirmed cancel removes the download.
 */
package com.elnevio.hd.all.video.downloader;

import static com.elnevio.hd.all.video.downloader.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevio.hd.all.video.downloader.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadingActivityTest {

    /**
     * 5767168 bytes is exactly 5.5 × 1024 × 1024, so rows show "5.5 MB". A quarter of it, 1441792
     * bytes, gives 25%.
     */
    private static final long SIZE = 5767168;
    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    private ActivityController<DownloadingActivity> controller;
    private ListView list;

    @Before
    public void firstId() {
        // Robolectric's ids start at 0, Android's at 1: id 0 goes to another download first
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/")));
    }

    /** A download as DownloadRequester enqueues it, then in the given state. */
    private long download(String title, int status, long bytes) {
        // Each download gets its own address and a title, and the title is what rows() keys on.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/" + title)).setTitle(title));
        // The shadow request lets the test set status and byte counts directly, as the download
        // service would report them.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        request.setStatus(status);
        request.setTotalSize(SIZE);
        request.setBytesSoFar(bytes);
        return id;
    }

    private void open(Long... ids) throws Exception {
        CommonUtils.sDownloadIds = new ArrayList<>(List.of(ids));
        CommonUtils.saveArray(context);
        // Emptying the static list after saving leaves the stored copy as the only place the ids
        // remain.
        CommonUtils.sDownloadIds.clear();
        // setup runs create, start and resume, and visible attaches the window, so rows get laid
        // out and getChildAt returns them.
        controller = Robolectric.buildActivity(DownloadingActivity.class).setup().visible();
        list = (ListView) controller.get().findViewById(R.id.listSongs);
        // The list loads in background work, so this polls until either the list has an adapter or
        // the centre text is non-empty. The second condition covers a screen with nothing to list.
        waitUntil(() -> list.getAdapter() != null
                || !((TextView) controller.get().findViewById(R.id.tv_search_center_loading)).getText().toString().isEmpty());
        // A last idle runs any posted work, so rows are bound before the assertions read them.
        shadowOf(context.getMainLooper()).idle();
    }

    /** Each row's title and the rest of its texts. */
    private Map<String, String> rows() {
        // LinkedHashMap keeps list order for keySet checks; Map equality ignores order, so the
        // Map.of comparisons do not depend on it.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView progress = (TextView) row.findViewById(R.id.tv_row_song_bitrate);
            // For example, "Downloading | 25% Downloaded | 5.5 MB". A hidden progress text leaves
            // the middle empty, as in "Paused |  | 5.5 MB". Two rows with the same title would
            // collapse into one entry.
            rows.put(text(row, R.id.tv_row_song_title), text(row, R.id.tv_row_song_duration) + " | "
                    + (progress.getVisibility() == View.VISIBLE ? progress.getText() : "") + " | "
                    + text(row, R.id.tv_row_song_size));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<Long> saved() {
        SharedPreferences prefs = context.getSharedPreferences("Downloader", 0);
        List<Long> saved = new ArrayList<>();
        // Ids are read back as stored: a count under "Status_size" and each id under "Status_"
        // plus its index. A missing count gives an empty list.
        for (int i = 0; i < prefs.getInt("Status_size", 0); i++) {
            saved.add(prefs.getLong("Status_" + i, 0));
        }
        return saved;
    }

    @Test
    public void listsTheLiveDownloadsRefreshesThemAndKeepsTheirIds() throws Exception {
        long running = download("running", DownloadManager.STATUS_RUNNING, SIZE / 4);
        long paused = download("paused", DownloadManager.STATUS_PAUSED, 0);
        long pending = download("pending", DownloadManager.STATUS_PENDING, 0);
        long done = download("done", DownloadManager.STATUS_SUCCESSFUL, SIZE);
        long failed = download("failed", DownloadManager.STATUS_FAILED, 0);
        // The successful and failed downloads are saved too, but the expected map leaves them out.
        open(running, paused, pending, done, failed);
        assertEquals(Map.of("running", "Downloading | 25% Downloaded | 5.5 MB", "paused", "Paused |  | 5.5 MB",
                "pending", "Pending |  | 5.5 MB"), rows());
        // The first child is the running download, and its bar must agree with the 25% text.
        assertEquals(25, ((ProgressBar) list.getChildAt(0).findViewById(R.id.row_downloading_progress)).getProgress());

        shadowOf(shadowOf(manager).getRequest(running)).setBytesSoFar(SIZE / 2);
        // Advancing the main looper clock by three seconds lets the screen refresh and pick up
        // SIZE / 2, which shows as 50%.
        shadowOf(context.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Downloading | 50% Downloaded | 5.5 MB", rows().get("running"));
        // a paused download that goes on shows its progress again
        shadowOf(shadowOf(manager).getRequest(paused)).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(context.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Downloading | 0% Downloaded | 5.5 MB", rows().get("paused"));

        controller.pause().stop().destroy();
        // Only the live ids are written back; the finished and failed ones are dropped.
        assertEquals(List.of(running, paused, pending), saved());

        // leaving before the list has loaded keeps the saved ids
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // With the paused executor the list task never runs, so this screen is torn down before
        // its list loads.
        Robolectric.buildActivity(DownloadingActivity.class).setup().pause().stop().destroy();
        assertEquals(List.of(running, paused, pending), saved());
    }

    @Test
    public void noLiveDownloadShowsNoDownloading() throws Exception {
        open(download("done", DownloadManager.STATUS_SUCCESSFUL, SIZE));
        assertEquals(context.getString(R.string.no_downloading),
                text(controller.get().getWindow().getDecorView(), R.id.tv_search_center_loading));
        controller.pause().stop().destroy();
        // With no live download, the saved list ends up empty.
        assertEquals(List.of(), saved());
    }

    @Test
    public void cancelAsksThenRemovesTheDownload() throws Exception {
        long running = download("running", DownloadManager.STATUS_RUNNING, 0);
        long paused = download("paused", DownloadManager.STATUS_PAUSED, 0);
        open(running, paused);
        list.getChildAt(0).findViewById(R.id.img_row_song_more).performClick();
        // The row's more button opens a confirmation; the negative button leaves both rows in
        // place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(context.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.img_row_song_more).performClick();
        // The positive button cancels: the row goes, and a query by that id no longer finds the
        // download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(context.getMainLooper()).idle();
        assertEquals(List.of("paused"), new ArrayList<>(rows().keySet()));
        assertFalse(manager.query(new DownloadManager.Query().setFilterById(running)).moveToFirst());
        controller.pause().stop().destroy();
        assertEquals(List.of(paused), saved());
    }
}
