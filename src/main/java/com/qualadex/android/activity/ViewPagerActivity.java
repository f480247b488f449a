package com.qualadex.android.activity;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ProgressMeterData;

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
        Bundle bundle = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        mAdapter = new AssetPagerAdapter(this, mFragmentManager, mNavigationItemAsset);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapter);
        ArrayList<BaseAsset> assets = bundle.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        if (assets != null) {
            mAdapter.setAssets(assets);
        }
        Parcelable extra = bundle.getParcelable(FragmentFactory.KEY_EXTRAS + 0);
        if (extra instanceof ProgressMeterData) {
            mViewPager.setCurrentItem(((ProgressMeterData) extra).index);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_view_pager;
    }
}
