/*
 * Loads the library tabs off the main thread. loadInBackground queries the assets carrying both
 * tags, sorted by title without regard to case. It turns each row into a TopicAsset or an
 * AttachmentAsset and places it in the All tab and in one progress tab. deliverResult caches the
 * list, so onStartLoading hands the cached list back instead of querying again.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the topics and attachments tagged with both a primary and a secondary library tag, in
 * A - Z order, as tabs: all of them, then those not started, in progress and completed.
 */
public class LibraryListLoader extends AsyncTaskLoader<ArrayList<LibraryListLoader.TabData>> {

    private final TagAsset mPrimaryTagAsset;
    private final TagAsset mSecondaryTagAsset;

    /**
     * This is null until the first result is delivered, and it is then reused on every start.
     */
    private ArrayList<TabData> mTabDatas;

    /**
     * The assets of one tab.
     */
    public static class TabData {

        /**
         * The tab's name followed by its asset count, e.g. "Completed (3)".
         */
        public String tabText;

        @DrawableRes
        public int tabIcon;

        public ArrayList<Taggable> assets = new ArrayList<>();

        public TagAsset primaryTagAsset;

        public TagAsset secondaryTagAsset;
    }

    public LibraryListLoader(@NonNull Context context, @NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset) {
        super(context);
        mPrimaryTagAsset = primaryTagAsset;
        mSecondaryTagAsset = secondaryTagAsset;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is delivered at once, with no new query.
        if (mTabDatas != null) {
            deliverResult(mTabDatas);
        } else {
            forceLoad();
        }
    }

    @Override
    public ArrayList<TabData> loadInBackground() {
        Debug.v("primaryTagId: %d, secondaryTagId: %d", mPrimaryTagAsset.getId(), mSecondaryTagAsset.getId());

        Context context = getContext();
        ArrayList<TabData> tabDatas = new ArrayList<>();
        // The names and icons arrays run in parallel: 0 All, 1 not started, 2 in progress, 3
        // completed. progressTab below indexes the same order, and an icon of 0 means the All tab
        // has no icon.
        int[] names = {R.string.all, R.string.not_started, R.string.in_progress, R.string.completed};
        int[] icons = {0, R.drawable.icon_arrow_more, R.drawable.ic_card_arrow, R.drawable.ic_target_correct};
        // One tab is made per icon, so the names array must stay the same length as icons.
        for (int icon : icons) {
            TabData tabData = new TabData();
            tabData.tabIcon = icon;
            tabData.primaryTagAsset = mPrimaryTagAsset;
            tabData.secondaryTagAsset = mSecondaryTagAsset;
            tabDatas.add(tabData);
        }

        // With this ordering, "apple" comes before "Banana".
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.TagsAssets.buildPrimarySecondaryTagUri(String.valueOf(mPrimaryTagAsset.getId()), String.valueOf(mSecondaryTagAsset.getId())),
                null, null, null, "asset_title COLLATE NOCASE ASC");
        // A null cursor leaves four empty tabs, each labelled with a count of 0.
        if (cursor != null) {
            int typeColumn = cursor.getColumnIndex("asset_type");
            while (cursor.moveToNext()) {
                Taggable taggable;
                int progressTab;
                // Any asset_type other than "Topic" is read as an attachment.
                if ("Topic".equals(cursor.getString(typeColumn))) {
                    TopicAsset topic = new TopicAsset(cursor);
                    taggable = topic;
                    // A status of "viewed" counts as completed; any other status, null included,
                    // counts as not started. Topics never go in the In progress tab.
                    progressTab = "viewed".equals(topic.getStatus()) ? 3 : 1;
                } else {
                    AttachmentAsset attachment = new AttachmentAsset(cursor);
                    taggable = attachment;
                    Integer progress = Utils.getAttachmentStateProgress(attachment);
                    // For example, a null progress goes to tab 1, 40 goes to tab 2, and 100 or
                    // more goes to tab 3.
                    progressTab = progress == null ? 1 : progress < 100 ? 2 : 3;
                }
                // Every asset goes into All and into exactly one progress tab, so the All count
                // equals the sum of the other three.
                tabDatas.get(0).assets.add(taggable);
                tabDatas.get(progressTab).assets.add(taggable);
            }
            cursor.close();
        }

        for (int i = 0; i < tabDatas.size(); i++) {
            TabData tabData = tabDatas.get(i);
            // The labels are built after every row is placed, so each count is final, for example
            // "Completed (3)".
            tabData.tabText = context.getString(R.string.library_list_tab_text, context.getString(names[i]), tabData.assets.size());
        }

        return tabDatas;
    }

    @Override
    public void deliverResult(ArrayList<TabData> data) {
        // The result is cached before it is passed on, so a later onStartLoading can return it.
        mTabDatas = data;
        super.deliverResult(data);
    }
}
