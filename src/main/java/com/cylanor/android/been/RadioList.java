/*
 * Carries one station's fields as strings and lets Android write them into a Parcel and rebuild
 * them. Reading takes values by position, so adding, removing or reordering a field must change
 * both writeToParcel and createFromParcel the same way. Otherwise every later field lands in the
 * wrong member.
 */
package com.cylanor.android.been;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One station of a channel's radio list. The player gets the whole list as parcels, so
 * writeToParcel and createFromParcel keep the same field order.
 */
public class RadioList implements Parcelable {
	/**
	 * Fields start as empty strings, so a station built by hand holds no null until a setter
	 * stores one; a null still parcels and comes back as null through writeString and readString.
	 */
	public String id = "";
	public String name = "";
	public String coverImage = "";
	public String marqueeImageUrl = "";
	public String overview = "";
	public String author = "";
	public String playCount = "";
	public String commentCount = "";
	public String favoriteCount = "";
	public String currentBroadcast = "";

	/**
	 * Parcelable needs this static field under the exact name CREATOR; the system uses it to
	 * rebuild stations from a Parcel.
	 */
	public static final Parcelable.Creator<RadioList> CREATOR = new Creator<RadioList>() {
		@Override
		public RadioList[] newArray(int size) {
			return new RadioList[size];
		}

		@Override
		public RadioList createFromParcel(Parcel source) {
			// Reads run in the order writeToParcel wrote: id, name, coverImage, marqueeImageUrl,
			// overview, author, playCount, commentCount, favoriteCount, currentBroadcast.
			RadioList item = new RadioList();
			item.id = source.readString();
			item.name = source.readString();
			item.coverImage = source.readString();
			item.marqueeImageUrl = source.readString();
			item.overview = source.readString();
			item.author = source.readString();
			item.playCount = source.readString();
			item.commentCount = source.readString();
			item.favoriteCount = source.readString();
			item.currentBroadcast = source.readString();
			return item;
		}
	};

	@Override
	public int describeContents() {
		// 0 because the object holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(coverImage);
		dest.writeString(marqueeImageUrl);
		dest.writeString(overview);
		dest.writeString(author);
		dest.writeString(playCount);
		dest.writeString(commentCount);
		dest.writeString(favoriteCount);
		dest.writeString(currentBroadcast);
	}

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
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public void setMarqueeImageUrl(String marqueeImageUrl) {
		this.marqueeImageUrl = marqueeImageUrl;
	}
	public void setOverview(String overview) {
		this.overview = overview;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
	public String getCurrentBroadcast() {
		return currentBroadcast;
	}
	public void setCurrentBroadcast(String currentBroadcast) {
		this.currentBroadcast = currentBroadcast;
	}
}
