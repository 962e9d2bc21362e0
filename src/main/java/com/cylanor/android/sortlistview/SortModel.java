/*
 * Holds one channel row of the letter-sorted list as plain fields set one by one; SortAdapter
 * reads the name for the row text and the first character of sortLetters to group rows under
 * letter headers.
 */
package com.cylanor.android.sortlistview;

/**
 * One TV channel row of the letter-sorted list. sortLetters is the upper-case first pinyin letter
 * of the name, or "#".
 */
public class SortModel {
	private String name;
	private String url;
	private String pbday;
	private String pbtime;
	private String pbplayurl;
	private String remark;
	/**
	 * Must be non-empty once the model reaches SortAdapter, which calls charAt(0) on it for every
	 * row.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPbday() {
		return pbday;
	}
	public void setPbday(String pbday) {
		this.pbday = pbday;
	}
	public String getPbtime() {
		return pbtime;
	}
	public void setPbtime(String pbtime) {
		this.pbtime = pbtime;
	}
	public void setPbplayurl(String pbplayurl) {
		this.pbplayurl = pbplayurl;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
