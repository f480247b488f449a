/*
 * Shows the social proof widget's texts and share button, read from the stored dashboard widgets.
 * onCreateView queries the widgets of type social_proof, parses the first row's config and fills
 * the views from it, with the header replacing the navigation item's name as the title. With no
 * row or no config, the screen keeps the item's name and the button keeps its layout state.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The details of the social proof widget's config: its header as the title, its title and
 * description, and its share button, which offers to share the app.
 */
public class SocialProofDetailsFragment extends BaseFragment {

    public static SocialProofDetailsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SocialProofDetailsFragment fragment = new SocialProofDetailsFragment();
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
        WidgetSocialProofConfig config = null;
        // Only the first matching row is read; any others are ignored.
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.DashboardWidgets.CONTENT_URI, null, "widget_type=?",
                new String[]{"social_proof"}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                config = AssetFactory.createAssetFromResponse(WidgetSocialProofConfig.class, new DashboardWidgetAsset(cursor).getConfig());
            }
            // Closed whether or not a row was found, so the cursor doesn't stay open.
            cursor.close();
        }
        Debug.v("config: %s", config);
        if (config != null) {
            mTitle = config.social_proof_header;
            ((TextView) mView.findViewById(R.id.title)).setText(config.social_proof_title);
            ((TextView) mView.findViewById(R.id.content)).setText(config.social_proof_description);
            Button button = mView.findViewById(R.id.button);
            button.setText(config.social_proof_share_text);
            // The button is made visible only once a config gives it its text and action.
            button.setVisibility(View.VISIBLE);
            // A final copy for the lambda, since config is assigned twice and so isn't effectively
            // final.
            final WidgetSocialProofConfig shareConfig = config;
            button.setOnClickListener(v -> ShareHelper.showSocialProofShareMessage((Activity) mContext, shareConfig));
        }
        return mView;
    }

    @Override
    public void updateView(int reason) {
        // Nothing to refresh; the view is built once from the database in onCreateView.
        Debug.v();
    }
}
