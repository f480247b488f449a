/*
 * Fills a recycler view with the checklist in two passes. onCreateView shows the checklist carried
 * in the navigation item's extras at once. onViewCreated then starts a loader whose result
 * replaces it. Both pass through showChecklist, which fills the adapter and updates the title. The
 * fragment is its own loader callback, and onCreateLoader hands ids other than its own to the base
 * class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ChecklistAdapter;
import com.qualadex.android.loader.ChecklistLoader;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The onboarding checklist: its items, the ones the user has done ticked, the others opening what
 * they ask for. It shows the checklist handed in the extras ("checklist_asset") at once and loads
 * it again on every start, so items done meanwhile show ticked.
 */
public class ChecklistFragment extends BaseFragment {

    /**
     * The same id is matched in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_CHECKLIST = 521;

    /**
     * Passed unchanged to ChecklistLoader.
     */
    private static final String CHECKLIST_CONTEXT = "Onboarding";

    private ChecklistAdapter mChecklistAdapter;

    public static ChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ChecklistFragment fragment = new ChecklistFragment();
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
        // Must exist before showChecklist runs two lines below and before the loader delivers.
        mChecklistAdapter = new ChecklistAdapter(mContext);
        recyclerView.setAdapter(mChecklistAdapter);
        // A missing extra gives null, and showChecklist then leaves the adapter empty and the
        // title unchanged.
        showChecklist(mNavigationItemAsset.getExtraBundle().getParcelable("checklist_asset"));
        mView = recyclerView;
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader with this id when the view is recreated, delivering
        // its last result rather than starting a new load.
        mLoaderManager.initLoader(LOADER_CHECKLIST, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_CHECKLIST) {
            return new ChecklistLoader(mContext, CHECKLIST_CONTEXT);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_CHECKLIST) {
            showChecklist((ChecklistAsset) data);
        }
    }

    private void showChecklist(@Nullable ChecklistAsset checklistAsset) {
        Debug.v("checklist: %s", checklistAsset);
        // A null load result is ignored, so whatever was shown before stays.
        if (checklistAsset != null) {
            mChecklistAdapter.setChecklistAsset(checklistAsset);
            mTitle = checklistAsset.getDisplayName();
            // Before resume the title is only stored in mTitle. A load finishing after resume has
            // to set the toolbar directly.
            if (isResumed()) {
                setToolbarTitle(mTitle);
            }
        }
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
