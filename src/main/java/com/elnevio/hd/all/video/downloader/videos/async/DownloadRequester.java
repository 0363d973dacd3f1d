/*
 * Hands one video download to the system DownloadManager on a background thread and tells the user
 * how it went. execute takes three strings in order: the source URL, a save name, and a type
 * suffix that is joined to the name to form the file name. doInBackground picks a storage folder,
 * enqueues the request and returns the download id, or null or 0 on failure. onPostExecute then
 * records a good id in CommonUtils.sDownloadIds, saves that list, and shows a toast in either
 * case.
 */
package com.elnevio.hd.all.video.downloader.videos.async;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.elnevio.hd.all.video.downloader.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class DownloadRequester extends AsyncTask<String, Void, Long> {

	private DownloadManager downloaderManager;
	private Activity activity;
	private long enqueue;

	private String downloadPath = CommonUtils.VIDEO_FILE_PATH;

	/**
	 * The activity supplies the DownloadManager service and is the context for both toasts and for
	 * CommonUtils.saveArray.
	 */
	public DownloadRequester(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Long doInBackground(String... params) {
		// Starts at 0, so any exception caught below returns 0. The folder branch returns null
		// instead. onPostExecute treats both as failure.
		Long id = 0l;
		try {
			String url = params[0];
			String saveName = params[1];
			String type = params[2];
			DownloadManager.Request request;
			// The URL arrives decoded once already, from the stream map, and is parsed as it is.
			downloaderManager = (DownloadManager) activity
					.getSystemService(Context.DOWNLOAD_SERVICE);
			request = new DownloadManager.Request(
					Uri.parse(url));
			// The folder is the external storage root plus downloadPath. Only if it is missing and
			// cannot be created does the code try the same path under the data directory.
			File mediaStorageDir = new File(Environment
					.getExternalStorageDirectory() + "/" + downloadPath);
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.d("App", "failed to create directory:"
							+ mediaStorageDir.getAbsolutePath());
					// Fall back to the data directory
					mediaStorageDir = new File(Environment.getDataDirectory()
							.getAbsolutePath() + "/" + downloadPath);
					if (!mediaStorageDir.exists()) {
						if (!mediaStorageDir.mkdirs()) {
							Log.d("App", "failed to create directory:"
									+ mediaStorageDir.getAbsolutePath());

							return null;
						}
					}
				}
			}

			// setNotificationVisibility is only called on HONEYCOMB and later; the other branch
			// enqueues the same request without it. Both branches save to saveName + type in the
			// chosen folder, so "clip" and ".mp4" give clip.mp4.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				enqueue = downloaderManager.enqueue(request
						.setAllowedNetworkTypes(
								DownloadManager.Request.NETWORK_WIFI
										| DownloadManager.Request.NETWORK_MOBILE)
						.setAllowedOverRoaming(true)
						.setNotificationVisibility(
								DownloadManager.Request.VISIBILITY_VISIBLE)
						.setTitle(saveName)
						.setDescription("HD Video Downloader")
						.setDestinationUri(Uri.fromFile(new File(mediaStorageDir,
								saveName + type)))
						.setNotificationVisibility(
								DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));

			} else {
				enqueue = downloaderManager.enqueue(request
						.setAllowedNetworkTypes(
								DownloadManager.Request.NETWORK_WIFI
										| DownloadManager.Request.NETWORK_MOBILE)
						.setAllowedOverRoaming(true)
						.setTitle(saveName)
						.setDescription("HD Video Downloader")
						.setDestinationUri(Uri.fromFile(new File(mediaStorageDir,
								saveName + type))));
			}

			Log.d("download ", enqueue + ":id");

			id = enqueue;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	@Override
	protected void onPostExecute(Long id) {
		super.onPostExecute(id);
		// Both null and 0 mean failure. Only non-zero ids are added to CommonUtils.sDownloadIds and
		// persisted with saveArray.
		if (id != null && id != 0) {

			// The shared list may not exist yet, so it is created on the first successful
			// download.
			if (CommonUtils.sDownloadIds == null) {
				CommonUtils.sDownloadIds = new ArrayList<Long>();
			}
			CommonUtils.sDownloadIds.add(id);
			CommonUtils.saveArray(activity);

			Toast.makeText(
					activity,
					"Your Downloading will be starting shortly"
							+ "\nYou can check downloading progress on Notification",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity,
					"Downloading starting failed \nPlease try again",
					Toast.LENGTH_SHORT).show();
		}

	}

}
