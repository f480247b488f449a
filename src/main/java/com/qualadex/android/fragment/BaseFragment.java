package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the app's screens: keeps the host activity, this fragment's own loader manager, the
 * fragment managers and the navigation item handed in the arguments.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    /** The host activity, set in onAttach. */
    protected Context mContext;
    /** The root view, set by subclasses in onCreateView. */
    protected View mView;
    /** This fragment's own loader manager, so loader ids only need to be unique per fragment. */
    protected LoaderManager mLoaderManager;
    protected FragmentManager mChildFragmentManager;
    protected FragmentManager mFragmentManager;
    /** The navigation item from the arguments; null when none was handed in. */
    protected NavigationItemAsset mNavigationItemAsset;
    /** Toolbar title shown on resume when set. */
    protected String mTitle;

    /**
     * Refreshes the views for the given reason code.
     */
    public abstract void updateView(int reason);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaderManager = LoaderManager.getInstance(this);
        mChildFragmentManager = getChildFragmentManager();
        mFragmentManager = getParentFragmentManager();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mNavigationItemAsset = arguments.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        }
        setHasOptionsMenu(true);
        Debug.v("navigationItemAsset: %s", mNavigationItemAsset);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTitle != null) {
            setToolbarTitle(mTitle);
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Subclasses create their own loaders; an id none of them knows is a programming error.
     */
    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        throw new IllegalArgumentException("Unknown loader id: " + id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("loader %d finished", loader.getId());
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    /**
     * Shows the title in the host activity's toolbar.
     */
    public void setToolbarTitle(String title) {
        requireActivity().setTitle(title);
    }

    /**
     * The activity this fragment lives in.
     */
    public Activity getLifecycleActivity() {
        return requireActivity();
    }
}
