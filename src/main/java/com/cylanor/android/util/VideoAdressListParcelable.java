/*
 * Moves a video-address entry through a Parcel. It writes and reads four strings, the int select,
 * then paid, in one fixed order.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoAdressListParcelable implements Parcelable {
	public String id = "";
	public String url = "";
	public String order = "";
	public String rc_title = "";
	public String rellayUrl = "";
	public String rellayTime;
	/**
	 * An int flag, unlike the string fields around it, so it is written with writeInt.
	 */
	public int select = 0;
	/**
	 * Defaults to the text "0" rather than "", and is parceled as a string.
	 */
	public String paid = "0";

	/**
	 * Reads id, url, order, rc_title, select and paid in the same order writeToParcel writes them;
	 * the int sits fifth, so reordering breaks the values read after it.
	 */
	public static final Parcelable.Creator<VideoAdressListParcelable> CREATOR = new Creator<VideoAdressListParcelable>() {
		@Override
		public VideoAdressListParcelable[] newArray(int size) {
			return new VideoAdressListParcelable[size];
		}

		@Override
		public VideoAdressListParcelable createFromParcel(Parcel source) {
			VideoAdressListParcelable data = new VideoAdressListParcelable();
			data.id = source.readString();
			data.url = source.readString();
			data.order = source.readString();
			data.rc_title = source.readString();
			data.select = source.readInt();
			data.paid = source.readString();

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
		dest.writeString(url);
		dest.writeString(order);
		dest.writeString(rc_title);
		dest.writeInt(select);
		dest.writeString(paid);
	}
}
