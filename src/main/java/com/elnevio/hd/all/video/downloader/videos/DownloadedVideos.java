/*
 * Lists the regular files in the app's video folder on external storage and lets the user play,
 * open externally, delete, share or inspect each one. On create, a LoadingVideos task scans the
 * folder off the UI thread through getAdapter. That method builds a VideoFile per file with
 * duration, size and modified date, after which the task shows either the list or a no-videos
 * message. DownloadedAdapter renders rows from the shared arListVideos list, and the delete dialog
 * removes entries from that same list before notifying the adapter. Returning from any activity
 * started for a result shows the next interstitial in a three-provider rotation.
 */
package com.elnevio.hd.all.video.downloader.videos;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elnevio.hd.all.video.downloader.videos.utils.VideoFile;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class DownloadedVideos extends ActionBarActivity {

	private ListView list;
	private DownloadedAdapter adapter;
	private ArrayList<VideoFile> arListVideos;
	private LinearLayout linCenter;
	private ProgressBar progress;
	private TextView tvMessage;
	private LoadingVideos loadVideosAsync;
	/**
	 * Picks which ad provider showMoreApps uses next; loadAds seeds it with a random value in
	 * 0..2.
	 */
	private int index = 0;
	private StartAppAd startAppAd;
	/**
	 * Loads row thumbnails for the inner adapter, while lImageLoader serves the properties dialog.
	 * onLowMemory clears both caches.
	 */
	public ImageLoader imageLoader;
	private LargerImageLoader lImageLoader;

	@Override
	public void onLowMemory() {
		if (lImageLoader != null)
			lImageLoader.clearCache();
		if (imageLoader != null)
			imageLoader.clearCache();
		super.onLowMemory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		ActionBar actionBar = getSupportActionBar();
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
		lImageLoader = new LargerImageLoader(this);
		imageLoader = new ImageLoader(this);
		list = (ListView) findViewById(R.id.listSongs);
		linCenter = (LinearLayout) findViewById(R.id.linSearchCenter);
		progress = (ProgressBar) findViewById(R.id.progessSearch);

		tvMessage = (TextView) findViewById(R.id.tv_search_center_loading);
		tvMessage.setVisibility(View.INVISIBLE);

		loadAds();

		// The scan runs in the background because it opens every file with MediaPlayer to read its
		// duration.
		loadVideosAsync = new LoadingVideos();
		loadVideosAsync.execute();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the destroyed
		// activity's views are not touched.
		if (loadVideosAsync != null
				&& loadVideosAsync.getStatus() != AsyncTask.Status.FINISHED) {
			loadVideosAsync.cancel(true);
		}
		loadVideosAsync = null;
		super.onDestroy();
	}

	private void loadAds() {
		// ADs
		this.index = new Random().nextInt(3);
		this.startAppAd = new StartAppAd(this);
		startAppAd.loadAd();
	}

	private void showMoreApps() {
		// Rotates providers in the order AppBrain, AppLovin, StartApp, then repeats. For example,
		// index 1 shows AppLovin and sets 2, and the next call shows StartApp and sets 0.
		if (this.index == 0) {
			this.index = 1;
			AppBrain.getAds().showInterstitial(this);
		} else if (this.index == 2) {
			this.index = 0;

			startAppAd.showAd();
			// A fresh StartAppAd is created and loaded here so that the next StartApp turn has an
			// ad loaded.
			startAppAd = new StartAppAd(this);
			startAppAd.loadAd();
		} else {
			this.index = 2;
			AppLovinInterstitialAd.show(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity started for a result lands here on return, whatever its result code:
		// settings (104), downloads (105), the external player (300) and the share chooser (200).
		showMoreApps();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_videos_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_home:
			Intent in = new Intent(DownloadedVideos.this, HomeActivity.class);
			// CLEAR_TOP reuses a HomeActivity already on the back stack and removes activities
			// above it, and finish also closes this screen.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			finish();
			break;

		case R.id.menu_setting:
			startActivityForResult(new Intent(DownloadedVideos.this,
					SettingsActivity.class), 104);
			break;
		case R.id.menu_current:
			startActivityForResult(new Intent(DownloadedVideos.this,
					DownloadingActivity.class), 105);
			break;

		case R.id.menu_more_apps:
			showMoreApps();
			break;

		case R.id.menu_rate_apps:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ getPackageName())));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Runs on the background thread and rebuilds arListVideos from scratch. Returns null when the
	 * folder is unreadable or not a directory, when it holds no regular files, or when an
	 * exception is caught, so onPostExecute shows the no-videos message in each case.
	 */
	private DownloadedAdapter getAdapter() {
		DownloadedAdapter adapter = null;
		arListVideos = new ArrayList<VideoFile>();
		try {
			File mDirectoryV = new File(Environment.getExternalStorageDirectory()
					+ CommonUtils.VIDEO_FILE_PATH);
			// A folder created here is empty, so the first run ends with a null adapter.
			if (!mDirectoryV.exists()) {
				mDirectoryV.mkdirs();
			}
			if (!mDirectoryV.canRead() || !mDirectoryV.isDirectory()) {
				return adapter;
			}

			VideoFile video;
			File[] lFilesV = mDirectoryV.listFiles();
			for (int i = 0; i < lFilesV.length; i++) {
				// Subdirectories are skipped, and only files directly in the folder are listed.
				if (lFilesV[i].isFile()) {
					video = new VideoFile();
					video.setvPath(lFilesV[i].getAbsolutePath());
					video.setvTitle(lFilesV[i].getName());
					video.setvDuration(getVideoDuration(lFilesV[i].getAbsolutePath()));
					// Bytes are converted to mebibytes and rounded to two places. For example,
					// 1,500,000 bytes gives 1.4305115, which becomes "1.43 mb", and 5,242,880
					// bytes gives "5.0 mb".
					String fileSize = String.valueOf(round(lFilesV[i].length()
							/ 1048576f, 2))
							+ " mb";
					video.setvFileSize(fileSize);
					// Formats as abbreviated weekday, day-month-year and 24-hour time, using the
					// default locale.
					final SimpleDateFormat sdf = new SimpleDateFormat("EEE dd-MMM-yyyy HH:mm");
					final Date d = new Date(lFilesV[i].lastModified());
					video.setvDateOfModified(sdf.format(d));

					arListVideos.add(video);
				}
			}
			if (arListVideos.size() != 0) {
				this.adapter = new DownloadedAdapter(this, arListVideos);
				adapter = this.adapter;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adapter;
	}

	/**
	 * Rounding Float.toString's decimal text instead of the float's exact binary value keeps
	 * half-up rounding true to what is shown. For example, 2.345f becomes "2.345", which rounds to
	 * 2.35.
	 */
	public static float round(float d, int decimalPlace) {
		return new BigDecimal(Float.toString(d)).setScale(decimalPlace,
				BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Holds the same list object as arListVideos, so removals made by the delete dialog show after
	 * notifyDataSetChanged.
	 */
	class DownloadedAdapter extends BaseAdapter {

		ArrayList<VideoFile> arList;
		private LayoutInflater inflater = null;

		DownloadedAdapter(Context c, ArrayList<VideoFile> videos) {
			arList = videos;
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {

			return arList.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			final ViewHolder holder;
			// A new row is inflated only when there is no recycled view, and its child views are
			// cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.row_video_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) vi.findViewById(R.id.dw_list_image);
				holder.tvname = (TextView) vi.findViewById(R.id.dw_list_filename);
				holder.tvDate = (TextView) vi.findViewById(R.id.dw_list_date);
				holder.tvSize = (TextView) vi.findViewById(R.id.dw_list_size);
				holder.tvDuration = (TextView) vi.findViewById(R.id.dw_list_duration);
				holder.imageMore = (ImageView) vi.findViewById(R.id.row_more);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			// Setting all values in listview
			holder.tvname.setSelected(true);
			holder.tvname.setText(arList.get(position).getvTitle());
			holder.tvSize.setText(arList.get(position).getvFileSize());
			holder.tvDate.setText(arList.get(position).getvDateOfModified());
			holder.tvDuration.setText(arList.get(position).getvDuration());
			// The thumbnail is requested by file path, so ImageLoader decides how a frame is
			// produced and cached.
			imageLoader.DisplayImage(arList.get(position).getvPath(), holder.image);
			// Listeners are set again on every bind so that a recycled row acts on its current
			// position, not the one it was first built for.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(DownloadedVideos.this,
							VideoPlayerActivity.class);
					// Passes the whole list together with the tapped position to the player.
					in.putParcelableArrayListExtra("videos", arList);
					in.putExtra("index", position);
					startActivity(in);
				}
			});
			holder.imageMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showVideoOptions(arList, position);
				}
			});
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			vi.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showVideoOptions(arList, position);
					return true;
				}
			});
			return vi;
		}

		private class ViewHolder {
			ImageView image;
			ImageView imageMore;
			TextView tvname;
			TextView tvDate;
			TextView tvSize;
			TextView tvDuration;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void showVideoOptions(final ArrayList<VideoFile> arList,
			final int position) {
		AlertDialog.Builder choiceDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AppTheme));
		final VideoFile video = arList.get(position);
		choiceDialogBuilder.setTitle(video.getvTitle());
		choiceDialogBuilder.setItems(R.array.options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							Intent intent = new Intent(DownloadedVideos.this,
									VideoPlayerActivity.class);
							intent.putParcelableArrayListExtra("videos", arList);
							intent.putExtra("index", position);
							startActivity(intent);
							break;

						case 1:
							try {
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(video.getvPath())));
								i.setDataAndType(Uri.fromFile(new File(video.getvPath())), "video/*");
								// Request code 300 brings the user back through onActivityResult,
								// which triggers the next ad.
								startActivityForResult(i, 300);
							} catch (Exception e) {
								Toast.makeText(DownloadedVideos.this, "No player found for this video",
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							try {
								// This only opens a confirmation dialog; the file is removed when
								// the user taps Yes there.
								deleteVideo(video);
							} catch (Exception e) {
							}

							break;
						case 3:
							try {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("video/*");
								share.putExtra(Intent.EXTRA_SUBJECT, video.getvTitle());
								share.putExtra(Intent.EXTRA_TEXT, "Hey Check out this song(" + video.getvTitle()
										+ ")," + "\nI have downloaded by using "
										+ getString(R.string.app_name)
										+ " \nNow available on Google play store,"
										+ "You can also download it from \"http://play.google.com/store/apps/details?id=" + getPackageName() + "\"");
								share.putExtra(
										Intent.EXTRA_STREAM,
										Uri.fromFile(new File(video.getvPath())));
								startActivityForResult(Intent.createChooser(share, "Share via"), 200);
							} catch (Exception e) {
							}
							break;
						case 4:
							try {
								CommonUtils.showVideoFilePropertiesDialog(DownloadedVideos.this, video, lImageLoader);
							} catch (Exception e) {
							}
							break;
						}
						// The dialog is dismissed after every option, including those whose action
						// failed silently.
						dialog.dismiss();
					}
				});
		final AlertDialog alert = choiceDialogBuilder.create();
		alert.show();
	}

	private void deleteVideo(final VideoFile video) {
		AlertDialog.Builder alertDelete = new AlertDialog.Builder(DownloadedVideos.this);
		alertDelete.setTitle(video.getvTitle())
				.setMessage(
						"Are you Sure want to delete?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						File f = new File(video.getvPath());
						// The list changes only when the file existed; if it is already gone, its
						// row stays.
						if (f.exists()) {
							f.delete();
							// The break right after remove is needed, because continuing a
							// for-each loop over an ArrayList that was modified would throw
							// ConcurrentModificationException.
							for (VideoFile v : arListVideos) {
								if (v.getvPath().equals(video.getvPath())) {
									arListVideos.remove(video);
									break;
								}
							}
							// This adapter is non-null here, since rows, and so this dialog, exist
							// only after a non-null adapter was set.
							adapter.notifyDataSetChanged();
						}

						dialog.dismiss();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = alertDelete.create();
		alert.show();
	}

	private class LoadingVideos extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// While scanning, the spinner and loading text are shown and the list is hidden.
			linCenter.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getAdapter also stores the adapter in this field itself, so both assignments refer
			// to the same object.
			adapter = getAdapter();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setProgressBarVisibility(false);
			if (adapter != null) {
				linCenter.setVisibility(View.GONE);
				tvMessage.setVisibility(View.INVISIBLE);
				list.setVisibility(View.VISIBLE);
				list.setAdapter(adapter);
			} else {
				// A null adapter covers an empty, missing or unreadable folder, and also a failed
				// scan.
				list.setVisibility(View.GONE);
				progress.setVisibility(View.INVISIBLE);
				tvMessage.setText(getString(R.string.no_videos));
				tvMessage.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Returns "m:ss" with minutes not capped at 60, so 125,000 ms gives 2 and 125 − 120 = 5, which
	 * prints "2:05". If create returns null or throws, the duration stays 0 and "0:00" is
	 * returned.
	 */
	private String getVideoDuration(String videopath) {
		MediaPlayer mp = null;
		int duration = 0;
		try {
			mp = MediaPlayer.create(this, Uri.parse(videopath));
			duration = mp.getDuration();
		} catch (Exception e) {

		}
		// The player is released for each scanned file so that its resources are not held once the
		// duration has been read.
		if (mp != null) {
			mp.release();
		}

		return String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
				TimeUnit.MILLISECONDS.toSeconds(duration)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
	}

}
