/*
 * Checks the downloaded-videos screen against real files created in the HD_Videos_Downloader
 * folder of external storage: a 1 KB a.mp4 that the media player shadow cannot read, and a 5.5 MB
 * b.mp4 registered as a 125-second video. Each test opens the activity and waits until the list
 * has rows or the centre text is set. It then drives the rows, each row's more-button menu, the
 * dialogs and the player screen. Menu entries are chosen by index; the assertions show 1 opens, 2
 * deletes, 3 shares and 4 shows properties.
 */
package com.elnevio.hd.all.video.downloader.videos;

import static com.elnevio.hd.all.video.downloader.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnevio.hd.all.video.downloader.R;
import com.elnevio.hd.all.video.downloader.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DownloadedVideosTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File folder = new File(Environment.getExternalStorageDirectory(), "HD_Videos_Downloader");
    private File a, b;
    private DownloadedVideos activity;
    private ListView list;

    @Before
    public void files() throws Exception {
        // mkdirs creates the folder and its sub folder in one call and returns true only if it
        // made sub, so a folder left over from a previous test would fail here. The sub folder
        // gives the scan an entry that is not a file; the two-row assertions show it is not
        // listed.
        assertTrue(new File(folder, "sub").mkdirs());
        a = file("a.mp4", 1024);
        // 5767168 bytes is 5.5 × 1024 × 1024, which the screen shows as "5.5 mb".
        b = file("b.mp4", 5767168);
        // b can be read as a 2:05 video, a cannot
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(b.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    private File file(String name, long size) throws Exception {
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any bytes; the screen reads only
            // the size, the date and the registered media info.
            out.setLength(size);
        }
        return file;
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(DownloadedVideos.class).setup().visible().get();
        list = (ListView) activity.findViewById(R.id.listSongs);
        // The list can fill after setup returns, so the wait ends on either sign of a finished
        // scan: rows for a folder with videos, or text in the centre view for an empty one.
        waitUntil(() -> list.getChildCount() > 0
                || !((TextView) activity.findViewById(R.id.tv_search_center_loading)).getText().toString().isEmpty());
    }

    private View row(File file) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by the file name they display; when no row matches, null is
            // returned and the caller fails on it.
            if (text(list.getChildAt(i), R.id.dw_list_filename).equals(file.getName())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void option(File file, int which) {
        row(file).findViewById(R.id.row_more).performClick();
        // The latest alert dialog is the menu that the more button just opened, so the index picks
        // one of that row's options.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void listsTheFilesWithSizeDateAndDuration() throws Exception {
        open();
        // Two rows for three folder entries shows that the sub folder is left out.
        assertEquals(2, list.getChildCount());
        View row = row(b);
        assertEquals("5.5 mb", text(row, R.id.dw_list_size));
        assertEquals("2:05", text(row, R.id.dw_list_duration));
        assertEquals(new SimpleDateFormat("EEE dd-MMM-yyyy HH:mm").format(new Date(b.lastModified())),
                text(row, R.id.dw_list_date));
        // a.mp4 has no media info registered, so its duration falls back to 0:00.
        assertEquals("0:00", text(row(a), R.id.dw_list_duration));
        ImageView thumb = (ImageView) row.findViewById(R.id.dw_list_image);
        assertEquals(R.drawable.thumb, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyFolderShowsNoVideos() throws Exception {
        // Only the empty sub folder remains after both deletions, which must still count as no
        // videos.
        assertTrue(a.delete() && b.delete());
        open();
        assertEquals(context.getString(R.string.no_videos), text(activity.getWindow().getDecorView(),
                R.id.tv_search_center_loading));
    }

    @Test
    public void playMovesThroughTheList() throws Exception {
        open();
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The player's VideoView is taken as the first child of the window's content frame.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        String first = text(list.getChildAt(0), R.id.dw_list_filename);
        String second = text(list.getChildAt(1), R.id.dw_list_filename);
        assertTrue(shadowOf(video).getVideoPath().endsWith(first));

        // The controller is read from the player's private field because the prev and next buttons
        // are reachable only through it, by the framework ids prev and next.
        MediaController controller = ReflectionHelpers.getField(player, "controller");
        Resources system = Resources.getSystem();
        View previous = controller.findViewById(system.getIdentifier("prev", "id", "android"));
        View next = controller.findViewById(system.getIdentifier("next", "id", "android"));
        // Pressing previous on the first video and next on the last leaves the path unchanged, so
        // with two rows the player stops at the ends of the list rather than wrapping round.
        previous.performClick();
        assertTrue(shadowOf(video).getVideoPath().endsWith(first));
        next.performClick();
        assertTrue(shadowOf(video).getVideoPath().endsWith(second));
        next.performClick();
        assertTrue(shadowOf(video).getVideoPath().endsWith(second));
        previous.performClick();
        assertTrue(shadowOf(video).getVideoPath().endsWith(first));
    }

    @Test
    public void opensSharesAndShowsProperties() throws Exception {
        open();
        option(b, 1);
        // Open is started for a result, so it shows up as the next activity started for result and
        // not as a plain start.
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(b), view.getData());
        assertEquals("video/*", view.getType());

        option(b, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is carried inside the chooser as EXTRA_INTENT, so its stream and text
        // are read from there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(b), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.app_name)));

        option(b, 4);
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("b.mp4", text(dialog, R.id.dialog_list_filename));
        assertEquals(b.getAbsolutePath(), text(dialog, R.id.dialog_list_filepath));
        assertEquals("5.5 mb", text(dialog, R.id.dialog_list_filesize));
        assertEquals("2:05", text(dialog, R.id.dialog_list_file_duration));
        // The dialog's date must match the row's, so both use the same format.
        assertEquals(text(row(b), R.id.dw_list_date), text(dialog, R.id.dialog_list_file_dom));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception {
        open();
        option(a, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before the file and the
        // list are checked.
        shadowOf(context.getMainLooper()).idle();
        assertTrue(a.exists());
        assertEquals(2, list.getChildCount());

        option(a, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(context.getMainLooper()).idle();
        assertFalse(a.exists());
        // The row disappears without reopening the screen, and the remaining row is b.mp4.
        assertEquals(1, list.getChildCount());
        assertEquals("b.mp4", text(list.getChildAt(0), R.id.dw_list_filename));
    }

    @Test
    public void lowMemoryClearsBothImageCaches() throws Exception {
        open();
        Screens.assertLowMemoryClearsBothCaches(activity);
    }
}
