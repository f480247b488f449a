package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loads the navigation items a dashboard widget shows: the items of its navigation group, marked
 * purchased when the user owns them, and with asset counts when asked. It loads again whenever the
 * database changes, and says whether the items differ from the ones it delivered before.
 */
public class WidgetLoader extends AsyncTaskLoader<WidgetLoader.Data> {

    /**
     * What a widget shows.
     */
    public static class Data {
        /**
         * False when the items are the same as the ones delivered before, so views can stay.
         */
        public boolean refreshViews;
        public ArrayList<NavigationItemAsset> navigationItemAssets;

        Data(boolean refreshViews, @NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
            this.refreshViews = refreshViews;
            this.navigationItemAssets = navigationItemAssets;
        }
    }

    private final int mNavigationGroupId;
    private final boolean mIncludeNavItemCounts;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private ArrayList<NavigationItemAsset> mNavigationItemAssets;

    /**
     * @param includeNavItemCounts whether each item gets the counts of its assets the user owns
     *                             and of all its assets
     */
    public WidgetLoader(@NonNull Context context, int navigationGroupId, boolean includeNavItemCounts) {
        super(context);
        mNavigationGroupId = navigationGroupId;
        mIncludeNavItemCounts = includeNavItemCounts;
    }

    @Override
    protected void onStartLoading() {
        if (mNavigationItemAssets == null) {
            getContext().getContentResolver().registerContentObserver(DatabaseContract.BASE_CONTENT_URI, true, mObserver);
            forceLoad();
        } else {
            // Views made since the last delivery get the items too.
            deliverResult(new Data(true, mNavigationItemAssets));
            if (takeContentChanged()) {
                forceLoad();
            }
        }
    }

    @Override
    public Data loadInBackground() {
        Context context = getContext();
        ArrayList<NavigationItemAsset> navigationItemAssets = loadNavigationItems(context);
        if (mIncludeNavItemCounts) {
            HashSet<Integer> ownedCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(context.getContentResolver(), null);
            for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                setAssetsCounts(context, navigationItemAsset, ownedCategoryIds);
            }
        }
        boolean refreshViews = mNavigationItemAssets == null
                || !describe(navigationItemAssets).equals(describe(mNavigationItemAssets));
        Debug.v("navigationItems: %d, refreshViews: %b", navigationItemAssets.size(), refreshViews);
        return new Data(refreshViews, navigationItemAssets);
    }

    @Override
    public void deliverResult(Data data) {
        mNavigationItemAssets = data.navigationItemAssets;
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        cancelLoad();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
        mNavigationItemAssets = null;
    }

    /**
     * The items this widget shows, marked purchased when the user owns them; none for a widget of
     * no navigation group (0).
     */
    @NonNull
    ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
        return mNavigationGroupId == 0 ? new ArrayList<>()
                : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, mNavigationGroupId, null);
    }

    /**
     * Counts the assets of the item's category type (the item's resource) in all its categories,
     * and those in categories the user owns. Items of other destinations count none.
     */
    private static void setAssetsCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                                        @NonNull HashSet<Integer> ownedCategoryIds) {
        String assetType;
        switch (String.valueOf(navigationItemAsset.getNavigationDestination())) {
            case "attachment_categories":
                assetType = "Attachment";
                break;
            case "topic_categories":
                assetType = "Topic";
                break;
            case "term_categories":
            case "flashcard_categories":
            case "quiz_categories":
                assetType = "V3Flashcard";
                break;
            default:
                return;
        }
        int purchased = 0;
        int total = 0;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.buildRecursiveAssetsUri(
                String.valueOf(navigationItemAsset.getResourceId()), assetType), null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                total++;
                if (ownedCategoryIds.contains(cursor.getInt(0))) {
                    purchased++;
                }
            }
            cursor.close();
        }
        navigationItemAsset.setAssetsCounts(purchased, total);
    }

    /**
     * What the views show of the items, to tell whether they changed.
     */
    @NonNull
    private static String describe(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        StringBuilder builder = new StringBuilder();
        for (NavigationItemAsset item : navigationItemAssets) {
            builder.append(item.getId()).append(item.getName()).append(item.isPurchased())
                    .append(item.getPurchasedAssetsCount()).append('/').append(item.getTotalAssetsCount())
                    .append(item.getExtraBundle()).append(';');
        }
        return builder.toString();
    }
}
