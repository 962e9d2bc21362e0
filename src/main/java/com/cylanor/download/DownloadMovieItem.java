/*
 * Plain bean with a getter and setter per field and no logic. The service fills filePath,
 * downloadState, percentage and fileSize as a download moves on, and the manager screen only reads
 * them.
 */
package com.cylanor.download;

import java.io.Serializable;

/**
 * 一个下载项：名称、地址、海报、本地文件、状态及进度。
 * Kept as a row of the DbUtils database (App.getDataBase), so the download manager shows the
 * items again after a restart; travels to DownloadService as the Serializable extra "downloadurl".
 */
public class DownloadMovieItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 正在下载 */
	public static final int STATE_DOWNLOADING = 1;
	/** 下载失败 */
	public static final int STATE_FAILED = 2;
	/** 下载完成 */
	public static final int STATE_FINISHED = 3;
	/** 准备下载（等待） */
	public static final int STATE_WAITING = 4;

	/**
	 * Database row id. The service copies the old row's id into a failed item that is queued
	 * again, before updating that row.
	 */
	private int id;
	private String youkuid;
	/**
	 * Key for every lookup, update and delete of the row, and for DownloadService.cancel. An item
	 * whose url already has a waiting, downloading or finished row is not stored again.
	 */
	private String downloadUrl;
	/** 分段序号，从 1 开始 */
	private String myflag;
	/** 文件大小，如 "12.5M"，未知时为 "" */
	private String fileSize;
	private String movieHeadImagePath;
	private String movieName;
	/** 本地文件路径 */
	private String filePath;
	/**
	 * One of the STATE_ constants. The service sets WAITING on queueing, DOWNLOADING once the
	 * server answers 200, then FINISHED or FAILED.
	 */
	private int downloadState;
	/** 已下载的百分比 0-100 */
	private int percentage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getYoukuid() {
		return youkuid;
	}

	public void setYoukuid(String youkuid) {
		this.youkuid = youkuid;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMyflag() {
		return myflag;
	}

	public void setMyflag(String myflag) {
		this.myflag = myflag;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getMovieHeadImagePath() {
		return movieHeadImagePath;
	}

	public void setMovieHeadImagePath(String movieHeadImagePath) {
		this.movieHeadImagePath = movieHeadImagePath;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
