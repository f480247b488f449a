/*
 * Backs a horizontal pager with one fragment per asset in a replaceable list. It picks each page's
 * fragment class from the asset's type and, for flashcards, from the navigation destination of the
 * shared NavigationItemAsset. Each created fragment receives its position plus previous and next
 * flags from hasPrevious and hasNext, so a page can draw its own navigation controls. setAssets
 * swaps the list and notifies the pager, and getCount follows whatever list is current.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * Display assets in a set of a horizontal pages.
 */
public class AssetPagerAdapter extends FragmentPagerAdapter implements NavigationAdapter {

    public static final String KEY_INDEX = "key_index";
    public static final String KEY_NAV_NEXT = "key_nav_next";
    public static final String KEY_NAV_PREVIOUS = "key_nav_previous";

    protected NavigationItemAsset mNavigationItemAsset;
    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public AssetPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state; neighbouring pages the pager keeps alive stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Debug.v();
        mNavigationItemAsset = navigationItemAsset;
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    /**
     * Get tab custom view.
     *
     * @return Tab custom view.
     */
    @Override
    public int getTabCustomView() {
        // Zero here, and the null title and drawable below, mean this pager supplies no custom tab
        // content.
        return 0;
    }

    /**
     * Get page title for custom view.
     *
     * @return Page title.
     */
    @Override
    public CharSequence getPageTitle(int position, boolean isVideoContentPlaying) {
        return null;
    }

    /**
     * Get page drawable for custom view.
     *
     * @return Page drawable.
     */
    @Override
    public Drawable getPageDrawable(int position, boolean isVideoContentPlaying) {
        return null;
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        // Empty fragment as a fallback for unsupported asset types.
        Fragment fragment = new Fragment();
        // The pager only asks for positions below getCount, so the index is within the current
        // list.
        Asset asset = getAssets().get(position);

        if (asset instanceof FlashcardAsset) {
            // Flashcards go to the terminology container when the destination is terminology and
            // to the question container otherwise; both receive the same arguments.
            fragment = NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())
                    ? TerminologyContainerFragment.newInstance(position, mNavigationItemAsset, (FlashcardAsset) asset, hasPrevious(position), hasNext(getCount(), position))
                    : QuestionContainerFragment.newInstance(position, mNavigationItemAsset, (FlashcardAsset) asset, hasPrevious(position), hasNext(getCount(), position));

        } else if (asset instanceof TopicAsset) {
            fragment = TopicFragment.newInstance(mNavigationItemAsset, (TopicAsset) asset, hasPrevious(position), hasNext(getCount(), position), position);
        }

        return fragment;
    }

    @Override
    public boolean hasNext(int assetCount, int index) {
        Debug.v();
        // True while another asset follows: with 3 assets, index 1 gives 2 < 3, true, and index 2
        // gives 3 < 3, false.
        return index + 1 < assetCount;
    }

    @Override
    public boolean hasPrevious(int index) {
        Debug.v();
        return index > 0;
    }

    @Override
    public void setAssets(@NonNull ArrayList<? extends Asset>assets) {
        // The list is stored by reference and not copied, so later changes to it reach the pager
        // only after another notify call.
        mAssets = assets;
        notifyDataSetChanged();
    }
}
