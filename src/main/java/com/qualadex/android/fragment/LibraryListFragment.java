/*
 * Shows library entries for a primary and a secondary tag, taken from the navigation item's extra
 * bundle, as swipeable pages with a tab strip. onCreate reads both tags and builds the pager
 * adapter; onCreateView wires ViewPager2, TabLayout and a TabLayoutMediator that takes tab titles
 * from the adapter; onActivityCreated starts a LibraryListLoader built from the two tags, and its
 * ArrayList result is pushed into the adapter. onResume titles the toolbar with both tag names,
 * and the search button opens search.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.LibraryListViewPagerAdapter;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;

public class LibraryListFragment extends BaseFragment implements
        CustomCoordinatorLayout.ViewActions {

    /**
     * Keys under which the two TagAsset parcelables are stored in the navigation item's extra
     * bundle.
     */
    public static final String ARGS_PRIMARY_TAG = "args_primary_tag";
    public static final String ARGS_SECONDARY_TAG = "args_secondary_tag";

    private static final int LOADER_LIBRARY_LIST_ID = 425;

    private LibraryListViewPagerAdapter mLibraryListViewPagerAdapter;

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    /**
     * Held so onDestroyView can detach it; a new one is made with each new view.
     */
    private TabLayoutMediator mTabLayoutMediator;

    //Tags taken from the navigation item's extras
    private TagAsset mPrimaryTagAsset;
    private TagAsset mSecondaryTagAsset;

    /**
     * A list of static factory methods
     */
    public static LibraryListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        LibraryListFragment fragment = new LibraryListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Helper method to set the title of the tab
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        // Called by the mediator for each tab; position matches the pager page index, so titles
        // follow the adapter's current data.
        tab.setText(mLibraryListViewPagerAdapter.getTabTitle(position));
    }

    /**
     * BaseFragment lifecycle methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on super.onCreate having set mNavigationItemAsset and on its extras holding both
        // tags, since onResume dereferences the tags without null checks.
        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        mPrimaryTagAsset = bundle.getParcelable(ARGS_PRIMARY_TAG);
        mSecondaryTagAsset = bundle.getParcelable(ARGS_SECONDARY_TAG);

        mLibraryListViewPagerAdapter = new LibraryListViewPagerAdapter(mContext);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Args are null because onCreateLoader builds the loader from the tag fields instead.
        mLoaderManager.initLoader(LOADER_LIBRARY_LIST_ID, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_library_list, container, false);

        mViewPager = mView.findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one created off screen.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mLibraryListViewPagerAdapter);

        mTabLayout = mView.findViewById(R.id.tab_layout);
        // The adapter is set first because TabLayoutMediator.attach requires the ViewPager2 to
        // already have an adapter.
        mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> setTabTitle(tab, position));
        mTabLayoutMediator.attach();

        CustomCoordinatorLayout coordinatorLayout =
                mView.findViewById(R.id.floating_action_menu_view);
        if (coordinatorLayout != null) {
            coordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB, null, this);
            coordinatorLayout.setFabIcon(
                    R.drawable.icon_search,
                    Utils.getSearchWidgetColor(mContext));
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        if (mTabLayoutMediator != null) {
            // Detaching before the view goes away stops the mediator syncing tabs with a destroyed
            // pager; clearing the field avoids detaching twice.
            mTabLayoutMediator.detach();
            mTabLayoutMediator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the title is reapplied after returning from another screen; the
        // primary tag name is passed before the secondary one.
        setToolbarTitle(getString(R.string.library_list_title, mPrimaryTagAsset.getName(), mSecondaryTagAsset.getName()));
    }

    /**
     * LoaderManager.LoaderCallbacks implementation
     */
    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_LIBRARY_LIST_ID) {
            return new LibraryListLoader(mContext, mPrimaryTagAsset, mSecondaryTagAsset);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();

        if (loaderId == LOADER_LIBRARY_LIST_ID) {
            // The loader's result is an untyped ArrayList handed to the adapter as is; pages and
            // tab titles follow from it.
            mLibraryListViewPagerAdapter.updateData((ArrayList) data);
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
