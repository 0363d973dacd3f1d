/*
 * Plain data holder for one download entry: its id, MIME type, file path and name, a status code,
 * and the total and downloaded byte counts. Each field has a getter and a setter, with no checks.
 */
package com.elnevio.hd.all.video.downloader.utils;

/**
 * One DownloadManager download as DownloadingActivity lists it.
 */
public class DownloadingItem {

	private long id;
	private String mimeType;
	private String filePath;
	private String fileName;
	private int status;
	/**
	 * Both sizes are longs, so counts above 2 GB fit. The class computes nothing from them; any
	 * progress share is left to callers.
	 */
	private long totalSize;
	private long downloadedSize;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
}
