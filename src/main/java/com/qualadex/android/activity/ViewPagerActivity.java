/*
 * onCreate builds the asset pager adapter from the navigation item, attaches it, fills it from the
 * intent's asset list, and moves to the start index when the first extra is progress meter data.
 * Subclasses use mViewPager and mAdapter after calling super.onCreate. The annotation overlay is
 * routed to the page currently on screen.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;

/**
 * Pages through the assets handed to it (flashcards, quiz questions, topics), one page each,
 * starting at the index of the progress meter data when given.
 */
public class ViewPagerActivity extends BaseActivity {

    protected ViewPager mViewPager;
    protected AssetPagerAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry this bundle; the asset list and the start extra inside it are
        // optional.
        Bundle bundle = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        mAdapter = new AssetPagerAdapter(this, mFragmentManager, mNavigationItemAsset);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapter);
        ArrayList<BaseAsset> assets = bundle.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        if (assets != null) {
            mAdapter.setAssets(assets);
        }
        // Only progress meter data as the first extra moves the pager; any other extra, or none,
        // keeps page 0.
        Parcelable extra = bundle.getParcelable(FragmentFactory.KEY_EXTRAS + 0);
        if (extra instanceof ProgressMeterData) {
            // This runs after the assets are set, so the index is measured against the filled
            // adapter.
            mViewPager.setCurrentItem(((ProgressMeterData) extra).index);
        }
    }

    /**
     * Shows the annotation over the menu layout of the page on screen, not of a page beside it.
     */
    @Override
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String textSelection, @Nullable Syncable syncable) {
        // instantiateItem fetches the fragment for the current position. Its view is null before
        // the page is created or after it is destroyed, and then no overlay is shown.
        View page = ((Fragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())).getView();
        View layout = page != null ? page.findViewById(R.id.floating_action_menu_view) : null;
        // If the layout is missing or of another type, nothing is shown.
        if (layout instanceof CustomCoordinatorLayout) {
            ((CustomCoordinatorLayout) layout).showAnnotationOverlay(annotationAsset, textSelection);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_view_pager;
    }
}
