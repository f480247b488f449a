package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The dashboard banner of a transition's third message, handed to the transition widget.
 */
public class Banner implements Parcelable {

    /**
     * The banner's line of text.
     */
    public String text;

    public Banner() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    protected Banner(Parcel in) {
        text = in.readString();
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
