/*
 * Moves a TV list entry of eight string fields through a Parcel in one fixed order shared by
 * writeToParcel and the CREATOR.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class TVListParcelable implements Parcelable {
	/**
	 * Fields start as "" on new instances but can hold null after a round trip of a null value.
	 */
	public String id = "";
	public String name = "";
	public String playurl = "";
	public String type = "";
	public String pbday = "";
	public String pbtime = "";
	public String pbplayurl = "";
	public String remark = "";

	/**
	 * Reads the eight strings in the order id, name, playurl, type, pbday, pbtime, pbplayurl,
	 * remark, matching writeToParcel; all are strings, so a misordering goes unnoticed.
	 */
	public static final Parcelable.Creator<TVListParcelable> CREATOR = new Creator<TVListParcelable>() {
		@Override
		public TVListParcelable[] newArray(int size) {
			return new TVListParcelable[size];
		}

		@Override
		public TVListParcelable createFromParcel(Parcel source) {
			TVListParcelable data = new TVListParcelable();
			data.id = source.readString();
			data.name = source.readString();
			data.playurl = source.readString();
			data.type = source.readString();
			data.pbday = source.readString();
			data.pbtime = source.readString();
			data.pbplayurl = source.readString();
			data.remark = source.readString();
			return data;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(playurl);
		dest.writeString(type);
		dest.writeString(pbday);
		dest.writeString(pbtime);
		dest.writeString(pbplayurl);
		dest.writeString(remark);
	}
}
