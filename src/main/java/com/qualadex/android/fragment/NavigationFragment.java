/*
 * Lists the items of one navigation group. onCreateView attaches a NavigationItemAdapter, which is
 * given the fragment manager. After the view exists, onViewCreated starts a loader through the
 * base loader manager, with this fragment handling its callbacks. onCreateLoader builds a
 * WidgetLoader for the group id stored in the arguments, and onLoadFinished passes the loaded
 * navigation items to the adapter.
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
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The items of a navigation group, each with the share of its content the user owns; an owned item
 * opens in place of this list, another the upgrade screen.
 */
public class NavigationFragment extends BaseFragment {

    /**
     * The group id is kept in the arguments, so a recreated fragment builds the same loader.
     */
    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

    /**
     * This id is checked in both onCreateLoader and onLoadFinished; other ids go to the base class
     * on create and are ignored on finish.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 340;

    private NavigationItemAdapter mNavigationItemAdapter;

    /**
     * @param resourceId the id of the navigation group listed
     */
    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int resourceId) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        args.putInt(ARGS_NAVIGATION_GROUP_ID, resourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.plain_recycler_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mNavigationItemAdapter = new NavigationItemAdapter(mContext, mFragmentManager);
        recyclerView.setAdapter(mNavigationItemAdapter);
        mView = recyclerView;
        mTitle = mNavigationItemAsset.getName();
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader with this id and hands over its last data instead
        // of starting again. It runs after onCreateView, so the adapter it fills already exists.
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_NAVIGATION_ITEMS) {
            return new WidgetLoader(mContext, requireArguments().getInt(ARGS_NAVIGATION_GROUP_ID), true);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_NAVIGATION_ITEMS) {
            // The cast holds only for this loader id, whose loader is a WidgetLoader.
            mNavigationItemAdapter.refreshAdapter(((WidgetLoader.Data) data).navigationItemAssets);
        }
    }

    @Override
    public void updateView(int reason) {
        // Only logs; the list changes only when the loader delivers data.
        Debug.v();
    }
}
