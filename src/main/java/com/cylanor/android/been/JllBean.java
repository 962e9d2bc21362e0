/*
 * Plain holder for one hot-video entry. The three fields are set and read through the accessors
 * with no checks, so any of them may be null.
 */
package com.cylanor.android.been;

/**
 * 热门视频列表的一项：播放 id（链接里 url= 之后的部分）、标题和图片地址。
 */
public class JllBean {
	private String url;
	private String titile;
	private String imageUrl;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitile() {
		return titile;
	}

	public void setTitile(String titile) {
		this.titile = titile;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
