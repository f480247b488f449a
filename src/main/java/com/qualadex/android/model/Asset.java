package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * Root of every model. It carries no state of its own, so subclasses write and read their whole
 * Parcel themselves.
 */
public abstract class Asset implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
