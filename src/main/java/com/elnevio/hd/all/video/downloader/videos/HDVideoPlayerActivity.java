/*
 * On creation, builds a full-screen VideoView with a MediaController and starts playing the Uri
 * held by the HDVideo passed in the "video" extra.
 */
package com.elnevio.hd.all.video.downloader.videos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnevio.hd.all.video.downloader.videos.utils.HDVideo;

/**
 * Plays the stream address of the "video" extra.
 */
public class HDVideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HDVideo video = getIntent().getParcelableExtra("video");
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		MediaController controller = new MediaController(this);
		// Anchoring the controller to the view decides where its play, pause and seek controls
		// appear.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(video.getPath());
		videoView.start();
	}
}
