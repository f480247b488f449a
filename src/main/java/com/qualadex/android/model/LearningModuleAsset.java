/*
 * Holds one learning module row together with the user's progress counts and a card state. The
 * module's own columns move between cursor, Parcel and ContentValues. The two progress counts come
 * only from query aliases or a Parcel, and the state only from setState or a Parcel.
 * getContentValues writes just the module columns, so progress and state are never saved with the
 * module row. The CardState methods give a deck card its state, icon, label and completion time.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.R;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A learning module (a row of learning_modules): sections of content the user works through. As a
 * deck card it shows the user's progress through it.
 */
@Api(path = "learning_modules")
@AssetType(type = "LearningModule")
public class LearningModuleAsset extends BaseAsset implements CardState {

    /**
     * Column aliases of the user's progress, counted by the query that loads the module.
     */
    public static final String VIEWED_ITEMS = "viewed_items";
    /**
     * A query that computes the progress must name its columns with exactly these aliases;
     * otherwise the cursor constructor leaves both counts at 0.
     */
    public static final String TOTAL_ITEMS = "total_items";

    /**
     * Android finds this field by name and rebuilds each module through the Parcel constructor,
     * which restores the progress and state as well.
     */
    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel source) {
            return new LearningModuleAsset(source);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    @Expose private String title;
    @Expose private String description;
    @Expose private String additional_information_html;
    @Expose private String completion_page_html;
    @Expose private String learning_module_type;
    @Expose private int featured_attachment_id;
    @Expose private long created_at;
    @Expose private long updated_at;
    /**
     * Returned as the card's completion time. A change through setCompletionTime reaches the
     * database only if getContentValues is saved again.
     */
    @Expose private int completion_time;

    /**
     * For example, 3 viewed of 12 total. Both come from the loading query rather than the module's
     * columns, so they are read but never written back.
     */
    private int viewedItems;
    private int totalItems;

    /**
     * The card state code (see {@link CardState}); 0 until the user's progress is loaded.
     */
    private int state;

    /**
     * Leaves every field at 0 or null, including state.
     */
    public LearningModuleAsset() {
    }

    /**
     * Reads the learning_modules columns the cursor holds and the progress counts
     * {@link #VIEWED_ITEMS} and {@link #TOTAL_ITEMS}; missing columns keep their defaults.
     */
    public LearningModuleAsset(Cursor cursor) {
        // The base columns are read first, from the row the cursor is on.
        super(cursor);
        int c;
        // A -1 index means the query did not select that column, so the field keeps its default.
        if ((c = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("description")) != -1) {
            description = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("additional_information_html")) != -1) {
            additional_information_html = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("completion_page_html")) != -1) {
            completion_page_html = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("learning_module_type")) != -1) {
            learning_module_type = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("featured_attachment_id")) != -1) {
            featured_attachment_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(c);
        }
        if ((c = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(c);
        }
        if ((c = cursor.getColumnIndex("completion_time")) != -1) {
            completion_time = cursor.getInt(c);
        }
        // The progress aliases are read like columns. A plain learning_modules query lacks them,
        // which gives 0 of 0, the same as a module with no items.
        if ((c = cursor.getColumnIndex(VIEWED_ITEMS)) != -1) {
            viewedItems = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex(TOTAL_ITEMS)) != -1) {
            totalItems = cursor.getInt(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public LearningModuleAsset(Parcel source) {
        // Reads mirror writeToParcel one for one; a read out of place shifts every later value.
        super(source);
        title = source.readString();
        description = source.readString();
        additional_information_html = source.readString();
        completion_page_html = source.readString();
        learning_module_type = source.readString();
        featured_attachment_id = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
        completion_time = source.readInt();
        viewedItems = source.readInt();
        totalItems = source.readInt();
        // State is read last because it is written last.
        state = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part goes first to match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeString(learning_module_type);
        dest.writeInt(featured_attachment_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(completion_time);
        dest.writeInt(viewedItems);
        dest.writeInt(totalItems);
        // State is parcelled so the card keeps its state when the module is passed on, even though
        // it is never stored.
        dest.writeInt(state);
    }

    @Override
    public ContentValues getContentValues() {
        // Progress counts and state are left out, so saving these values never changes them.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html", additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_type", learning_module_type);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("completion_time", completion_time);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    /**
     * The title as HTML.
     */
    public String getTitle() {
        return title;
    }

    public int getViewedItems() {
        return viewedItems;
    }

    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Whether the user owns the module through a purchase; the same flag as
     * {@link #isPurchased()}.
     */
    public boolean isOwned() {
        // Delegates to the base purchase flag, so both methods always agree.
        return isPurchased();
    }

    @Override
    public int getCompletionTime() {
        return completion_time;
    }

    public void setCompletionTime(int completionTime) {
        this.completion_time = completionTime;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Nothing in this class derives state from viewedItems or totalItems; it stays at whatever was
     * last set or parcelled.
     */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getIcon() {
        // The same icon is used for every module card, whatever its state.
        return R.drawable.ic_deck_module_filled;
    }

    @Override
    public String getCardLabel() {
        // This is a literal rather than a string resource, so the label reads the same in every
        // locale.
        return "Learning Module";
    }
}
