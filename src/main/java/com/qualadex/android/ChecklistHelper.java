package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Ticks off checklist items as the user performs their actions.
 */
public class ChecklistHelper {

    /**
     * How often the user performed an action: action name, then the user id.
     */
    private static final String PREFS_ACTION_COUNT = "prefs_checklist_action_%s_user_%d";

    /**
     * Counts one more performance of the action by the active user and marks done each checklist
     * item of that action whose value (the number of times required) is reached; a checklist
     * whose items are all done is completed. The states are saved for the next user sync.
     *
     * @param action the action as checklist items name it, e.g. "View Bookmarks"
     */
    public static void completedChecklistAction(@NonNull Context context, @NonNull String action) {
        int userId = UserHelper.getActiveUser(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String countKey = String.format(PREFS_ACTION_COUNT, action, userId);
        int count = prefs.getInt(countKey, 0) + 1;
        prefs.edit().putInt(countKey, count).apply();
        Debug.v("action: %s, count: %d", action, count);

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.ChecklistItems.CONTENT_URI.buildUpon()
                .appendPath("checklist_item_action").appendPath(action)
                .appendPath("checklist_item_action_completed_count").appendPath(String.valueOf(count)).build();
        SparseArray<ChecklistState> changedStates = new SparseArray<>();
        Cursor cursor = contentResolver.query(uri, new String[]{"checklist_items.id AS item_id", "checklist_items.checklist_id AS checklist_id",
                "checklist_states.completed_checklist_item_ids AS completed_checklist_item_ids"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int checklistId = cursor.getInt(cursor.getColumnIndexOrThrow("checklist_id"));
                int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("item_id"));
                ChecklistState state = changedStates.get(checklistId, new ChecklistState(cursor));
                if (!state.getCompletedChecklistItemIds().contains(itemId)) {
                    state.getCompletedChecklistItemIds().add(itemId);
                    changedStates.put(checklistId, state);
                }
            }
            cursor.close();
        }

        for (int i = 0; i < changedStates.size(); i++) {
            int checklistId = changedStates.keyAt(i);
            ChecklistState state = changedStates.valueAt(i);
            int itemCount = 0;
            Cursor items = contentResolver.query(DatabaseContract.ChecklistItems.CONTENT_URI, new String[]{"id"},
                    "checklist_id=?", new String[]{String.valueOf(checklistId)}, null);
            if (items != null) {
                itemCount = items.getCount();
                items.close();
            }
            ContentValues values = new ContentValues();
            values.put("checklist_id", checklistId);
            values.put("completed_checklist_item_ids", new Gson().toJson(state.getCompletedChecklistItemIds()));
            values.put("completed", state.getCompletedChecklistItemIds().size() >= itemCount ? 1 : 0);
            values.put("updated_at", System.currentTimeMillis());
            values.put("synced", 0);
            contentResolver.insert(DatabaseContract.ChecklistStates.CONTENT_URI, values);
            Debug.v("checklist: %d, state: %s", checklistId, state);
        }
    }
}
