/*
 * Tab container that shows a swipeable set of screens instead of a single one. The navigation
 * items for the pages come from the tab's extra bundle under BUNDLE_EXTRA_INNER_DASHBOARDS. A
 * state-saving pager adapter builds each page through FragmentFactory on the child fragment
 * manager. The title and up-arrow handling are inherited from TabbedFragment.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class TabbedInnerFragment extends TabbedFragment
{
    // region Fields
    public static final String BUNDLE_EXTRA_INNER_DASHBOARDS = "bundle_extra_inner_dashboards";
    // endregion

    // region Public Methods
    public static TabbedInnerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        TabbedInnerFragment fragment = new TabbedInnerFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }
    // endregion

    // region Inherited Methods
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        Debug.v();

        // Replaces the parent's view without calling it, so the parent's single-child container is
        // never inflated or filled.
        mView = inflater.inflate(R.layout.fragment_tabbed_addon_container, container, false);

        ViewPager viewPager = mView.findViewById(R.id.view_pager);
        // The list may be absent from the bundle; the adapter then reports zero pages.
        ArrayList<NavigationItemAsset> assets = mNavigationItemAsset.getExtraBundle().getParcelableArrayList(BUNDLE_EXTRA_INNER_DASHBOARDS);
        Debug.v("assets: %s", assets);
        // Pages are placed in the child fragment manager so they belong to this tab and are saved
        // and restored with it.
        AddOnAdapter adapter = new AddOnAdapter(mContext, mChildFragmentManager, assets);
        viewPager.setAdapter(adapter);

        return mView;
    }
    // endregion

    // region Private Methods
    private static class AddOnAdapter extends FragmentStatePagerAdapter
    {
        // region Fields
        Context                           mContext;
        ArrayList<NavigationItemAsset> mNavigationItemAssets;
        // endregion

        // region Constructor
        public AddOnAdapter(@NonNull Context context,
                            @NonNull FragmentManager fragmentManager,
                            @NonNull ArrayList<NavigationItemAsset> navigationItemAssets)
        {
            // Only the visible page is resumed; neighbouring pages the pager keeps ready stop at
            // the started state.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            Debug.v();

            mContext = context;
            mNavigationItemAssets = navigationItemAssets;
        }
        // endregion

        // region Inherited Methods
        @Override
        public int getCount()
        {
            // Checks for null despite the constructor's annotation, because the bundle lookup can
            // return null.
            return mNavigationItemAssets == null ? 0 : mNavigationItemAssets.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int position)
        {
            // The context must be an Activity for this cast to succeed.
            Fragment fragment = FragmentFactory.getFragment((Activity) mContext, mNavigationItemAssets.get(position));

            // An empty Fragment fills the page when the factory returns none, because the pager
            // needs a fragment for every position.
            return fragment != null ? fragment : new Fragment();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position)
        {
            NavigationItemAsset navigationItemAsset = mNavigationItemAssets.get(position);
            // Page titles come from each navigation item's name.
            return navigationItemAsset.getName();
        }
        // endregion
    }
    // endregion
}
