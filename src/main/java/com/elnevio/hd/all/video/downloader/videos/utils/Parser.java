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
	 * Fetches a search results page for junk and returns one HDVideo per complete result. Returns
	 * null when the result-list marker is absent. Network failures propagate as IOException.
	 */
	public static ArrayList<HDVideo> parseVideos(String junk)
			throws IOException, MalformedURLException, NullPointerException {

		URL url;
		URLConnection urlConn;
		InputStreamReader inStream;
		BufferedReader buff = null;
		StringBuffer sb = null;

		// Only the query text is encoded; a "&page=N" appended by SearchVideos stays a parameter.
		int pageAt = junk.lastIndexOf("&page=");
		String search = URLEncoder.encode(pageAt < 0 ? junk : junk.substring(0, pageAt), "UTF-8")
				.replace("%20", "+") + (pageAt < 0 ? "" : junk.substring(pageAt));

		String li = "SyFNej7wpDc9jFOve1NmjVqt172y6zDmPgmYA06woa8x5TTepkoXsvQ0obfYQJHD";
		// The base address comes from Utils.get, and the encoded term is appended directly after
		// it.
		li = Utils.get(li);

		String liz = new StringBuilder(String.valueOf(li)).append(search)
				.toString();
		url = new URL(liz);
		urlConn = url.openConnection();
		urlConn.setRequestProperty("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
		urlConn.setDoOutput(true);
		// Only the connect phase is limited, to 3000 ms.
		urlConn.setConnectTimeout(3000);

		inStream = new InputStreamReader(urlConn.getInputStream());
		buff = new BufferedReader(inStream);
		sb = new StringBuffer();
		String temp;
		// readLine drops line breaks, so the markers below are matched against the lines joined
		// with no separator.
		while ((temp = buff.readLine()) != null) {
			sb.append(temp);
		}
		buff.close();
		String[] pr = null;
		String stCont = "";
		// Cut the page down to the result list and split it into one chunk per video
		if (sb != null
				&& sb.toString()
						.contains(
								"<ol id=\"search-results\" class=\"result-list context-data-container\">")) {
			stCont = sb.delete(
					0,
					sb.indexOf("<ol id=\"search-results\" class=\"result-list context-data-container\">"))
					.toString();
			pr = stCont
					.split("<li class=\"yt-lockup clearfix yt-uix-tile result-item-padding yt-lockup-video yt-lockup-tile vve-check context-data-item\"");
		}
		// Chunk 0 is the text before the first result item, so parsing starts at 1. Every later
		// chunk, the last one included, holds one item.
		int i = 1;

		if (pr != null) {
			ArrayList<HDVideo> songs = new ArrayList<HDVideo>();

			int sonCount = 1;
			while (i < pr.length) {
				try {
					HDVideo hd;
					String vidtitle = null, duration = null, sId, dataContext = null;
					// Read id, time and title from the data-context-item-* attributes of the opening tag
					String[] summary = pr[i].substring(0, pr[i].indexOf(">"))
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
								dataContext = sId;
							}
						}

					}
					String desc = null;
					// A failure here is only logged and leaves desc as it was. The video can still
					// be added. An item without the description block keeps no description.
					try {
						String txtDesc = "<div class=\"yt-lockup-description yt-ui-ellipsis yt-ui-ellipsis-2\" dir=\"ltr\">";
						if (pr[i].contains(txtDesc)) {
							desc = pr[i].substring(pr[i].indexOf(txtDesc)
									+ txtDesc.length());

							desc = desc.substring(0, desc.indexOf("</div>")).trim();

							desc = Html.fromHtml(desc).toString();
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
					}

					// Only results with duration, id and title are kept. sonCount numbers kept
					// results from 1 without gaps.
					if (duration != null && dataContext != null
							&& vidtitle != null) {
						hd = new HDVideo();
						hd.setId(sonCount);
						hd.setDuration(duration.trim());
						hd.setThumbUrl("http://i3.ytimg.com/vi/"
								+ dataContext.trim() + "/mqdefault.jpg");
						hd.setName(Html.fromHtml(vidtitle.trim()).toString());
						hd.setYtVideoId(dataContext.trim());
						if (desc != null) {
							hd.setDesc(desc);
						}
						songs.add(hd);

						sonCount++;
					}
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				i++;
			}

			return songs;
		}

		return null;

	}

}
