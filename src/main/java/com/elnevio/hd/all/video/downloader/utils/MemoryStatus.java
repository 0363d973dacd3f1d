package com.elnevio.hd.all.video.downloader.utils;

import java.text.DecimalFormat;

public class MemoryStatus {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * A byte count as a short readable size with at most one decimal, for example 5767168 gives
	 * "5.5 MB" and 2048 gives "2 KB".
	 */
	public static String formatSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#.#").format(value) + " " + UNITS[unit];
	}
}
