/*
 * Holds five nullable strings with plain getters and setters, and shows its name through toString.
 */
package com.cylanor.android.util;

public class Task {
	private String name = null;
	private String website = null;
	private String ref = null;
	private String errinfo = null;
	private String url = null;

	public Task() {
	}

	/**
	 * The parameter order (name, url, website, errinfo, ref) differs from the field order, so
	 * callers must pass by position as listed here.
	 */
	public Task(String name, String url, String website, String errinfo,
			String ref) {
		this.name = name;
		this.url = url;
		this.website = website;
		this.ref = ref;
		this.errinfo = errinfo;
	}

	public String getName() {
		return name;
	}

	public String getWebsite() {
		return website;
	}

	public String geterr() {
		return errinfo;
	}

	public String getref() {
		return ref;
	}

	public String geturl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void seterr(String errinfo) {
		this.errinfo = errinfo;
	}

	public void setref(String ref) {
		this.ref = ref;
	}

	public void seturl(String url) {
		this.url = url;
	}

	/**
	 * Returns only the name, which is null unless set, so anything that renders the object as text
	 * shows just the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
