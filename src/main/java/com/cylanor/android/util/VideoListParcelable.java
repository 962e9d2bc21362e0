/*
 * Carries one show between screens through a Parcel: writeToParcel writes the fourteen strings and
 * then video_type, and CREATOR reads them back in the identical order, because a Parcel holds
 * values by position only.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One show of a video list. The strings and then video_type are written and read in the same
 * order; video_type is filled only for recommended lists.
 */
public class VideoListParcelable implements Parcelable {
	/**
	 * Fields start as empty strings, but a field set to null is written as null and comes back as
	 * null, not as an empty string.
	 */
	public String id = "";
	public String name = "";
	public String link = "";
	public String play_link = "";
	public String poster = "";
	public String thumbnail = "";
	public String streamtypes = "";
	public String episode_count = "";
	public String episode_updated = "";
	public String view_count = "";
	public String score = "";
	public String paid = "";
	public String released = "";
	public String published = "";
	public int video_type = 0;

	public static final Parcelable.Creator<VideoListParcelable> CREATOR = new Creator<VideoListParcelable>() {
		@Override
		public VideoListParcelable[] newArray(int size) {
			return new VideoListParcelable[size];
		}

		@Override
		public VideoListParcelable createFromParcel(Parcel source) {
			VideoListParcelable data = new VideoListParcelable();
			data.id = source.readString();
			data.name = source.readString();
			data.link = source.readString();
			data.play_link = source.readString();
			data.poster = source.readString();
			data.thumbnail = source.readString();
			data.streamtypes = source.readString();
			data.episode_count = source.readString();
			data.episode_updated = source.readString();
			data.view_count = source.readString();
			data.score = source.readString();
			data.paid = source.readString();
			data.released = source.readString();
			data.published = source.readString();
			// Read last because it is written last; moving a field in one method without the other
			// shifts every later value.
			data.video_type = source.readInt();
			return data;
		}
	};

	@Override
	public int describeContents() {
		// Only strings and an int are written, with no file descriptors, so no content flags are
		// reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(link);
		dest.writeString(play_link);
		dest.writeString(poster);
		dest.writeString(thumbnail);
		dest.writeString(streamtypes);
		dest.writeString(episode_count);
		dest.writeString(episode_updated);
		dest.writeString(view_count);
		dest.writeString(score);
		dest.writeString(paid);
		dest.writeString(released);
		dest.writeString(published);
		// A new field must be appended here and read at the same place in createFromParcel.
		dest.writeInt(video_type);
	}
}
