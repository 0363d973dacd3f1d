/*
 * Maps a numeric format id (itag) to a container codec and a vertical resolution, and renders them
 * as a label such as "720p (mp4)". Either constructor fills codec and resolution from the same two
 * switch tables. Equality and hashing use the id alone.
 */
package com.elnevio.hd.all.video.downloader.utils;

public class VideoFormat {

	protected int itag;
	protected String codec;
	protected int resolution;

	@Override
	public String toString() {
		// Only resolution 1080 gets the HD tag. For example, itag 37 gives "1080p HD (mp4)", itag
		// 35 gives "480p (flv)", and an unlisted id gives "0p (unk)".
		return resolution == 1080 ? (resolution + "p HD (" + codec + ")") : (resolution + "p (" + codec + ")");
	}

	public int getId() {
		return itag;
	}

	/** Formats with the same id are the same format, whichever constructor built them. */
	@Override
	public boolean equals(Object other) {
		return other instanceof VideoFormat && ((VideoFormat) other).itag == itag;
	}

	@Override
	public int hashCode() {
		return itag;
	}

	/**
	 * The itag is the first "/"-separated part of the format string.
	 * */
	public VideoFormat(String pFormatString) {
		// A string with no "/" gives a single part, so the whole string must then be the number. A
		// non-numeric first part throws NumberFormatException out of the constructor.
		String lFormatVars[] = pFormatString.split("/");
		this.itag = Integer.parseInt(lFormatVars[0]);

		// These tables are repeated in the int constructor and must stay identical there.
		// Otherwise two objects that equals treats as the same format could carry different codecs
		// or resolutions.
		switch (itag) {
		case 5:
		case 34:
		case 35:
		case 43:
		case 44:
		case 45:
		case 46:
			codec = "flv";
			break;
		case 17:
		case 18:
		case 22:
		case 36:
		case 37:
			codec = "mp4";
			break;
		default:
			codec = "unk";
			break;
		}

		switch (itag) {
		case 5:
		case 36:
		case 18:
			resolution = 240;
			break;
		case 17:
			resolution = 114;
			break;
		case 22:
		case 45:
			resolution = 720;
			break;
		case 34:
		case 43:
			resolution = 360;
			break;
		case 35:
		case 44:
			resolution = 480;
			break;
		case 46:
		case 37:
			resolution = 1080;
			break;
		// Any id missing from this table gets resolution 0, which toString prints as "0p".
		default:
			resolution = 0;
		}
	}

	public VideoFormat(int itag) {
		this.itag = itag;
		switch (itag) {
		case 5:
		case 34:
		case 35:
		case 43:
		case 44:
		case 45:
		case 46:
			codec = "flv";
			break;
		case 17:
		case 18:
		case 22:
		case 36:
		case 37:
			codec = "mp4";
			break;
		default:
			codec = "unk";
			break;
		}

		switch (itag) {
		case 5:
		case 36:
		case 18:
			resolution = 240;
			break;
		case 17:
			resolution = 114;
			break;
		case 22:
		case 45:
			resolution = 720;
			break;
		case 34:
		case 43:
			resolution = 360;
			break;
		case 35:
		case 44:
			resolution = 480;
			break;
		case 46:
		case 37:
			resolution = 1080;
			break;
		default:
			resolution = 0;
		}
	}

	public int getResolution() {
		return resolution;
	}

	public String getCodec() {
		return codec;
	}
}
