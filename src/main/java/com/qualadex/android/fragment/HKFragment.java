package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HKHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The 3D anatomy (Humankit) screen. The viewer is a separate program that this one does not hold
 * (see {@link HKHelper}), so the screen says under the item's title that it is not available.
 */
public class HKFragment extends BaseFragment {

    public static HKFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        HKFragment fragment = new HKFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_text, container, false);
        mTitle = mNavigationItemAsset.getName();
        ((TextView) mView.findViewById(R.id.title)).setText(mTitle);
        if (!HKHelper.getInstance().isHKAvailable()) {
            ((TextView) mView.findViewById(R.id.content)).setText(R.string.hk_not_available);
        }
        return mView;
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
