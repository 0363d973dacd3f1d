/*
 * Static helpers shared across screens: a connectivity check, storage of the download id list, and
 * four alert dialogs. saveArray and loadArray use the private "Downloader" preferences file. They
 * keep a count under Status_size and each id under Status_0, Status_1 and so on. Two overloads
 * fill the same property_dialog layout, one from a local file and one from an online video, and
 * load the thumbnail through the given LargerImageLoader. The rate dialog writes the same "rate"
 * counter that SettingsActivity resets.
 */
package com.elnevio.hd.all.video.downloader.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevio.hd.all.video.downloader.R;
import com.elnevio.hd.all.video.downloader.lazyloader.LargerImageLoader;
import com.elnevio.hd.all.video.downloader.videos.utils.HDVideo;
import com.elnevio.hd.all.video.downloader.videos.utils.VideoFile;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

	/**
	 * One list shared by every caller. It lasts only as long as the process unless saveArray
	 * writes it out and loadArray reads it back.
	 */
	public static List<Long> sDownloadIds = new ArrayList<Long>();
	public static final String VIDEO_FILE_PATH = "/HD_Videos_Downloader";

	/**
	 * Uses the same test as BannerAdView: there must be an active network that is both available
	 * and connected.
	 */
	public static boolean checkInternetConnection(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() == null
				|| !connectivityManager.getActiveNetworkInfo().isAvailable()
				|| !connectivityManager.getActiveNetworkInfo().isConnected()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes the size, then each id at its position, and returns commit's success flag. For
	 * example, the ids [7, 9] give Status_size=2, Status_0=7 and Status_1=9. Keys with higher
	 * numbers left from a longer earlier list stay in the file, but loadArray ignores them because
	 * it reads only up to the stored size.
	 */
	public static boolean saveArray(Context mContext) {
		// A null list is replaced before size() is called below, so an empty list is saved as a
		// size of 0.
		if (sDownloadIds == null) {
			sDownloadIds = new ArrayList<Long>();
		}
		SharedPreferences sp = mContext.getSharedPreferences("Downloader",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("Status_size", sDownloadIds.size());
		for (int i = 0; i < sDownloadIds.size(); i++) {
			editor.remove("Status_" + i);
			editor.putLong("Status_" + i, sDownloadIds.get(i));
		}
		return editor.commit();
	}

	public static void loadArray(Context mContext) {
		if (sDownloadIds == null) {
			sDownloadIds = new ArrayList<Long>();
		}
		SharedPreferences prefs = mContext
				.getSharedPreferences("Downloader", Context.MODE_PRIVATE);
		// Clearing first makes a load replace the list rather than append to it, so calling it
		// twice does not duplicate ids.
		sDownloadIds.clear();
		int size = prefs.getInt("Status_size", 0);
		// A missing key reads as 0, so if the stored count is larger than the number of stored
		// entries, the list gets zeros for the gaps.
		for (int i = 0; i < size; i++) {
			Log.e("ids", "" + prefs.getLong("Status_" + i, 0));
			sDownloadIds.add(prefs.getLong("Status_" + i, 0));
		}
	}

	/**
	 * Shows the title, path, size, duration and modified date that the VideoFile getters return.
	 * The thumbnail is loaded from the file's own path.
	 */
	public static void showVideoFilePropertiesDialog(Context mContext, VideoFile video, LargerImageLoader lImageLoader) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(mContext, R.style.AppTheme));
		alertDialogBuilder.setTitle(video.getvTitle());
		LayoutInflater li = LayoutInflater.from(mContext);
		View promptView = li.inflate(R.layout.property_dialog, null);
		TextView tvFileName = (TextView) promptView
				.findViewById(R.id.dialog_list_filename);
		tvFileName.setText(video.getvTitle());
		TextView tvFilePath = (TextView) promptView
				.findViewById(R.id.dialog_list_filepath);
		tvFilePath.setText(video.getvPath());
		TextView tvFileSize = (TextView) promptView
				.findViewById(R.id.dialog_list_filesize);
		tvFileSize.setText(video.getvFileSize());
		TextView tvDuration = (TextView) promptView
				.findViewById(R.id.dialog_list_file_duration);
		tvDuration.setText(video.getvDuration());

		TextView tvDOM = (TextView) promptView
				.findViewById(R.id.dialog_list_file_dom);
		tvDOM.setText(video.getvDateOfModified());

		ImageView imgThumb = (ImageView) promptView
				.findViewById(R.id.dialog_list_image_thumb);
		lImageLoader.DisplayImage(video.getvPath(), imgThumb);

		// The dialog is not cancelable, so only OK closes it.
		alertDialogBuilder
				.setCancelable(false)
				.setView(promptView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Hides the path and size rows. The modified-date row is relabelled and reused for the
	 * description, and it is hidden when the description is null. The thumbnail comes from a
	 * remote image address built from the video id.
	 */
	public static void showVideoFilePropertiesDialog(Context mContext, HDVideo video, LargerImageLoader lImageLoader) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(mContext, R.style.AppTheme));
		alertDialogBuilder.setTitle(video.getName());
		LayoutInflater li = LayoutInflater.from(mContext);
		View promptView = li.inflate(R.layout.property_dialog, null);
		TextView tvFileName = (TextView) promptView
				.findViewById(R.id.dialog_list_filename);
		tvFileName.setText(video.getName());
		TextView tvDuration = (TextView) promptView
				.findViewById(R.id.dialog_list_file_duration);
		tvDuration.setText(video.getDuration());
		promptView.findViewById(R.id.lin_dialog_file_path).setVisibility(
				View.GONE);
		promptView.findViewById(R.id.lin_dialog_file_size).setVisibility(
				View.GONE);
		if (video.getDesc() != null) {
			promptView.findViewById(R.id.lin_dialog_file_dom).setVisibility(
					View.VISIBLE);
			TextView tvDomTitle = (TextView) promptView
					.findViewById(R.id.tv_dom_title);
			tvDomTitle.setText("Description:");
			TextView tvDOM = (TextView) promptView
					.findViewById(R.id.dialog_list_file_dom);
			tvDOM.setText(video.getDesc());
		} else {
			promptView.findViewById(R.id.lin_dialog_file_dom).setVisibility(
					View.GONE);
		}
		ImageView imgThumb = (ImageView) promptView
				.findViewById(R.id.dialog_list_image_thumb);
		lImageLoader.DisplayImage("http://i3.ytimg.com/vi/"
				+ video.getYtVideoId() + "/hqdefault.jpg", imgThumb);

		alertDialogBuilder
				.setCancelable(false)
				.setView(promptView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Review prompt. "Now" opens the store listing and resets "rater" in the "rate" file to 0. If
	 * the store cannot be opened, a toast says so and the counter is left as it was.
	 * "Later" only dismisses.
	 */
	public static void showRateDialogAlert(final Context mContext) {
		String APP_TITLE = mContext.getResources().getString(R.string.app_name);
		final String APP_PNAME = mContext.getPackageName();
		String title = "Review " + APP_TITLE;
		String message = "Please take few moment to rate this application and support us";
		String btn1text = "Now";
		String btn2text = "Later";
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(mContext, R.style.AppTheme));
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(btn1text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The dialog closes before the store launch, so it goes away
								// whether or not the launch succeeds.
								dialog.cancel();
								try {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ APP_PNAME)));
									SharedPreferences pref = mContext
											.getSharedPreferences("rate",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = pref.edit();
									editor.putInt("rater", 0).commit();
								} catch (Exception e) {
									Toast.makeText(mContext, "No app store found",
											Toast.LENGTH_SHORT).show();
								}
							}
						}).setNeutralButton(btn2text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public static void showNetworkAlert(final Context mContext) {
		String title = "Error ";
		String message = "No Internet Connection Found\n Please Check your Internet Connection";
		String btn1text = "OK";
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(mContext, R.style.AppTheme));
		alertDialogBuilder.setTitle(title);
		// Back and outside touches are ignored, so only OK closes this alert.
		alertDialogBuilder.setMessage(message).setCancelable(false)
				.setPositiveButton(btn1text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
