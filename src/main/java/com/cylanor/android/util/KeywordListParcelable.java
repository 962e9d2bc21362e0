/*
 * Carries two string fields, c and total, across a Parcel; createFromParcel reads them in the
 * order writeToParcel writes them, c first.
 */
package com.cylanor.android.util;

import android.os.Parcel;
import android.os.Parcelable;

public class KeywordListParcelable implements Parcelable{
	public String c="";
	public String total="";
	
	
	public static final Parcelable.Creator<KeywordListParcelable> CREATOR = new Parcelable.Creator<KeywordListParcelable>(){  
        public KeywordListParcelable createFromParcel(Parcel in) {  
        	KeywordListParcelable cs = new KeywordListParcelable();  
        	cs.c = in.readString();
        	cs.total = in.readString();
            return cs;  
        }

        public KeywordListParcelable[] newArray(int size) {  
            return new KeywordListParcelable[size];  
        }  
		
	};  
	
	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flag) {
		// A new field must be written and read at the same position in both methods.
		out.writeString(c);
		out.writeString(total);
	}
	
}
