/*
 * Data holder for one channel. All six fields are filled through setters, but only id and name can
 * be read back here. Unset fields stay null, or false for leaf and havelLabel.
 */
package com.cylanor.android.been;

/**
 * One radio channel of the channel grid, as read from the getChannels answer.
 */
public class RadioTheme {
	String id;
	String name;
	String description;
	boolean leaf;
	String status;
	boolean havelLabel;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setHavelLabel(boolean havelLabel) {
		this.havelLabel = havelLabel;
	}
}
