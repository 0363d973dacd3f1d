package com.elnevio.hd.all.video.downloader.videos.utils;

import android.text.Html;
import android.util.Log;

import com.elnevio.hd.all.video.downloader.lazyloader.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Parser {

	/**
	 * Fetches a search results page for query and returns one HDVideo per complete result. Returns
	 * null when the result-list marker is absent. Network failures propagate as IOException.
	 */
	public static ArrayList<HDVideo> parseVideos(String query)
			throws IOException, MalformedURLException, NullPointerException {

		URL url;
		URLConnection urlConn;
		InputStreamReader inStream;
		BufferedReader buff = null;
		StringBuffer sb = null;

		// Only the query text is encoded; a "&page=N" appended by SearchVideos stays a parameter.
		int pageAt = query.lastIndexOf("&page=");
		String search = URLEncoder.encode(pageAt < 0 ? query : query.substring(0, pageAt), "UTF-8")
				.replace("%20", "+") + (pageAt < 0 ? "" : query.substring(pageAt));

		String baseUrl = "SyFNej7wpDc9jFOve1NmjVqt172y6zDmPgmYA06woa8x5TTepkoXsvQ0obfYQJHD";
		// The base address comes from Utils.get, and the encoded term is appended directly after
		// it.
		baseUrl = Utils.get(baseUrl);

		url = new URL(baseUrl + search);
		urlConn = url.openConnection();
		urlConn.setRequestProperty("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
		urlConn.setDoOutput(true);
		// Only the connect phase is limited, to 3000 ms.
		urlConn.setConnectTimeout(3000);

		inStream = new InputStreamReader(urlConn.getInputStream());
		buff = new BufferedReader(inStream);
		sb = new StringBuffer();
		String line;
		// readLine drops line breaks, so the markers below are matched against the lines joined
		// with no separator.
		while ((line = buff.readLine()) != null) {
			sb.append(line);
		}
		buff.close();
		String[] items = null;
		String content = "";
		// Cut the page down to the result list and split it into one chunk per video
		if (sb != null
				&& sb.toString()
						.contains(
								"<ol id=\"search-results\" class=\"result-list context-data-container\">")) {
			content = sb.delete(
					0,
					sb.indexOf("<ol id=\"search-results\" class=\"result-list context-data-container\">"))
					.toString();
			items = content
					.split("<li class=\"yt-lockup clearfix yt-uix-tile result-item-padding yt-lockup-video yt-lockup-tile vve-check context-data-item\"");
		}
		// Chunk 0 is the text before the first result item, so parsing starts at 1. Every later
		// chunk, the last one included, holds one item.
		int i = 1;

		if (items != null) {
			ArrayList<HDVideo> videos = new ArrayList<HDVideo>();

			int videoCount = 1;
			while (i < items.length) {
				try {
					HDVideo hd;
					String vidtitle = null, duration = null, sId, videoId = null;
					// Read id, time and title from the data-context-item-* attributes of the opening tag
					String[] summary = items[i].substring(0, items[i].indexOf(">"))
							.split("data-context-item-");
					// Each attribute is split on `="`, for example `time="4:12"` gives ["time",
					// `4:12"`], then cut at the quote to "4:12". Names are matched with contains,
					// and a later match overwrites an earlier one.
					for (int upTo = 0; upTo < summary.length; upTo++) {
						String[] sp = summary[upTo].trim().split("=\"");
						for (int j = 0; j < sp.length; j = j + 2) {
							if (sp[j].contains("time")) {
								duration = sp[(j + 1)];
								if (duration.contains("\"")) {
									duration = duration.substring(0,
											duration.indexOf("\""));
								}
							} else if (sp[j].contains("title")) {
								vidtitle = sp[(j + 1)];
								if (vidtitle.contains("\"")) {
									vidtitle = vidtitle.substring(0,
											vidtitle.indexOf("\""));
								}
							} else if (sp[j].contains("id")) {
								sId = sp[(j + 1)];
								if (sId.contains("\"")) {
									sId = sId.substring(0, sId.indexOf("\""));
								}
								videoId = sId;
							}
						}

					}
					String desc = null;
					// A failure here is only logged and leaves desc as it was. The video can still
					// be added. An item without the description block keeps no description.
					try {
						String txtDesc = "<div class=\"yt-lockup-description yt-ui-ellipsis yt-ui-ellipsis-2\" dir=\"ltr\">";
						if (items[i].contains(txtDesc)) {
							desc = items[i].substring(items[i].indexOf(txtDesc)
									+ txtDesc.length());

							desc = desc.substring(0, desc.indexOf("</div>")).trim();

							desc = Html.fromHtml(desc).toString();
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
					}

					// Only results with duration, id and title are kept. videoCount numbers kept
					// results from 1 without gaps.
					if (duration != null && videoId != null
							&& vidtitle != null) {
						hd = new HDVideo();
						hd.setId(videoCount);
						hd.setDuration(duration.trim());
						hd.setThumbUrl("http://i3.ytimg.com/vi/"
								+ videoId.trim() + "/mqdefault.jpg");
						hd.setName(Html.fromHtml(vidtitle.trim()).toString());
						hd.setYtVideoId(videoId.trim());
						if (desc != null) {
							hd.setDesc(desc);
						}
						videos.add(hd);

						videoCount++;
					}
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				i++;
			}

			return videos;
		}

		return null;

	}

}
