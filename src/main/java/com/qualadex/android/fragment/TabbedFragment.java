/*
 * Tab container that fills itself with the one screen FragmentFactory builds for its navigation
 * item and follows that screen's child back stack. The toolbar's up arrow is shown whenever the
 * child back stack is non-empty. It is refreshed on every stack change and every options-menu
 * creation. navigateBack pops one child entry, so back presses are handled inside the tab before
 * the host acts.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class TabbedFragment extends BaseFragment
{
    // region Public Methods
    public static TabbedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        TabbedFragment fragment = new TabbedFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }
    // endregion

    // region Fragment LifeCycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The tab's name titles the toolbar unless its screen sets a title of its own.
        mTitle = mNavigationItemAsset.getName();

        // Refresh the home-as-up indicator whenever the child back stack changes
        mChildFragmentManager.addOnBackStackChangedListener(this::updateHomeAsUp);
    }
    // endregion

    // region Inherited Methods
    @Override
    public void onClick(View view)
    {
        // No-op
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        Debug.v();

        // Refreshes the arrow whenever the options menu is created, not only when the back stack
        // changes.
        updateHomeAsUp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_tabbed_container, container, false);

        // Only on first creation; after a restore the child fragment manager brings the child back
        // itself, and replacing it would drop its restored state.
        if (savedInstanceState == null)
        {
            // A null from the factory leaves the container empty.
            Fragment fragment = FragmentFactory.getFragment((Activity) mContext, mNavigationItemAsset);
            if (fragment != null)
            {
                // commitAllowingStateLoss lets the child be added even after state was saved, at
                // the cost of that transaction not being kept if the state is restored.
                mChildFragmentManager.beginTransaction()
                                     .replace(R.id.container, fragment)
                                     .commitAllowingStateLoss();
            }
        }

        return mView;
    }

    @Override
    public void updateView(int event)
    {
        // No-op
    }
    // endregion

    // region Public Navigation Methods
    public boolean navigateBack()
    {
        Debug.v();

        // Returns true only when a child entry was popped, so the caller can fall back to its own
        // back handling. The pop itself is asynchronous, and the arrow updates later through the
        // back stack listener.
        boolean navigated = false;

        if (mChildFragmentManager != null && mChildFragmentManager.getBackStackEntryCount() > 0)
        {
            mChildFragmentManager.popBackStack();
            navigated = true;
        }

        Debug.v(navigated);

        return navigated;
    }
    // endregion

    // region Private Methods
    private void updateHomeAsUp()
    {
        Debug.v();

        int backStackCount = mChildFragmentManager.getBackStackEntryCount();
        // Any entry on the child stack shows the arrow, and zero means the tab is at its root
        // screen. The cast below requires the host to be a BaseActivity.
        boolean showHomeAsUp = (backStackCount > 0);

        Debug.v("backStackCount: %d", backStackCount);

        ((BaseActivity) mContext).showHomeAsUp(showHomeAsUp);
    }
    // endregion
}
