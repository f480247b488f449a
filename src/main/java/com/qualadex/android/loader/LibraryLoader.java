package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.adapter.TagAssetsAdapter;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LibraryTaggingAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the library: its primary tags, the selected one (args {@code key_primary_tag_id}, else the
 * first) and that tag's secondary tags, each holding the newest assets tagged with both tags in
 * A - Z order. Delivers null when the library has no primary tag.
 */
public class LibraryLoader extends AsyncTaskLoader<LibraryLoader.Data> {

    private final int mPrimaryTagId;

    private Data mData;

    /**
     * The library as shown: the primary tags to choose from and the selected one's secondary tags.
     */
    public static class Data {

        /**
         * In their sort order, each with its library tagging.
         */
        public ArrayList<TagAsset> primaryTagAssets;

        public ArrayList<String> primaryTagNames = new ArrayList<>();

        /**
         * Index of the selected primary tag in primaryTagAssets.
         */
        public int selectedPrimaryTagIndex;

        /**
         * Secondary tags with at least one asset, each with its taggables set.
         */
        public ArrayList<TagAsset> secondaryTagAssets = new ArrayList<>();
    }

    /**
     * @param args may hold the id of the primary tag to show ({@code key_primary_tag_id})
     */
    public LibraryLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        mPrimaryTagId = args != null ? args.getInt("key_primary_tag_id") : 0;
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Override
    public Data loadInBackground() {
        Debug.v("primaryTagId: %d", mPrimaryTagId);

        ContentResolver contentResolver = getContext().getContentResolver();
        Data data = new Data();
        data.primaryTagAssets = loadTags(contentResolver, 0);
        if (data.primaryTagAssets.isEmpty()) {
            return null;
        }

        for (int i = 0; i < data.primaryTagAssets.size(); i++) {
            TagAsset primaryTagAsset = data.primaryTagAssets.get(i);
            data.primaryTagNames.add(primaryTagAsset.getName());
            if (primaryTagAsset.getId() == mPrimaryTagId) {
                data.selectedPrimaryTagIndex = i;
            }
        }

        TagAsset primaryTagAsset = data.primaryTagAssets.get(data.selectedPrimaryTagIndex);
        for (TagAsset secondaryTagAsset : loadTags(contentResolver, primaryTagAsset.getLibraryTaggingAsset().getId())) {
            Uri uri = DatabaseContract.TagsAssets.buildPrimarySecondaryTagUri(String.valueOf(primaryTagAsset.getId()), String.valueOf(secondaryTagAsset.getId()))
                    .buildUpon().appendQueryParameter("limit", String.valueOf(TagAssetsAdapter.ASSETS_DISPLAY_LIMIT)).build();
            ArrayList<Taggable> taggables = new ArrayList<>();
            Cursor cursor = contentResolver.query(uri, null, null, null, "asset_title COLLATE NOCASE ASC");
            if (cursor != null) {
                int typeColumn = cursor.getColumnIndex("asset_type");
                while (cursor.moveToNext()) {
                    taggables.add("Topic".equals(cursor.getString(typeColumn)) ? new TopicAsset(cursor) : new AttachmentAsset(cursor));
                }
                cursor.close();
            }
            if (!taggables.isEmpty()) {
                secondaryTagAsset.setTaggables(taggables);
                data.secondaryTagAssets.add(secondaryTagAsset);
            }
        }

        return data;
    }

    @Override
    public void deliverResult(Data data) {
        mData = data;
        super.deliverResult(data);
    }

    /**
     * The visible tags placed in the library under the given parent tagging (0 for the primary
     * tags), in their sort order, each with its tagging.
     */
    private static ArrayList<TagAsset> loadTags(@NonNull ContentResolver contentResolver, int parentTaggingId) {
        ArrayList<TagAsset> tagAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.LibraryTaggings.CONTENT_URI,
                new String[]{"library_taggings.id AS id", "library_taggings.tag_id AS tag_id", "library_taggings.sort_order AS sort_order",
                        "library_taggings.parent_id AS parent_id", "tags.name AS name", "tags.visibility AS visibility"},
                "library_taggings.parent_id=?", new String[]{String.valueOf(parentTaggingId)}, "library_taggings.sort_order ASC");
        if (cursor != null) {
            int tagIdColumn = cursor.getColumnIndex("tag_id");
            while (cursor.moveToNext()) {
                TagAsset tagAsset = new TagAsset(cursor);
                tagAsset.setId(cursor.getInt(tagIdColumn));
                tagAsset.setLibraryTaggingAsset(new LibraryTaggingAsset(cursor));
                tagAssets.add(tagAsset);
            }
            cursor.close();
        }
        return tagAssets;
    }
}
