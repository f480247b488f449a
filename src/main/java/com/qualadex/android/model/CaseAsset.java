package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A case that several flashcards share (a row of cases): a scenario the user opens from the
 * question with its button.
 */
@Api(path = "cases")
public class CaseAsset extends BaseAsset {

    public static final Parcelable.Creator<CaseAsset> CREATOR = new Parcelable.Creator<CaseAsset>() {
        @Override
        public CaseAsset createFromParcel(Parcel source) {
            return new CaseAsset(source);
        }

        @Override
        public CaseAsset[] newArray(int size) {
            return new CaseAsset[size];
        }
    };

    @Expose private String content;
    @Expose private String raw_content;
    @Expose private String button_text;

    public CaseAsset() {
    }

    /**
     * Reads the cases columns the cursor holds; missing columns keep their defaults.
     */
    public CaseAsset(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("raw_content")) != -1) {
            raw_content = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("button_text")) != -1) {
            button_text = cursor.getString(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public CaseAsset(Parcel source) {
        super(source);
        content = source.readString();
        raw_content = source.readString();
        button_text = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
        dest.writeString(button_text);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("content", content);
        values.put("raw_content", raw_content);
        values.put("button_text", button_text);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cases.CONTENT_URI;
    }

    /**
     * The case text as HTML.
     */
    public String getRawContent() {
        return raw_content;
    }

    /**
     * The label of the button that opens the case; null or empty keeps the default label.
     */
    public String getButtonText() {
        return button_text;
    }
}
