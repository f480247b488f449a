/*
 * Shows the library as a vertical list whose rows come from a LibraryLoader and are handed to
 * LibraryAdapter when loading finishes. The adapter is built in onCreate, attached in
 * onCreateView, and the loader first starts with no arguments in onActivityCreated. When the
 * adapter reports a tag, restartLoaderForTag maps it to a primary tag id from the adapter's
 * current data and reloads with that id. A search floating button's primary click opens search.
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

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.LibraryAdapter;
import com.qualadex.android.loader.LibraryLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

public class LibraryFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {

    /**
     * Loader id used by initLoader, restartLoader, onCreateLoader and onLoadFinished;
     * onLoadFinished routes results by id alone, so it must differ from other ids this
     * LoaderManager serves.
     */
    private static final int LOADER_LIBRARY_ID = 400;

    private LibraryAdapter mLibraryAdapter;
    private RecyclerView mRecyclerView;

    /**
     * A list of static factory methods
     */
    public static LibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // The asset travels as a Parcelable argument under the same key
        // LibraryListFragment.newInstance uses.
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Helper method to restart a loader
     */
    private void restartLoaderForTag(String tag) {
        // A null tag does nothing; any other tag is read as an index into the adapter's
        // primaryTagAssets, e.g. tag "2" with a tag of id 17 at index 2 restarts the loader with
        // key_primary_tag_id = 17.
        if (tag != null) {
            int position;

            Bundle args = new Bundle();

            // If the tag is not a number, the index is out of range or the lookup throws, the
            // exception is dropped and args stay empty, as they do when the adapter has no data
            // yet; the loader restarts either way.
            try {
                position = Integer.parseInt(tag);

                LibraryLoader.Data data = mLibraryAdapter.getData();
                if (data != null) {
                    int primaryTagId = data.primaryTagAssets.get(position).getId();
                    args.putInt("key_primary_tag_id", primaryTagId);
                }
            } catch (Exception e) {
            }

            mLoaderManager.restartLoader(LOADER_LIBRARY_ID, args, this);
        }
    }

    /**
     * BaseFragment lifecycle methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, so the RecyclerView can attach it; the callback lets
        // the adapter request a reload keyed by tag.
        mLibraryAdapter = new LibraryAdapter(mContext, tag -> restartLoaderForTag(tag));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null args mean the first load carries no primary tag id; initLoader reuses an existing
        // loader with this id instead of creating a new one.
        mLoaderManager.initLoader(LOADER_LIBRARY_ID, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(
                mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setBackgroundResource(R.color.background_default);
        mRecyclerView.setContentDescription("Library Holder");
        mRecyclerView.setAdapter(mLibraryAdapter);

        CustomCoordinatorLayout coordinatorLayout =
                mView.findViewById(R.id.floating_action_menu_view);
        // The FAB is set up only when the inflated layout contains the coordinator view; this
        // fragment receives its clicks as ViewActions.
        if (coordinatorLayout != null) {
            coordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB, null, this);
            coordinatorLayout.setFabIcon(
                    R.drawable.icon_search,
                    Utils.getSearchWidgetColor(mContext));
        }

        return mView;
    }

    /**
     * LoaderManager.LoaderCallbacks implementation
     */
    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_LIBRARY_ID) {
            return new LibraryLoader(mContext, args);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();

        if (loaderId == LOADER_LIBRARY_ID) {
            // Later reloads in restartLoaderForTag read this data back through getData.
            mLibraryAdapter.updateData((LibraryLoader.Data) data);
        }
    }

    /**
     * OnClickListener implementation
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * ViewActions implementation
     */
    @Override
    public void updateView(int position) {
        //Not used
    }

    @Override
    public void sendMenuAnalytics(int action) {
        //Not used
    }

    @Override
    public void onButtonPrimaryClick() {
        //Open search
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        //Not used
    }

    @Override
    public void onButtonAssetTrayClick() {
        //Not used
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        //Not used
    }
}
