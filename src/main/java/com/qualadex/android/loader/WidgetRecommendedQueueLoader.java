/*
 * Builds a widget's list of navigation items from the active user's newest saved response to one
 * questionnaire question. It reads the latest response text and pulls each run of digits out of it
 * as an answer id. For each id it looks up the answer's navigation item id, loads that item and
 * marks whether the user owns it. Items keep the order their ids appear in the response. An answer
 * with no matching row, no navigation item, or an item that does not load is skipped.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the items recommended to the user by the answers the user last gave to a questionnaire
 * question: the navigation item of each answer chosen, in the order of the response.
 */
public class WidgetRecommendedQueueLoader extends WidgetLoader {

    /**
     * Matches each run of decimal digits and skips any separators between them. A minus sign or
     * decimal point is never part of a match.
     */
    private static final Pattern ANSWER_ID = Pattern.compile("\\d+");

    /**
     * The question whose responses are read; fixed at construction and read later by
     * loadNavigationItems.
     */
    private final int mQuestionId;

    public WidgetRecommendedQueueLoader(@NonNull Context context, int questionId, boolean includeNavItemCounts) {
        super(context, 0, includeNavItemCounts);
        mQuestionId = questionId;
    }

    @NonNull
    @Override
    ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        String response = null;
        // Sorting by timestamp descending puts the newest response first, and only that first row
        // is used.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.QuestionnaireState.buildQuestionUri(
                String.valueOf(UserHelper.getActiveUser(context)), "%", String.valueOf(mQuestionId)),
                new String[]{"response"}, null, null, "timestamp DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                response = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found, before it is reused for the
            // answer queries.
            cursor.close();
        }
        // With no saved response, or no readable row, the method returns an empty list.
        if (response != null) {
            // The owned ids are loaded once, before the loop, and checked for every item.
            HashSet<Integer> ownedIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(context.getContentResolver(), null);
            // The response holds the ids of the answers chosen, e.g. "[12,14]".
            Matcher matcher = ANSWER_ID.matcher(response);
            while (matcher.find()) {
                // One query per answer id, selecting the answers row whose id equals the matched
                // digits.
                cursor = context.getContentResolver().query(DatabaseContract.Answers.CONTENT_URI, new String[]{"navigation_item_id"},
                        "id=?", new String[]{matcher.group()}, null);
                if (cursor != null) {
                    // The null check drops answers that carry no navigation item, and moveToFirst
                    // drops ids that match no answers row.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context, cursor.getString(0));
                        if (navigationItemAsset != null) {
                            navigationItemAsset.setPurchased(ownedIds.contains(navigationItemAsset.getId()));
                            navigationItemAssets.add(navigationItemAsset);
                        }
                    }
                    // Each per-answer cursor is closed before the next iteration reassigns the
                    // variable.
                    cursor.close();
                }
            }
        }
        return navigationItemAssets;
    }
}
