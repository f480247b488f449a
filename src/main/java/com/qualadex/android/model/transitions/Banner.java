package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The dashboard banner of a transition's third message, handed to the transition widget.
 */
public class Banner implements Parcelable {

    public Banner() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected Banner(Parcel in) {
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
