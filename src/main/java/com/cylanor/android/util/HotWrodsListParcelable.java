/*
 * Carries one hot-search entry, keyword, search count and link, across a Parcel. writeToParcel and
 * createFromParcel must keep the same order, keyword then search_count then link, or values land
 * in the wrong fields.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class HotWrodsListParcelable implements Parcelable{
	public String keyword="";
	public int search_count=0;
	public String link="";
	
	public static final Parcelable.Creator<HotWrodsListParcelable> CREATOR = new Parcelable.Creator<HotWrodsListParcelable>(){  
        public HotWrodsListParcelable createFromParcel(Parcel in) {  
        	HotWrodsListParcelable cs = new HotWrodsListParcelable();  
        	// A string written as null reads back as null, replacing the empty default.
        	cs.keyword = in.readString();
        	cs.search_count = in.readInt();
        	cs.link = in.readString();
            return cs;  
        }

        public HotWrodsListParcelable[] newArray(int size) {  
            return new HotWrodsListParcelable[size];  
        }  
		
	};  
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(keyword);
		out.writeInt(search_count);
		out.writeString(link);
	}
	
}
