/*
 * Looks up a checklist by its context name through the content provider, together with any saved
 * progress, then loads its items. The first query joins the checklist with its state, and only its
 * first row is used. When that row exists, a second query fetches the items by checklist id in
 * sort_order. The loader returns null when no row matched, and it reloads on every start.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the checklist of a context (e.g. "Onboarding") for the user's classification, with its
 * items in order and the user's progress; null when there is no such checklist.
 */
public class ChecklistLoader extends AsyncTaskLoader<ChecklistAsset> {

    private final String mChecklistContext;

    public ChecklistLoader(@NonNull Context context, @NonNull String checklistContext) {
        super(context);
        mChecklistContext = checklistContext;
    }

    @Override
    protected void onStartLoading() {
        // Progress may have been made on the checklist screen since the last load.
        forceLoad();
    }

    @Override
    public ChecklistAsset loadInBackground() {
        ChecklistAsset checklistAsset = null;
        // The state's _id is aliased to checklist_state_id so the code can test whether a state
        // row came with the checklist.
        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.Checklists.buildChecklistContextUri(mChecklistContext),
                new String[]{"checklists.*", "checklist_states._id AS checklist_state_id",
                        "checklist_states.completed_checklist_item_ids", "checklist_states.completed"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                checklistAsset = new ChecklistAsset(cursor);
                // A null state id means no state row was joined, so the checklist is returned
                // without a ChecklistState.
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("checklist_state_id"))) {
                    checklistAsset.setChecklistState(new ChecklistState(cursor));
                }
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        if (checklistAsset != null) {
            ArrayList<ChecklistItemAsset> checklistItems = new ArrayList<>();
            // Only runs once a checklist exists; it uses that checklist's id to select its items.
            cursor = getContext().getContentResolver().query(DatabaseContract.ChecklistItems.CONTENT_URI, null, "checklist_id=?",
                    new String[]{String.valueOf(checklistAsset.getId())}, "sort_order ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    checklistItems.add(new ChecklistItemAsset(cursor));
                }
                cursor.close();
            }
            // Set even when the query found nothing, so a checklist with no items gets an empty
            // list rather than none.
            checklistAsset.setChecklistItems(checklistItems);
        }
        return checklistAsset;
    }
}
