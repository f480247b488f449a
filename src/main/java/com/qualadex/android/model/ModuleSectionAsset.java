/*
 * Holds one section row of a learning module and carries it between a cursor, a Parcel and the
 * ContentValues saved under the module_sections content URI. The cursor constructor and
 * getContentValues share their column names. The Parcel constructor reads the fields in the order
 * writeToParcel writes them, after the base class's part. Unlike LearningModuleAsset, it keeps no
 * progress or card state, so every field that is parcelled is also stored.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A section of a learning module (a row of module_sections); its content comes through asset
 * associations.
 */
@Api(path = "module_sections")
@AssetType(type = "ModuleSection")
public class ModuleSectionAsset extends BaseAsset {

    /**
     * Android finds this field by name and rebuilds each section through the Parcel constructor.
     */
    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>() {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel source) {
            return new ModuleSectionAsset(source);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size) {
            return new ModuleSectionAsset[size];
        }
    };

    @Expose private String title;
    @Expose private String description;
    @Expose private String completion_page_html;
    /**
     * The id of the learning module the section belongs to; it stays 0 when the cursor lacks the
     * column.
     */
    @Expose private int learning_module_id;
    /**
     * The section's position within its module. Nothing here sorts by it, so any ordering is up to
     * the query.
     */
    @Expose private int sort_order;
    /**
     * Both timestamps are read with getLong and parcelled with writeLong, so the field types and
     * the reads and writes must stay long together.
     */
    @Expose private long created_at;
    @Expose private long updated_at;

    /**
     * Leaves every field at 0 or null.
     */
    public ModuleSectionAsset() {
    }

    /**
     * Reads the module_sections columns the cursor holds; missing columns keep their defaults.
     */
    public ModuleSectionAsset(Cursor cursor) {
        // The base columns are read first, from the row the cursor is on.
        super(cursor);
        int c;
        // A -1 index means the query did not select that column, so the field keeps its default
        // instead of failing.
        if ((c = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("description")) != -1) {
            description = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("completion_page_html")) != -1) {
            completion_page_html = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("learning_module_id")) != -1) {
            learning_module_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(c);
        }
        if ((c = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public ModuleSectionAsset(Parcel source) {
        // Reads mirror writeToParcel one for one after the base part; a read out of place shifts
        // every later value.
        super(source);
        title = source.readString();
        description = source.readString();
        completion_page_html = source.readString();
        learning_module_id = source.readInt();
        sort_order = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first to match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(learning_module_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public ContentValues getContentValues() {
        // These are the same column names the cursor constructor reads, so a saved section reads
        // back unchanged.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_id", learning_module_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }
}
