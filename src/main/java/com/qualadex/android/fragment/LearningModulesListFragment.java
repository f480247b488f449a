/*
 * Lists the learning modules of one category with the user's progress and purchase lock.
 * onCreateView attaches a LearningModulesAdapter to a RecyclerView. Each onResume loads the ids of
 * the category's "LearningModule" assets for the navigation item's resource id, loads each module,
 * and marks it purchased when its own id is in the owned set. The fresh list is then handed to the
 * adapter.
 */
package com.qualadex.android.fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.LearningModulesAdapter;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The visible learning modules of a category (the navigation item's resource), with the user's
 * progress through each; a module the user does not own is locked.
 */
public class LearningModulesListFragment extends BaseFragment {

    /**
     * This is created in onCreateView and used in onResume, so it relies on the view being created
     * before the fragment resumes.
     */
    private LearningModulesAdapter mLearningModulesAdapter;

    public static LearningModulesListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        LearningModulesListFragment fragment = new LearningModulesListFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.plain_recycler_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mLearningModulesAdapter = new LearningModulesAdapter(mContext);
        recyclerView.setAdapter(mLearningModulesAdapter);
        mView = recyclerView;
        mTitle = mNavigationItemAsset.getName();
        return mView;
    }

    /**
     * Reloads on every resume, so progress made in a module shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        ContentResolver contentResolver = mContext.getContentResolver();
        HashSet<Integer> ownedIds = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedLearningModuleIds;
        ArrayList<LearningModuleAsset> learningModuleAssets = new ArrayList<>();
        // Modules keep the order in which loadCategoryAssetIds returns their ids.
        for (int learningModuleId : AssetHelper.loadCategoryAssetIds(contentResolver, mNavigationItemAsset.getResourceId(), "LearningModule")) {
            LearningModuleAsset learningModuleAsset = AssetHelper.loadLearningModuleAssetForCards(contentResolver, learningModuleId);
            // Ids with no loadable module are skipped, so the list can be shorter than the id
            // list.
            if (learningModuleAsset != null) {
                // Ownership is checked by module id, not by category id.
                learningModuleAsset.setPurchased(ownedIds.contains(learningModuleId));
                learningModuleAssets.add(learningModuleAsset);
            }
        }
        Debug.v("learningModules: %d", learningModuleAssets.size());
        // A new list is built on every resume and passed whole to the adapter.
        mLearningModulesAdapter.updateData(learningModuleAssets);
    }

    @Override
    public void updateView(int reason) {
        // Only logs; the data is refreshed in onResume.
        Debug.v();
    }
}
