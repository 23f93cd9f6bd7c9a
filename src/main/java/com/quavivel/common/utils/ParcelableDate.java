/*
 * Carries a Date across a Parcel as its time in milliseconds, and makes a new Date from that time
 * when it is read back.
 */
package com.quavivel.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A Date that can be written into a Parcel. It is written as a parcel value, so a missing date
 * written with writeValue(null) reads back through CREATOR as null.
 */
public class ParcelableDate implements Parcelable {

	public static final Creator<ParcelableDate> CREATOR = new Creator<ParcelableDate>() {
		@Override
		public ParcelableDate createFromParcel(Parcel parcel) {
			Long time = (Long) parcel.readValue(null);
			// A null time, such as one written by writeValue(null), gives a null object rather
			// than a ParcelableDate that holds null.
			return time == null ? null : new ParcelableDate(new Date(time));
		}

		@Override
		public ParcelableDate[] newArray(int size) {
			return new ParcelableDate[size];
		}
	};

	private Date mDate;

	public ParcelableDate(Date date) {
		mDate = date;
	}

	public Date getDate() {
		return mDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mDate must not be null here. The time is boxed to a Long, which is the type
		// createFromParcel reads back.
		dest.writeValue(mDate.getTime());
	}
}
