/*
 * Holds six strings describing one video file (id, path, title, size, duration and modification
 * date) and lets Android pass it between components as a Parcelable.
 */
package com.elnevio.hd.all.video.downloader.videos.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoFile implements Parcelable {

	private String vId;
	private String vPath;
	private String vTitle;
	private String vFileSize;
	private String vDuration;
	private String vDateOfModified;

	public VideoFile() {

	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. Changing one order without the
	 * other shifts every later value into the wrong field.
	 */
	public VideoFile(Parcel in) {

		vId = in.readString();
		vPath = in.readString();
		vTitle = in.readString();
		vFileSize = in.readString();
		vDuration = in.readString();
		vDateOfModified = in.readString();

	}

	@Override
	public int describeContents() {
		// 0 tells the platform the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are allowed, since writeString and readString both carry null.
		dest.writeString(vId);
		dest.writeString(vPath);
		dest.writeString(vTitle);
		dest.writeString(vFileSize);
		dest.writeString(vDuration);
		dest.writeString(vDateOfModified);

	}

	public String getvId() {
		return vId;
	}

	public void setvId(String vId) {
		this.vId = vId;
	}

	public String getvPath() {
		return vPath;
	}

	public void setvPath(String vPath) {
		this.vPath = vPath;
	}

	public String getvTitle() {
		return vTitle;
	}

	public void setvTitle(String vTitle) {
		this.vTitle = vTitle;
	}

	public String getvFileSize() {
		return vFileSize;
	}

	public void setvFileSize(String vFileSize) {
		this.vFileSize = vFileSize;
	}

	public String getvDuration() {
		return vDuration;
	}

	public void setvDuration(String vDuration) {
		this.vDuration = vDuration;
	}

	public static Parcelable.Creator<VideoFile> getCreator() {
		return CREATOR;
	}

	/**
	 * The platform uses CREATOR to rebuild instances through the Parcel constructor and to
	 * allocate arrays of them.
	 */
	public static final Parcelable.Creator<VideoFile> CREATOR = new Parcelable.Creator<VideoFile>() {
		public VideoFile createFromParcel(Parcel in) {
			return new VideoFile(in);
		}

		public VideoFile[] newArray(int size) {
			return new VideoFile[size];
		}
	};

	public String getvDateOfModified() {
		return vDateOfModified;
	}

	public void setvDateOfModified(String vDateOfModified) {
		this.vDateOfModified = vDateOfModified;
	}

}
