/*
 * Moves a video list entry of 17 string fields through a Parcel, writing and reading them in one
 * fixed order. Counts such as view_count and up_count are kept as text, so callers parse them if
 * they need numbers.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ShiPingListParcelable implements Parcelable {
	/**
	 * Every field defaults to "". A null written to the Parcel is read back as null, so readers of
	 * a restored entry can't rely on the empty default.
	 */
	public String id = "";
	public String title = "";
	public String link = "";
	public String thumbnail = "";
	public String duration = "";
	public String category = "";
	public String tags = "";
	public String state = "";
	public String view_count = "";
	public String favorite_count = "";
	public String comment_count = "";
	public String up_count = "";
	public String down_count = "";
	public String published = "";
	public String user = "";
	public String operation_limit = "";
	public String streamtypes = "";

	/**
	 * Reads all 17 strings in the same order writeToParcel writes them. Every field is a string,
	 * so a mismatch in order throws no error and only moves values into the wrong fields.
	 */
	public static final Parcelable.Creator<ShiPingListParcelable> CREATOR = new Creator<ShiPingListParcelable>() {
		@Override
		public ShiPingListParcelable[] newArray(int size) {
			return new ShiPingListParcelable[size];
		}

		@Override
		public ShiPingListParcelable createFromParcel(Parcel source) {
			ShiPingListParcelable dataParcelable = new ShiPingListParcelable();
			dataParcelable.id = source.readString();
			dataParcelable.title = source.readString();
			dataParcelable.link = source.readString();
			dataParcelable.thumbnail = source.readString();
			dataParcelable.duration = source.readString();
			dataParcelable.category = source.readString();
			dataParcelable.tags = source.readString();
			dataParcelable.state = source.readString();
			dataParcelable.view_count = source.readString();
			dataParcelable.favorite_count = source.readString();
			dataParcelable.comment_count = source.readString();
			dataParcelable.up_count = source.readString();
			dataParcelable.down_count = source.readString();
			dataParcelable.published = source.readString();
			dataParcelable.user = source.readString();
			dataParcelable.operation_limit = source.readString();
			dataParcelable.streamtypes = source.readString();
			return dataParcelable;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adding a field means appending it at the same position here and in createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(thumbnail);
		dest.writeString(duration);
		dest.writeString(category);
		dest.writeString(tags);
		dest.writeString(state);
		dest.writeString(view_count);
		dest.writeString(favorite_count);
		dest.writeString(comment_count);
		dest.writeString(up_count);
		dest.writeString(down_count);
		dest.writeString(published);
		dest.writeString(user);
		dest.writeString(operation_limit);
		dest.writeString(streamtypes);
	}
}
