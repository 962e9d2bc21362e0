/*
 * Carries one play-mode entry between Android components through a Parcel, writing and reading its
 * three strings and three ints in one fixed order.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayModeParcelable implements Parcelable {
	/**
	 * New instances start at "" or 0, but a null string written to the Parcel comes back as null.
	 */
	public String id = "";
	public String url = "";
	public int isLLQ = 0;
	public int isLocal = 0;
	public int remark = 0;
	public String remarks = "";

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering one side alone would
	 * shift values into the wrong fields.
	 */
	public static final Parcelable.Creator<PlayModeParcelable> CREATOR = new Creator<PlayModeParcelable>() {
		@Override
		public PlayModeParcelable[] newArray(int size) {
			return new PlayModeParcelable[size];
		}

		@Override
		public PlayModeParcelable createFromParcel(Parcel source) {
			PlayModeParcelable data = new PlayModeParcelable();
			data.id = source.readString();
			data.url = source.readString();
			data.isLLQ = source.readInt();
			data.isLocal = source.readInt();
			data.remark = source.readInt();
			data.remarks = source.readString();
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
		dest.writeInt(isLLQ);
		dest.writeInt(isLocal);
		dest.writeInt(remark);
		dest.writeString(remarks);
	}
}
