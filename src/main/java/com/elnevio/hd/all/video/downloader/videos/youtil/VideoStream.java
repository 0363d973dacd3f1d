/*
 * Splits one "&"-separated entry and keeps the URL-decoded value of its "url" key. A later "url"
 * key overwrites an earlier one, and an entry without one leaves getUrl null.
 */
package com.elnevio.hd.all.video.downloader.videos.youtil;

import java.net.URLDecoder;

/**
 * One entry of url_encoded_fmt_stream_map, a "key=value&..." string.
 */
public class VideoStream {

	private String url;

	public VideoStream(String pStreamStr) {
		for (String lArg : pStreamStr.split("&")) {
			// The limit of 2 splits at the first "=" only, so an "=" inside the value stays
			// intact.
			String[] lArgValStrArr = lArg.split("=", 2);
			if (lArgValStrArr.length == 2 && lArgValStrArr[0].equals("url")) {
				url = URLDecoder.decode(lArgValStrArr[1]);
			}
		}
	}

	public String getUrl() {
		return url;
	}
}
