/*
 * Builds the answer side on top of the base flashcard fragment. onCreateView installs a
 * FlashcardBackAdapter as mFlashcardAdapter before calling createView, hides the flip label and
 * sets whether rationales are locked. Only when the network is available does it start the
 * discussion loader and request the answer stats, and both results feed the same adapter. The
 * discussion callback restarts the loader after a change.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * The answer side of a flashcard: the result, rationales and explanation (locked when neither the
 * card's category nor, for a grouping's card, its grouping is owned), then, from the server, how
 * all users answered and the card's discussion.
 */
public class FlashcardBackFragment extends BaseFlashcardFragment {

    /**
     * Loader ids other than this one are passed to the base class in both loader callbacks.
     */
    private static final int LOADER_DISCUSSION = 600;

    private FlashcardBackAdapter mFlashcardBackAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFlashcardBackAdapter = new FlashcardBackAdapter(mContext, ShareHelper.getFlashcardShareData(mContext),
                Utils.getFlashcardEventProperties(mContext, mFlashcardAsset));
        // The base fragment's adapter field is set to the same adapter before createView is
        // called.
        mFlashcardAdapter = mFlashcardBackAdapter;
        createView(inflater, container);
        mView.findViewById(R.id.lbl_flip).setVisibility(View.GONE);
        // Locked only when the flashcard is not marked purchased and its category id is not among
        // the purchased ids. If the card is not purchased and category 12 is not owned, it is
        // locked; if either is owned, it is unlocked.
        mFlashcardBackAdapter.updateLockedRationales(!mFlashcardAsset.isPurchased() && !PurchaseOrderHelper.getInstance(mContext.getApplicationContext())
                .getPurchaseData().purchasedCategoryIds.contains(mFlashcardAsset.getCategoryId()));
        // Offline, neither the discussion nor the stats load, and nothing here retries later.
        if (Utils.isNetworkAvailable(mContext)) {
            mLoaderManager.initLoader(LOADER_DISCUSSION, null, this);
            loadStats();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView(101);
        updateView(102);
    }

    /**
     * Asks the server how all users answered the card, and animates the answer stats in.
     */
    private void loadStats() {
        // The URL is the API base, "/", the Api path annotated on FlashcardMetaDataAsset, "/",
        // then the flashcard id.
        new NetworkClient.Builder(mContext)
                .setUrl(NetworkClient.getApiBaseUrl(mContext) + "/" + FlashcardMetaDataAsset.class.getAnnotation(Api.class).path()
                        + "/" + mFlashcardAsset.getId())
                .setUserAsset(AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)))
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void success(Response response) {
                        // When mRecyclerView is null on arrival, the stats are dropped without
                        // animating.
                        if (mRecyclerView != null) {
                            // The response body is parsed by Gson directly into a
                            // FlashcardMetaDataAsset.
                            mFlashcardBackAdapter.startStatsAnimations(mRecyclerView, new Gson().fromJson(response.getBody(), FlashcardMetaDataAsset.class));
                        }
                    }

                    @Override
                    public void failed(Response response) {
                        // without stats the banner keeps showing the result
                        Debug.v("no stats: %s", response);
                    }
                }).buildAndExecute();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_DISCUSSION) {
            return new DiscussionLoader(mContext, mFlashcardAsset);
        }
        return super.onCreateLoader(id, args);
    }

    /**
     * Shows the discussion; a comment posted, edited or deleted loads it again.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_DISCUSSION) {
            mFlashcardBackAdapter.updateDiscussions((DiscussionLoader.DiscussionData) data, result -> {
                // Boolean.parseBoolean ignores case and gives false for null, so only "true" in
                // any case reloads.
                if (Boolean.parseBoolean(result)) {
                    // restartLoader drops the old loader's data and loads afresh, where initLoader
                    // would reuse it.
                    mLoaderManager.restartLoader(LOADER_DISCUSSION, null, this);
                }
            });
        } else {
            // Results of other loaders go to the base class.
            super.onLoadFinished(loader, data);
        }
    }
}
