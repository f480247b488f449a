package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's progress through a checklist (a row of checklist_states): the ids of the items done,
 * stored as a JSON array such as [3,7], and whether the whole checklist is done.
 */
public class ChecklistState extends Asset {

    public static final Parcelable.Creator<ChecklistState> CREATOR = new Parcelable.Creator<ChecklistState>() {
        @Override
        public ChecklistState createFromParcel(Parcel source) {
            return new ChecklistState(source);
        }

        @Override
        public ChecklistState[] newArray(int size) {
            return new ChecklistState[size];
        }
    };

    private ArrayList<Integer> completed_checklist_item_ids = new ArrayList<>();
    private boolean completed;

    /**
     * Reads the checklist_states columns the cursor holds; missing columns are skipped and a
     * NULL item list reads as empty.
     */
    public ChecklistState(Cursor cursor) {
        int columnIndex;

        if (((columnIndex = cursor.getColumnIndex("completed_checklist_item_ids")) != -1) && !cursor.isNull(columnIndex)) {
            for (JsonElement element : JsonParser.parseString(cursor.getString(columnIndex)).getAsJsonArray()) {
                completed_checklist_item_ids.add(element.getAsInt());
            }
        }

        if ((columnIndex = cursor.getColumnIndex("completed")) != -1) {
            completed = cursor.getInt(columnIndex) != 0;
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public ChecklistState(Parcel source) {
        source.readList(completed_checklist_item_ids, Integer.class.getClassLoader());
        completed = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(completed_checklist_item_ids);
        dest.writeByte(completed ? (byte) 1 : (byte) 0);
    }

    public List<Integer> getCompletedChecklistItemIds() {
        return completed_checklist_item_ids;
    }

    public boolean isCompleted() {
        return completed;
    }

    @NonNull
    @Override
    public String toString() {
        return "ChecklistState{" + completed_checklist_item_ids + ", completed=" + completed + "}";
    }
}
