/*
 * Shows the pager with a visible tab strip. It links the tabs only after the parent has filled the
 * pager, then relabels each tab with its topic's title.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.R;
import com.qualadex.android.model.TopicAsset;

/**
 * Shows the exhibits of a flashcard (topics) in tabs named by their titles.
 */
public class ExhibitTabActivity extends ViewPagerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Tab i must match asset i, and every asset must be a TopicAsset, because the cast is
            // unchecked.
            tabLayout.getTabAt(i).setText(((TopicAsset) mAdapter.getAssets().get(i)).getTitle());
        }
    }
}
