/*
 * Holds one top-level service category: a name, an id and a list of its sub-categories. Android
 * can pass it between components as a Parcelable.
 */
package com.telvezo.youjia.modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BigClassInfo implements Parcelable {
	public String className;
	public String classId;
	/**
	 * Starts as an empty list rather than null, so callers can add sub-categories straight away.
	 */
	public ArrayList<SmallClassInfo> smallClassList = new ArrayList<SmallClassInfo>();
	public BigClassInfo() {
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// createFromParcel reads the strings back in exactly this order, so adding or moving a
		// write here needs the same change there.
		out.writeString(className);
		out.writeString(classId);
		
	}
	
public static final Parcelable.Creator<BigClassInfo> CREATOR = new Parcelable.Creator<BigClassInfo>() {
		
		@Override
		public BigClassInfo[] newArray(int size) {
			return new BigClassInfo[size];
		}

		@Override
		public BigClassInfo createFromParcel(Parcel source) {

			BigClassInfo bigClassInfo = new BigClassInfo();
			bigClassInfo.className = source.readString();
			bigClassInfo.classId = source.readString();
			return bigClassInfo;
		}
	};

	
}
