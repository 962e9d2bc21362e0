package com.cylanor.android.been;

/**
 * One chapter of a station's chapter list; its audioURL is the stream the player opens.
 */
public class RadioInfo {
	String id;
	String title;
	String readCount;
	String number;
	String audioURL;
	String createdTime;
	String hasVideo;

	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getAudioURL() {
		return audioURL;
	}
	public void setAudioURL(String audioURL) {
		this.audioURL = audioURL;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public void setHasVideo(String hasVideo) {
		this.hasVideo = hasVideo;
	}
}
