package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category shown as the parent of its subcategories; lists below the top level skip it.
 */
public class ParentCategoryInfo extends CategoryInfo {

    public static final Parcelable.Creator<ParentCategoryInfo> CREATOR = new Parcelable.Creator<ParentCategoryInfo>() {
        @Override
        public ParentCategoryInfo createFromParcel(Parcel source) {
            return new ParentCategoryInfo(source);
        }

        @Override
        public ParentCategoryInfo[] newArray(int size) {
            return new ParentCategoryInfo[size];
        }
    };

    public ParentCategoryInfo(Cursor cursor) {
        super(cursor);
    }

    public ParentCategoryInfo(Parcel source) {
        super(source);
    }
}
