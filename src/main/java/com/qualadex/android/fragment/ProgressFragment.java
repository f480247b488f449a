package com.qualadex.android.fragment;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The user's performance: each category the user has studied, with the progress through it.
 */
public class ProgressFragment extends CategoriesHeaderFragment {

    /**
     * @param extras further arguments for the screen, added to its own; null for none
     */
    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable Bundle extras) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The published categories with a state of the user, in category order.
     */
    @NonNull
    @Override
    ArrayList<CategoryAsset> loadCategories() {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.CategoryStates.CONTENT_URI, new String[]{"categories.*"},
                "categories.id IS NOT NULL", null, "categories.number ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryAssets.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }
        return categoryAssets;
    }
}
