/*
 * Adds a create-quiz footer to a carousel widget of custom quizzes and decides what tapping it
 * does. onCreate reads the per-product quiz limit. setupFooterView counts the quizzes in the
 * navigation item's "extra_cards" list and picks the footer layout. The button's click runs
 * onCreateQuizClicked with the purchase flag and that count, both captured at setup time. A
 * purchased item under the limit opens the quiz builder, one at or over the limit shows a limit
 * dialog, and an unpurchased item shows the upgrade screen.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetCustomQuizFragment extends WidgetCarouselFragment {

    /**
     * Maximum number of custom quizzes a user may have. onCreate reads it from the product
     * variable named by R.string.custom_quiz_limit, defaulting to 25 when none is defined.
     */
    private int mQuizLimit;

    /**
     * Positive-button handler of the limit dialog; it ignores the dialog and button index and
     * navigates to the widget's own navigation item.
     */
    private void openLimitDialogTarget(NavigationItemAsset navigationItemAsset, DialogInterface dialog, int which) {
        Debug.v();
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    private void onCreateQuizClicked(boolean purchased, int quizzesCount, NavigationItemAsset navigationItemAsset, View view) {
        Debug.v();
        if (purchased) {
            // The check is strictly greater: with the default limit 25, a count of 24 opens the
            // builder while 25 shows the limit dialog.
            if (mQuizLimit > quizzesCount) {
                NavigationItemAsset navigationItemAssetExternal = new NavigationItemAsset();
                navigationItemAssetExternal.setNavigationDestination("internal_user_quiz_builder");
                navigationItemAssetExternal.setResourceId(navigationItemAsset.getResourceId());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAssetExternal);

                Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_home_screen);
            } else {
                CustomDialogFragment customDialogFragment = new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.custom_quiz_limit_reached_title)
                        .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle)))
                        .setPositiveButton(R.string.got_it, (dialog, which) -> openLimitDialogTarget(navigationItemAsset, dialog, which))
                        .create();
                customDialogFragment.show();
            }
        } else {
            // Locked feature: the upgrade screen opens with the home-screen quiz builder source,
            // and the tap is logged with the navigation item id.
            FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_quiz_builder_button), null);

            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItemAsset.getId()));
            Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
        }
    }

    public static WidgetCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetCustomQuizFragment widgetCustomQuizFragment = new WidgetCustomQuizFragment();
        setArguments(widgetCustomQuizFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetCustomQuizFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), 25);
    }

    @Override
    void setupFooterView(@NonNull ViewGroup viewGroup, @NonNull NavigationItemAsset navigationItemAsset) {
        View view;
        int quizzesCount = 0;
        // Raw list from the item's extras; a missing list counts as zero quizzes, which selects
        // the intro footer below.
        ArrayList cardSetAssets = navigationItemAsset.getExtraBundle().getParcelableArrayList("extra_cards");
        if (cardSetAssets != null) {
            quizzesCount = cardSetAssets.size();
        }
        Debug.v("numberOfQuizzes: %d", quizzesCount);
        // removeAllViews followed by the single addView at the end keeps exactly one footer in the
        // container, however often this runs.
        viewGroup.removeAllViews();
        if (quizzesCount == 0) {
            view = mLayoutInflater.inflate(R.layout.custom_quiz_footer, viewGroup, false);
            TextView textView = view.findViewById(R.id.title);
            String title = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), null);
            // The layout's own text stays when the product variable is absent.
            if (title != null) {
                textView.setText(title);
            }
            TextView subtitle = view.findViewById(R.id.subtitle);
            String subTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), null);
            if (subTitle != null) {
                subtitle.setText(subTitle);
            }
        } else {
            view = mLayoutInflater.inflate(R.layout.view_custom_quiz_button, viewGroup, false);
        }
        final boolean nlicationItemAssetPurchased = navigationItemAsset.isPurchased();
        Debug.v("purchased: %b", nlicationItemAssetPurchased);
        // Both footer layouts must contain btn_create_quiz. The button gets a lock icon and the
        // "lock" description when the item is not purchased.
        Button button = view.findViewById(R.id.btn_create_quiz);
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, nlicationItemAssetPurchased ? 0 : R.drawable.icon_lock_card, 0);
        button.setContentDescription(mContext.getString(nlicationItemAssetPurchased ? R.string.view : R.string.lock));
        // Copied to a final local because quizzesCount is reassigned above, and the lambda can
        // only capture effectively final variables.
        final int finalQuizzesCount = quizzesCount;
        button.setOnClickListener(v -> onCreateQuizClicked(nlicationItemAssetPurchased, finalQuizzesCount, navigationItemAsset, v));

        viewGroup.addView(view);
        viewGroup.setVisibility(View.VISIBLE);
    }
}
