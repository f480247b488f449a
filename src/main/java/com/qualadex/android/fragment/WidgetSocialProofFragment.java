/*
 * Builds the social proof dashboard widget on the shared widget list layout, then decodes the
 * widget's config into a WidgetSocialProofConfig. When decoding succeeds, the subtitle shows the
 * config's description and a Share button passes the config to ShareHelper. When decoding fails,
 * both views stay as the layout has them and only a warning is logged. A tap anywhere on the
 * widget opens the internal_social_proof_details destination under the widget's name.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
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

/**
 * Dashboard widget with the social proof text of its config and a button that offers to share
 * the app, above the items of its navigation group; the card opens the social proof details.
 */
public class WidgetSocialProofFragment extends WidgetBaseFragment {

    public static WidgetSocialProofFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetSocialProofFragment fragment = new WidgetSocialProofFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_list, container, false);
        setup(mDashboardWidgetAsset.getWidgetType());
        WidgetSocialProofConfig config = null;
        // Any exception from decoding is logged and leaves config null, so a bad config leaves the
        // subtitle and button untouched instead of failing the dashboard.
        try {
            config = AssetFactory.createAssetFromResponse(WidgetSocialProofConfig.class, mDashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.w(e);
        }
        if (config != null) {
            TextView subtitle = mView.findViewById(R.id.subtitle);
            subtitle.setText(config.social_proof_description);
            subtitle.setVisibility(View.VISIBLE);
            Button button = mView.findViewById(R.id.button);
            button.setText(R.string.share);
            button.setVisibility(View.VISIBLE);
            // An effectively final copy is needed for the lambda, because config is assigned twice
            // above.
            final WidgetSocialProofConfig shareConfig = config;
            // Assumes mContext is an Activity at click time.
            button.setOnClickListener(v -> ShareHelper.showSocialProofShareMessage((Activity) mContext, shareConfig));
        }
        // Built whether or not the config decoded, so the card still opens the details after a
        // decoding failure.
        NavigationItemAsset details = new NavigationItemAsset();
        details.setNavigationDestination("internal_social_proof_details");
        details.setName(mDashboardWidgetAsset.getName());
        mView.setOnClickListener(v -> FragmentFactory.setFragment((Activity) mContext, details));
        return mView;
    }
}
