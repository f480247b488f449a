package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * Generic screen showing the one fragment its navigation item stands for.
 */
public class ViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            Debug.v(fragment);
            if (fragment != null) {
                mFragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
            }
        }
    }

    /**
     * The fragment this screen shows: the one {@link FragmentFactory} builds for the navigation item.
     */
    @Nullable
    protected Fragment createFragment() {
        return FragmentFactory.getFragment(this, mNavigationItemAsset);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_view;
    }
}
