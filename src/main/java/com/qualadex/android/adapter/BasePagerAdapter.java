package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Pages of tabs, one per navigation item (its records in {@link NavigationItemAsset#getAssets()}),
 * titled with the item's name.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;
    protected NavigationItemAsset mNavigationItemAsset;
    protected ArrayList<NavigationItemAsset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                            @NonNull NavigationItemAsset navigationItemAsset) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    /**
     * Replaces the tabs; their pages are built again.
     */
    public void setAssets(@NonNull ArrayList<NavigationItemAsset> assets) {
        mAssets = assets;
        notifyDataSetChanged();
    }

    /**
     * The icon of a tab, or null for none.
     */
    @Nullable
    public abstract Drawable getPageDrawable(int position);

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAssets.get(position).getName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
