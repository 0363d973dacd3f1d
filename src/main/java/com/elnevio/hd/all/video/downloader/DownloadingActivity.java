/*
 * Lists the downloads this app has recorded that the system DownloadManager still reports as
 * pending, running or paused, and lets the user cancel them. A background task loads the saved ids
 * through CommonUtils, queries the manager once per id and fills items. When it completes, it
 * builds the adapter, and the adapter's constructor starts a main-thread polling loop that
 * re-queries every row and redraws the list. listDownloading shadows the saved id set: an id is
 * dropped when a query finds the download finished, failed or gone, or when the user cancels it.
 * onDestroy persists what remains only if the load had finished.
 */
package com.elnevio.hd.all.video.downloader;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevio.hd.all.video.downloader.utils.CommonUtils;
import com.elnevio.hd.all.video.downloader.utils.DownloadingItem;
import com.elnevio.hd.all.video.downloader.utils.MemoryStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloads whose ids are in CommonUtils.sDownloadIds and refreshes them every 3 seconds. On
 * destroy after the load it writes back only the ids still in listDownloading.
 */
public class DownloadingActivity extends ActionBarActivity {

	private ListView listView;
	private LinearLayout linCenter;
	private ProgressBar progress;
	private TextView tvMessage;
	/**
	 * Rows shown by the adapter. They are filled on the background thread and, after
	 * onPostExecute, read and changed only on the main thread by the polling loop, the adapter and
	 * the delete dialog.
	 */
	private List<DownloadingItem> items;
	private DownloadingAdapter adapter;
	private DownloadManager mgr;
	/**
	 * Ids to be saved on destroy. It starts as a copy of CommonUtils.sDownloadIds during the load
	 * and afterwards only shrinks.
	 */
	private List<Long> listDownloading;
	/**
	 * Kept so onDestroy can tell whether the load finished, and cancel it if not.
	 */
	private LoadCurrentDownload loadAsync;

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread, where update() and notifyDataSetChanged may touch views.
	 */
	final Handler mHandler = new Handler();
	Runnable runnable;
	/**
	 * Set in onDestroy so the refresh runnable stops posting itself again.
	 */
	boolean mStopHandler = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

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

