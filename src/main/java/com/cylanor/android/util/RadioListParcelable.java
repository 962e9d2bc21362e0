/*
 * Passes a radio list entry of three strings through a Parcel in the order name, url, program.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioListParcelable implements Parcelable {
	public String name = "";
	public String url = "";
	public String program = "";

	/**
	 * The read order must match writeToParcel; swapping two readString calls silently exchanges
	 * those fields' values.
	 */
	public static final Parcelable.Creator<RadioListParcelable> CREATOR = new Creator<RadioListParcelable>() {
		@Override
		public RadioListParcelable[] newArray(int size) {
			return new RadioListParcelable[size];
		}

		@Override
		public RadioListParcelable createFromParcel(Parcel source) {
			RadioListParcelable data = new RadioListParcelable();
			data.name = source.readString();
			data.url = source.readString();
			data.program = source.readString();

			return data;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(program);
	}
}
