/*
 * Shows the welcome screen with a create-account button and a sign-in button, both of which lead
 * to onClick. There, the sign-in button opens account screen 100 and any other view opens 101.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The first account screen: leads to creating an account or signing in.
 */
public class WelcomeFragment extends BaseUserAccountFragment {

    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_welcome, container, false);
        // The create-account button is wired through the base class helper, and the sign-in button
        // is registered directly below. Any click that is not from sign-in, such as create
        // account, falls to 101.
        setupActionButton(R.id.btn_create_account);
        mView.findViewById(R.id.btn_sign_in).setOnClickListener(this);
        mTitle = getString(R.string.welcome);
        return mView;
    }

    @Override
    public void onClick(View view) {
        openAccountScreen(view.getId() == R.id.btn_sign_in ? 100 : 101);
    }
}