		listView = (ListView) findViewById(R.id.listSongs);
		linCenter = (LinearLayout) findViewById(R.id.linSearchCenter);
		progress = (ProgressBar) findViewById(R.id.progessSearch);
		tvMessage = (TextView) findViewById(R.id.tv_search_center_loading);

		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		// Empty until the background load replaces it, so nothing is lost if the activity is
		// destroyed first; onDestroy skips saving in that case anyway.
		listDownloading = new ArrayList<Long>();
		loadAsync = new LoadCurrentDownload();
		loadAsync.execute();
	}

	class LoadCurrentDownload extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			linCenter.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fills CommonUtils.sDownloadIds before it is read below. Any exception here or in
				// the loop is swallowed, leaving items null or partly filled, and onPostExecute
				// then decides what to show from that state.
				CommonUtils.loadArray(DownloadingActivity.this);

				// This is a separate copy of sDownloadIds. Ids dropped from it while the loop below
				// iterates sDownloadIds then leave sDownloadIds itself unchanged.
				listDownloading = new ArrayList<Long>();
				listDownloading.addAll(CommonUtils.sDownloadIds);

				items = new ArrayList<DownloadingItem>();

				// Each id costs one DownloadManager query; only ids whose status qualifies become
				// rows.
				for (long id : CommonUtils.sDownloadIds) {
					getDownloadingItems(id);
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Null means the load failed before items was created; empty means no saved id is
			// still active. In both cases the list stays hidden and no refresh loop starts,
			// because that loop begins in the adapter constructor.
			if (items != null && items.size() > 0) {
				linCenter.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter = new DownloadingAdapter();
				listView.setAdapter(adapter);
			} else {
				Log.e("ids", "loading finish");
				progress.setVisibility(View.INVISIBLE);
				tvMessage.setText(getString(R.string.no_downloading));
			}
		}

	}

	// Adds the download to the list if it is still pending, running or paused.
	private boolean getDownloadingItems(long id) {
		// Returns true only when a row was added, and the caller ignores the result. Any other
		// status drops the id from listDownloading, while an id the manager returns no row for
		// stays in it.
		boolean isValid = false;
		try {
			Cursor c = mgr.query(new DownloadManager.Query().setFilterById(id));
			if (c.moveToNext()) {
				Log.e("inside get status id", c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS)) + "");
				if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PAUSED
						|| c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING
						|| c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PENDING) {
					DownloadingItem item = new DownloadingItem();
					item.setId(id);
					item.setMimeType(c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)));
					item.setFilePath(c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
					item.setFileName(c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_TITLE)));
					item.setStatus(c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS)));
					item.setTotalSize(c.getLong(c
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
					item.setDownloadedSize(c
							.getLong(c
									.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
					items.add(item);
					Log.e("inside get items id", item.getId() + " status "
							+ item.getStatus());
					c.close();
					isValid = true;
				} else {
					// The long id boxes to Long, so this calls remove(Object) and removes by
					// value, not by index.
					Log.e("Removed else", listDownloading.remove(id) + "");
					c.close();
				}

			} else {
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Refreshes an existing row in place: path, title, status and downloaded bytes. The mime type
	 * and total size keep their first-query values. Returns null and drops the id from
	 * listDownloading when the row is gone or a column read throws. update() ignores the return
	 * value, so the row itself stays in items.
	 */
	private DownloadingItem getDownloadingItem(DownloadingItem item) {
		Cursor c = mgr.query(new DownloadManager.Query().setFilterById(item
				.getId()));
		if (c.moveToNext()) {
			try {
				item.setFilePath(c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
				item.setFileName(c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_TITLE)));
				item.setStatus(c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS)));
				item.setDownloadedSize(c
						.getLong(c
								.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));

				c.close();
			} catch (Exception e) {
				c.close();
				Log.e("Removed", listDownloading.remove(item.getId()) + "");
				e.printStackTrace();
				item = null;
			}
		} else {
			c.close();
			Log.e("Removed", listDownloading.remove(item.getId()) + "");
			item = null;
		}

		return item;
	}

	class DownloadingAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView tvTitle, tvStatus, tvProgress, tvSize;
			ProgressBar progress;
			ImageView imgMore;
		}

		private LayoutInflater inflater = null;

		public DownloadingAdapter() {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			// Refreshes the download states every 3 seconds.
			runnable = new Runnable() {
				@Override
				public void run() {
					// Checked on every tick, so once onDestroy sets the flag the loop ends even if
					// a callback was still queued.
					if (!mStopHandler) {
						update();
						mHandler.postDelayed(this, 3000);
					}
				}
			};
			// The first refresh runs as soon as the main thread's queue reaches it, not after the
			// 3-second delay.
			mHandler.post(runnable);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;
			// View lookups happen once per inflated row and are cached in the tag for later
			// rebinds.
			if (row == null) {
				row = inflater.inflate(R.layout.row_downloading_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) row
						.findViewById(R.id.tv_row_song_title);
				holder.tvStatus = (TextView) row
						.findViewById(R.id.tv_row_song_duration);
				holder.tvProgress = (TextView) row
						.findViewById(R.id.tv_row_song_bitrate);
				holder.tvSize = (TextView) row
						.findViewById(R.id.tv_row_song_size);
				holder.imgMore = (ImageView) row
						.findViewById(R.id.img_row_song_more);
				holder.progress = (ProgressBar) row
						.findViewById(R.id.row_downloading_progress);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// Reset on every bind, since a recycled row may still show another item's done or
			// error icon and its disabled button.
			holder.imgMore
					.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			holder.imgMore.setEnabled(true);
			final DownloadingItem item = items.get(position);
			// A null title leaves whatever text the recycled row last showed.
			if (item.getFileName() != null) {
				holder.tvTitle.setText(item.getFileName());
			}

			// A status outside the five known ones leaves the previous status text.
			setStatus(holder.tvStatus, item.getStatus());

			if (item.getStatus() == DownloadManager.STATUS_RUNNING) {
				setProgressUpdate(holder.tvProgress, item, holder.progress);
			} else if (item.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				holder.imgMore
						.setImageResource(android.R.drawable.stat_sys_download_done);
				holder.imgMore.setEnabled(false);
				setProgressUpdate(holder.tvProgress, item, holder.progress);
				// A completed download keeps its row, which shows a done icon, but its id is no
				// longer saved on destroy. This happens only for rows that actually get bound. A
				// failed download keeps its id.
				listDownloading.remove(item.getId());
			} else if (item.getStatus() == DownloadManager.STATUS_FAILED) {
				holder.imgMore
						.setImageResource(android.R.drawable.stat_notify_error);
				holder.imgMore.setEnabled(false);
				setProgressUpdate(holder.tvProgress, item, holder.progress);
			} else {
				holder.tvProgress.setVisibility(View.INVISIBLE);
				holder.progress.setVisibility(View.GONE);
			}
			// A zero total leaves the recycled row's size text unchanged.
			if (item.getTotalSize() != 0)
				holder.tvSize.setText(MemoryStatus.formatSize(item
						.getTotalSize()));

			// A new listener on every bind captures this position's item, so a recycled row
			// deletes the item it now shows.
			holder.imgMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDownloading(item);
				}
			});

			return row;
		}

		private void deleteDownloading(final DownloadingItem item) {
			// The dialog is not cancelable, so only Yes or No closes it. Yes removes the download
			// from the manager, drops its id, deletes the local file if present and removes the
			// row.
			AlertDialog.Builder alertDelete = new AlertDialog.Builder(
					new ContextThemeWrapper(DownloadingActivity.this,
							R.style.AppTheme));
			AlertDialog alert = alertDelete
					.setTitle(item.getFileName())
					.setMessage(
							"Are you Sure want to delete and cancel downloading?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									mgr.remove(item.getId());
									listDownloading.remove(item.getId());

									try {
										// A null path makes the File constructor throw a
										// NullPointerException. That exception is caught, so the
										// row is still removed.
										File f = new File(item.getFilePath());
										if (f.exists()) {
											f.delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									items.remove(item);
									DownloadingAdapter.this.notifyDataSetChanged();
									dialog.dismiss();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).create();

			alert.show();

		}

		private void setProgressUpdate(TextView tv, DownloadingItem item,
				ProgressBar pr) {
			int downloadedPercent = 0;
			// Multiplying by 1f forces float division: 512 of 2048 bytes gives 0.25 * 100 = 25. A
			// negative total gives a negative percent, which leaves the views untouched. A zero
			// total divides to Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or
			// 0.
			downloadedPercent = (int) ((1f * item.getDownloadedSize() / item
					.getTotalSize()) * 100);
			if (downloadedPercent >= 0) {
				// Shown again for a row that was bound to a pending or paused download.
				tv.setVisibility(View.VISIBLE);
				pr.setVisibility(View.VISIBLE);
				// Values from 0 to 100 pass through the modulo unchanged; larger values wrap
				// around.
				pr.setProgress(downloadedPercent % 101);
				tv.setText(downloadedPercent + "% Downloaded");

			}
		}

		private void setStatus(TextView tv, int status) {
			switch (status) {
			case DownloadManager.STATUS_FAILED:
				tv.setText("Failed");
				break;
			case DownloadManager.STATUS_PAUSED:
				tv.setText("Paused");
				break;
			case DownloadManager.STATUS_PENDING:
				tv.setText("Pending");
				break;
			case DownloadManager.STATUS_RUNNING:
				tv.setText("Downloading");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				tv.setText("Downloaded");
				break;
			default:
				break;
			}
		}

	}

	private void update() {
		// Runs one query per row on the main thread, then redraws every visible row once.
		for (DownloadingItem item : items) {
			getDownloadingItem(item);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Read before loadAsync is cleared. Only a FINISHED task guarantees that listDownloading
		// holds the complete id set.
		boolean loaded = null != loadAsync && loadAsync.getStatus() == AsyncTask.Status.FINISHED;
		if (null != loadAsync && !loaded) {
			// cancel(true) may interrupt the worker; after cancellation, onCancelled runs instead
			// of onPostExecute, so no adapter or polling loop is created.
			loadAsync.cancel(true);
		}
		loadAsync = null;

		mStopHandler = true;
		if (mHandler != null && runnable != null) {
			// Removes a tick already queued; together with mStopHandler this ends the loop.
			mHandler.removeCallbacks(runnable);
		}

		// Persist the ids of downloads still in progress, once the load has read them all. Before
		// that, listDownloading is not complete and the saved ids stay as they are.
		if (loaded) {
			if (CommonUtils.sDownloadIds == null) {
				CommonUtils.sDownloadIds = new ArrayList<Long>();
			}
			// Replacing sDownloadIds with listDownloading means ids dropped while this screen was
			// open are not saved.
			CommonUtils.sDownloadIds.clear();
			CommonUtils.sDownloadIds.addAll(listDownloading);
			// Hands the rewritten sDownloadIds to CommonUtils to store for the next load.
			CommonUtils.saveArray(this);
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
