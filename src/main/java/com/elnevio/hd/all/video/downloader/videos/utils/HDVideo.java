/*
 * Carries one online video's details between activities as a Parcelable: an id, name, duration,
 * thumbnail address, video id, description, file type and a Uri path. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and CREATOR rebuilds an instance
 * through that constructor. The utility field is skipped both ways, so a copy taken from an Intent
 * has a null utility.
 */
package com.elnevio.hd.all.video.downloader.videos.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnevio.hd.all.video.downloader.utils.MyUtility;

/**
 * Parcelable holder for a video found online. The utility holds the fetched info and is not
 * parcelled.
 */
public class HDVideo implements Parcelable {

	private int id;
	private String name;
	private String duration;
	private String thumbUrl;
	private String ytVideoId;
	private String desc;
	private String fileType;
	/**
	 * The path is written with writeParcelable and read back through readParcelable, so a null
	 * path survives as null.
	 */
	private Uri path;
	private MyUtility utility;

	public HDVideo() {

	}

	public HDVideo(Parcel in) {
		// Reads fields in exactly the order writeToParcel writes them.
		id = in.readInt();
		name = in.readString();
		duration = in.readString();
		thumbUrl = in.readString();
		ytVideoId = in.readString();
		desc = in.readString();
		fileType = in.readString();
		// Uri's class loader is what lets readParcelable find the Uri creator.
		path = in.readParcelable(Uri.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Zero, because nothing written here is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(duration);
		dest.writeString(thumbUrl);
		dest.writeString(ytVideoId);
		dest.writeString(desc);
		dest.writeString(fileType);
		// The incoming flags are passed on, so the Uri is written with the same parcel flags as
		// this object.
		dest.writeParcelable(path, flags);
	}

	public static final Parcelable.Creator<HDVideo> CREATOR = new Parcelable.Creator<HDVideo>() {
		public HDVideo createFromParcel(Parcel in) {
			return new HDVideo(in);
		}

		public HDVideo[] newArray(int size) {
			return new HDVideo[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getYtVideoId() {
		return ytVideoId;
	}

	public void setYtVideoId(String ytVideoId) {
		this.ytVideoId = ytVideoId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Uri getPath() {
		return path;
	}

	public void setPath(Uri path) {
		this.path = path;
	}

	public MyUtility getUtility() {
		return utility;
	}

	public void setUtility(MyUtility utility) {
		this.utility = utility;
	}
}
