package com.elnevio.hd.all.video.downloader.lazyloader;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the decoder of the app's hidden values: it decodes nothing, it looks each hidden
 * value up in utils.properties beside this class, which maps it to the address of the stand-in
 * video site on this machine. A value not in that file gives null.
 */
public class Utils {

	private static Properties values;

	public static synchronized String get(String hidden) {
		if (values == null) {
			values = new Properties();
			try {
				InputStream in = Utils.class.getResourceAsStream("utils.properties");
				values.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values.getProperty(hidden);
	}
}
