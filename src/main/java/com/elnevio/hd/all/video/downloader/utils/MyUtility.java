/*
 * Fetches a video's info string over HTTP in the constructor and splits it on "&" and "=" into a
 * map. It then parses the fmt_list entry into format objects. getVideoUri maps a requested format
 * to a stream URL. It steps down a fixed fallback table until it reaches a format with non-zero
 * resolution, then takes the stream-map entry at that format's position. The network call in the
 * constructor is synchronous and blocks the calling thread.
 */
package com.elnevio.hd.all.video.downloader.utils;

import com.elnevio.hd.all.video.downloader.lazyloader.Utils;
import com.elnevio.hd.all.video.downloader.videos.youtil.VideoStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyUtility {
	/**
	 * Passed through Utils.get to form the request prefix, and the video id is appended to it.
	 */
	private final String info_url = "GT4ZYbe2NY9JcMG4HvBX7yPHgf+WLDGnxYl6lbpOZUpRzNkBoJ2uXF7CBukvWfffYMAnAIQ2hLAKNY/4tj/nMw==";
	private Map<String, String> lArgMap;
	/**
	 * Holds only the formats with non-zero resolution; getAllFormats returns this list.
	 */
	private List<VideoFormat> lFormats;
	// Every format of fmt_list, in its order, which is the order of the stream map.
	private List<VideoFormat> lAllFormats;

	public MyUtility(String pYouTubeVideoId) throws IOException,
			ClientProtocolException, UnsupportedEncodingException {

		HttpClient lClient = new DefaultHttpClient();
		HttpGet lGetMethod = new HttpGet(Utils.get(info_url)
				+ pYouTubeVideoId);
		HttpResponse lResp = lClient.execute(lGetMethod);

		ByteArrayOutputStream lBOS = new ByteArrayOutputStream();
		lResp.getEntity().writeTo(lBOS);
		// The connection manager is shut down once the whole body has been buffered in memory.
		lClient.getConnectionManager().shutdown();
		String lInfoStr = lBOS.toString("UTF-8");
		URLDecoder.decode(lInfoStr);
		String lArgs[] = lInfoStr.split("&");
		lArgMap = new HashMap<String, String>();

		for (int i = 0; i < lArgs.length; i++) {
			// Pairs with no "=" or with nothing after it are skipped. A value that itself contains
			// "=" keeps only the part before its second "=". For example, "a=b=c" stores a mapped
			// to b.
			String[] lArgValStrArr = lArgs[i].split("=");
			if (lArgValStrArr != null && lArgValStrArr.length >= 2) {
				lArgMap.put(lArgValStrArr[0],
						URLDecoder.decode(lArgValStrArr[1]));
			}
		}
		String lFmtList = lArgMap.get("fmt_list");
		if (lFmtList != null) {
			lFmtList = URLDecoder.decode(lFmtList);
		}
		lFormats = new ArrayList<VideoFormat>();
		lAllFormats = new ArrayList<VideoFormat>();
		if (lFmtList != null) {
			String[] lFormatStrs = lFmtList.split(",");
			for (String lFormatStr : lFormatStrs) {
				VideoFormat lFormat = new VideoFormat(lFormatStr);
				lAllFormats.add(lFormat);
				// Formats whose resolution is 0 are left out of lFormats.
				if (lFormat.getResolution() != 0) {
					lFormats.add(lFormat);
				}
			}
		}
	}

	/**
	 * Falls back to "video" when the info has no title entry.
	 */
	public String getTitle() {
		String title = "video";
		try {
			if (lArgMap.get("title") != null)
				title = lArgMap.get("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return title;
		
	}
	public List<VideoFormat> getAllFormats() {
		return lFormats;
	}
	/**
	 * Returns null when there is no stream map or no usable format. The position in fmt_list picks
	 * the stream at the same position in the stream map.
	 */
	public String getVideoUri(VideoFormat pFormat) {
		String lUriStr = null;
		String lStreamList = lArgMap.get("url_encoded_fmt_stream_map");
		if (lStreamList != null) {
			String[] lStreamStrs = lStreamList.split(",");
			ArrayList<VideoStream> lStreams = new ArrayList<VideoStream>();
			for (String lStreamStr : lStreamStrs) {
				VideoStream lStream = new VideoStream(lStreamStr);
				lStreams.add(lStream);
			}

			VideoFormat lSearchFormat = pFormat;
			// For example, if 22 is not among the usable formats, the fallback gives 46 and then
			// 37. 37 maps to itself, which ends the loop.
			while (!lFormats.contains(lSearchFormat)) {
				int lOldId = lSearchFormat.getId();
				int lNewId = getSupportedFallbackId(lOldId);
				if (lOldId != lNewId) {
					lSearchFormat = new VideoFormat(lNewId);
				} else {
					break;
				}
			}

			// The index is taken from lAllFormats because the stream map lines up with the full
			// fmt_list, not the filtered list.
			int lIndex = lFormats.contains(lSearchFormat) ? lAllFormats.indexOf(lSearchFormat) : -1;
			if (lIndex >= 0) {
				VideoStream lSearchStream = lStreams.get(lIndex);
				lUriStr = lSearchStream.getUrl();
			}
		}
		return lUriStr;
	}
	/**
	 * Returns the id one place to the left in the table, or the same id when it is first in the
	 * table or not listed. An output equal to the input is what stops the search loop in
	 * getVideoUri.
	 */
	public int getSupportedFallbackId(int pOldId) {
		int lSupportedFormatIds[] = new int[] { 37, 46, 22, 45, 35, 44, 34, 43,
				36, 18, 5, 17 };
		int lFallbackId = pOldId;
		for (int i = lSupportedFormatIds.length - 1; i >= 0; i--) {
			if (pOldId == lSupportedFormatIds[i]) {
				if (i > 0) {
					lFallbackId = lSupportedFormatIds[i - 1];
				}
			}
		}
		return lFallbackId;
	}
}
