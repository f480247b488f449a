package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * A pager adapter that shows one page per asset and tells its host about the pages before and
 * after a position, and how to label each page.
 */
public interface NavigationAdapter {

    @NonNull
    ArrayList<? extends Asset> getAssets();

    void setAssets(@NonNull ArrayList<? extends Asset> assets);

    /**
     * The layout of a custom tab view; 0 for none.
     */
    int getTabCustomView();

    CharSequence getPageTitle(int position, boolean isVideoContentPlaying);

    Drawable getPageDrawable(int position, boolean isVideoContentPlaying);

    boolean hasNext(int assetCount, int index);

    boolean hasPrevious(int index);
}
