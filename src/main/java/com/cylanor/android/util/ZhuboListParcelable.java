/*
 * Carries one live room between screens through a Parcel; writeToParcel writes all fourteen string
 * fields and createFromParcel reads them back in the same order, since a Parcel keeps no field
 * names.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One live room of a streamer list. All fields are strings, written and read in the same order.
 * Referer, User_Agent and url are set only when the list carries url_info.
 */
public class ZhuboListParcelable implements Parcelable {
	/**
	 * Default to empty strings so a freshly built room has no null fields; a null written into the
	 * parcel still reads back as null.
	 */
	public String enable = "";
	public String game_type = "";
	public String live_id = "";
	public String live_img = "";
	public String live_name = "";
	public String live_nickname = "";
	public String live_online = "";
	public String live_title = "";
	public String live_type = "";
	public String live_userimg = "";
	public String show_type = "";
	public String Referer = "";
	public String User_Agent = "";
	public String url = "";

	public static final Parcelable.Creator<ZhuboListParcelable> CREATOR = new Creator<ZhuboListParcelable>() {
		@Override
		public ZhuboListParcelable[] newArray(int size) {
			return new ZhuboListParcelable[size];
		}

		@Override
		public ZhuboListParcelable createFromParcel(Parcel source) {
			ZhuboListParcelable data = new ZhuboListParcelable();
			data.enable = source.readString();
			data.game_type = source.readString();
			data.live_id = source.readString();
			data.live_img = source.readString();
			data.live_name = source.readString();
			data.live_nickname = source.readString();
			data.live_online = source.readString();
			data.live_title = source.readString();
			data.live_type = source.readString();
			data.live_userimg = source.readString();
			data.show_type = source.readString();
			data.Referer = source.readString();
			data.User_Agent = source.readString();
			// The three optional request fields are read last, matching their place at the end of
			// writeToParcel.
			data.url = source.readString();
			return data;
		}
	};

	@Override
	public int describeContents() {
		// Only strings are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here and the read order in CREATOR must stay identical; swapping two
		// lines in one place swaps those values on the other side.
		dest.writeString(enable);
		dest.writeString(game_type);
		dest.writeString(live_id);
		dest.writeString(live_img);
		dest.writeString(live_name);
		dest.writeString(live_nickname);
		dest.writeString(live_online);
		dest.writeString(live_title);
		dest.writeString(live_type);
		dest.writeString(live_userimg);
		dest.writeString(show_type);
		dest.writeString(Referer);
		dest.writeString(User_Agent);
		dest.writeString(url);
	}
}
