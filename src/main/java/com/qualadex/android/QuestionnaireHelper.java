package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Questionnaires the user is asked to fill in.
 */
public class QuestionnaireHelper {

    /**
     * The first questionnaire navigation item (destination "questionnaire", resource id = the
     * questionnaire) that the user has not answered yet, to be shown at start-up.
     *
     * @return the item, or null when every questionnaire has answers from the user
     */
    @Nullable
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset user) {
        ContentResolver contentResolver = context.getContentResolver();
        NavigationItemAsset result = null;
        Cursor cursor = contentResolver.query(DatabaseContract.NavigationItems.CONTENT_URI, new String[]{"navigation_items.*"},
                "navigation_destination=?", new String[]{"questionnaire"}, "navigation_items.sort_order ASC");
        if (cursor != null) {
            while (result == null && cursor.moveToNext()) {
                NavigationItemAsset item = new NavigationItemAsset(cursor);
                Uri stateUri = DatabaseContract.QuestionnaireState.CONTENT_URI.buildUpon()
                        .appendPath("user").appendPath(String.valueOf(user.getId()))
                        .appendPath("questionnaire").appendPath(String.valueOf(item.getResourceId())).build();
                Cursor answers = contentResolver.query(stateUri, new String[]{"_id"}, null, null, null);
                if (answers != null) {
                    if (answers.getCount() == 0) {
                        result = item;
                    }
                    answers.close();
                }
            }
            cursor.close();
        }
        Debug.v("questionnaire: %s", result);
        return result;
    }
}
