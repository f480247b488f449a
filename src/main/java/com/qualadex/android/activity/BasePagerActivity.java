package com.qualadex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.adapter.BasePagerAdapter;

/**
 * A screen of tabbed pages (layout ids {@code tab_layout}, {@code view_pager}) with a search box
 * in its toolbar.
 */
public abstract class BasePagerActivity extends BaseActivity {

    protected SearchView mSearchView;
    protected BasePagerAdapter mAdapter;
    protected TabLayout mTabLayout;
    protected ViewPager mPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = setupAdapter();
        mPager = findViewById(R.id.view_pager);
        mPager.setAdapter(mAdapter);
        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mPager);
    }

    /**
     * @return the adapter of the pages
     */
    public abstract BasePagerAdapter setupAdapter();

    /**
     * @return the colour of the tab icons
     */
    protected int getTabColorResourceId() {
        return R.color.primary;
    }

    /**
     * Puts an open search box into the toolbar in place of the title.
     */
    protected void inflateToolbarSearchView() {
        mSearchView = new SearchView(getSupportActionBar().getThemedContext());
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((Toolbar) findViewById(R.id.toolbar)).addView(mSearchView);
    }

    /**
     * Puts the query into the search box, searching at once when submit is true.
     */
    protected void setSearchViewQuery(@Nullable String query, boolean submit) {
        mSearchView.setQuery(query, submit);
    }

    protected void setSearchViewHint(String hint) {
        mSearchView.setQueryHint(hint);
    }

    /**
     * Asks the speech recognizer for a query; its result comes to onActivityResult.
     */
    protected void startVoiceRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intent, RequestCode.REQUEST_VOICE_RECOGNIZER);
        } catch (ActivityNotFoundException e) {
            Debug.w(e);
        }
    }

    /**
     * Gives each tab the adapter's icon, tinted with {@link #getTabColorResourceId()}.
     */
    protected void setTabIcons() {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            Drawable drawable = mAdapter.getPageDrawable(i);
            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setTint(ContextCompat.getColor(this, getTabColorResourceId()));
                mTabLayout.getTabAt(i).setIcon(drawable);
            }
        }
    }
}
