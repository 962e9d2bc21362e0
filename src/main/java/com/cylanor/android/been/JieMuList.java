/*
 * Mutable bean holding one program-list entry as six strings; each getter and setter stores or
 * returns the value unchanged with no validation or defaults, so unset fields stay null.
 */
package com.cylanor.android.been;

public class JieMuList  {
	/**节目排序**/
	String showOrder;
	/**节目播放时间**/
	String playTime;
	/**台名**/
	String broadcastName;
	/**主播名**/
	String djName;
	/**
	 * These fields are package-private, so same-package code can read or set them without the
	 * accessors.
	 */
	String vuid;
	String vname;
	
	public String getShowOrder() {
		return showOrder;
	}
	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getBroadcastName() {
		return broadcastName;
	}
	public void setBroadcastName(String broadcastName) {
		this.broadcastName = broadcastName;
	}
	public String getDjName() {
		return djName;
	}
	public void setDjName(String djName) {
		this.djName = djName;
	}
	public String getVuid() {
		return vuid;
	}
	public void setVuid(String vuid) {
		this.vuid = vuid;
	}
	public String getVname() {
		return vname;
	}
	public void setVname(String vname) {
		this.vname = vname;
	}
	
	
	
}
