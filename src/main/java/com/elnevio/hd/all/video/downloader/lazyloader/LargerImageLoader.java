package com.elnevio.hd.all.video.downloader.lazyloader;

import android.content.Context;
import android.provider.MediaStore;

/**
 * The ImageLoader of the properties dialogs, with larger video thumbnails.
 */
public class LargerImageLoader extends ImageLoader {

	public LargerImageLoader(Context context) {
		super(context);
		kind = MediaStore.Video.Thumbnails.MINI_KIND;
	}
}
