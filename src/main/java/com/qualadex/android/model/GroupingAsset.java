/*
 * Holds one groupings row, filled from a database cursor, from a parcel or by copying another
 * grouping, and written back through getContentValues. The progress state is kept apart from the
 * row: the cursor constructor does not read it and getContentValues does not store it. It is set
 * through setState and carried only by the parcel and the copy constructor. The parcel constructor
 * and writeToParcel must keep the same field order, each after its base class's part.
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
 * A group of flashcards taken together (a row of groupings): a quiz ("Quiz") or an interactive
 * case study ("Case Study"). As a deck card it shows the user's progress through it.
 */
@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset implements CardState {

    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>() {
        @Override
        public GroupingAsset createFromParcel(Parcel source) {
            return new GroupingAsset(source);
        }

        @Override
        public GroupingAsset[] newArray(int size) {
            return new GroupingAsset[size];
        }
    };

    @Expose private String name;
    @Expose private String grouping_type;
    @Expose private long created_at;
    @Expose private long updated_at;
    @Expose private int completion_time;

    /**
     * The card state code (see {@link CardState}); 0 until the user's progress is loaded.
     */
    private int state;

    public GroupingAsset() {
    }

    /**
     * Copies the grouping's columns, state and ownership.
     */
    protected GroupingAsset(GroupingAsset groupingAsset) {
        // Of the base fields, only id and the purchased flag are copied, with no base copy
        // constructor called; whatever else the base class holds stays as in a new object.
        id = groupingAsset.id;
        name = groupingAsset.name;
        grouping_type = groupingAsset.grouping_type;
        created_at = groupingAsset.created_at;
        updated_at = groupingAsset.updated_at;
        completion_time = groupingAsset.completion_time;
        state = groupingAsset.state;
        setPurchased(groupingAsset.isPurchased());
    }

    /**
     * Reads the groupings columns the cursor holds; missing columns keep their defaults.
     */
    public GroupingAsset(Cursor cursor) {
        // The base class reads its own columns from the same row first. This constructor then
        // fills the grouping's columns, leaving state at 0.
        super(cursor);
        int c;
        // A column the query did not select is skipped. For example, a projection without name
        // leaves name null and completion_time 0.
        if ((c = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("grouping_type")) != -1) {
            grouping_type = cursor.getString(c);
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
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public GroupingAsset(Parcel source) {
        // The base part comes first because writeToParcel writes it first. The reads below must
        // match the write order one for one, or every later field gets the wrong value.
        super(source);
        name = source.readString();
        grouping_type = source.readString();
        created_at = source.readLong();
        updated_at = source.readLong();
        completion_time = source.readInt();
        state = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(grouping_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(completion_time);
        // State is written last. It is the only place outside the copy constructor where the
        // loaded progress travels with the object.
        dest.writeInt(state);
    }

    @Override
    public ContentValues getContentValues() {
        // State is left out here, so saving a grouping never writes the user's progress into its
        // row.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("grouping_type", grouping_type);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("completion_time", completion_time);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    /**
     * The name as HTML.
     */
    public String getName() {
        return name;
    }

    public String getGroupingType() {
        return grouping_type;
    }

    public void setGroupingType(String groupingType) {
        this.grouping_type = groupingType;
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

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getIcon() {
        // Only the exact, case-sensitive type "Quiz" gets the quiz icon. Any other value,
        // including "Case Study", a differently cased "quiz" or null, gets the case study icon.
        return "Quiz".equals(grouping_type) ? R.drawable.ic_deck_quiz_filled : R.drawable.ic_deck_case_study_filled;
    }

    /**
     * The grouping type, e.g. "Quiz".
     */
    @Override
    public String getCardLabel() {
        // The label is the raw grouping type, so it may be null when the column was not loaded.
        return grouping_type;
    }
}
