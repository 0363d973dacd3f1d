package com.elnevio.hd.all.video.downloader.videos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnevio.hd.all.video.downloader.videos.utils.VideoFile;

import java.util.ArrayList;

/**
 * Plays the file at "index" of the "videos" extra. The controller's previous and next buttons move
 * through that list.
 */
public class VideoPlayerActivity extends Activity {

	private ArrayList<VideoFile> videos;
	private int index;
	private VideoView videoView;
	private MediaController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videos = getIntent().getParcelableArrayListExtra("videos");
		videoView = new VideoView(this);
		setContentView(videoView);
		controller = new MediaController(this);
		controller.setPrevNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(index + 1);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(index - 1);
			}
		});
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		play(getIntent().getIntExtra("index", 0));
	}

	// A position outside the list, before the first or after the last file, is ignored.
	private void play(int position) {
		if (position < 0 || position >= videos.size()) {
			return;
		}
		index = position;
		videoView.setVideoPath(videos.get(position).getvPath());
		videoView.start();
	}
}
