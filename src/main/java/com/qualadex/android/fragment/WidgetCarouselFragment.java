/*
 * Renders a dashboard widget as a vertical stack of carousels, one row per navigation item
 * returned by WidgetCarouselLoader. onCreateView keeps the inflater and the container, and
 * onLoadFinished rebuilds every row when refreshViews is set. Each row gets a clickable header
 * that opens the item or the upgrade screen, a horizontally snapping RecyclerView of cards, and a
 * footer hook. A configuration change asks each row's card adapter to update itself. This class
 * does not call setup, and its loader callbacks replace the base class's single-adapter path.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetCarouselCardsAdapter;
import com.qualadex.android.loader.WidgetCarouselLoader;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

public class WidgetCarouselFragment extends WidgetBaseFragment {
    /**
     * The inflater is kept so rows can be inflated later from the load callback.
     */
    LayoutInflater mLayoutInflater;
    /**
     * The fragment's root view. Each child is one carousel row.
     */
    ViewGroup mContainer;

    public static WidgetCarouselFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetCarouselFragment fragment = new WidgetCarouselFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    // ---------------------------------------------------------------------------------------------
    // region Lifecycle Methods
    // ---------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = (ViewGroup) inflater.inflate(R.layout.fragment_widget_container, container, false);
        mLayoutInflater = inflater;
        return mContainer;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every row has its own recycler view. Only WidgetCarouselCardsAdapter instances are told
        // to update.
        int itemViewsCount = mContainer.getChildCount();
        for (int i = 0; i < itemViewsCount; i++) {
            View itemView = mContainer.getChildAt(i);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof WidgetCarouselCardsAdapter) {
                ((WidgetCarouselCardsAdapter) adapter).updateAdapter();
            }
        }
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region Loader Methods
    // ---------------------------------------------------------------------------------------------

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // Ignores the id and returns the carousel loader for any request. Item counts are off
        // because includeNavItemCounts returns false here.
        return new WidgetCarouselLoader(mContext, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Null results keep whatever rows are already shown.
        if (data == null) {
            return;
        }
        WidgetLoader.Data cursorData = (WidgetLoader.Data) data;
        Debug.v("navigation items: %s", cursorData.navigationItemAssets);
        // A false refreshViews leaves the current rows untouched.
        if (cursorData.refreshViews) {
            onRefreshViews(cursorData);
        }
    }

    private void onRefreshViews(@NonNull WidgetLoader.Data cursorData) {
        // Clearing first means rows are rebuilt from scratch in list order, with no duplicates
        // from earlier loads. An empty list leaves the container empty.
        mContainer.removeAllViews();
        for (NavigationItemAsset navigationItemAsset : cursorData.navigationItemAssets) {
            setupCarouselItemView(navigationItemAsset);
        }
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region Helper Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    boolean includeNavItemCounts() {
        return false;
    }

    private void setupCarouselItemView(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("Carousel Item Name: %s", navigationItemAsset.getName());

        // Not attached during inflation. The row is added to the container only after it is fully
        // configured.
        View itemView = mLayoutInflater.inflate(R.layout.fragment_widget_carousel_item, mContainer, false);

        setupHeader(itemView, navigationItemAsset);

        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setContentDescription(navigationItemAsset.getName());
        recyclerView.setHasFixedSize(true);
        // Cards scroll horizontally. The snap helper below aligns each card to the start edge
        // after a fling.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        WidgetCarouselCardsAdapter carouselCardsAdapter = new WidgetCarouselCardsAdapter(mContext, mLayoutInflater, navigationItemAsset);
        recyclerView.setAdapter(carouselCardsAdapter);

        GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.START);
        gravitySnapHelper.attachToRecyclerView(recyclerView);

        ViewGroup footerContainer = itemView.findViewById(R.id.footer);
        setupFooterView(footerContainer, navigationItemAsset);

        mContainer.addView(itemView);
    }

    /**
     * Unpurchased items get "unlock". Purchased items whose destination is in the list get "view
     * all", and other purchased items keep "view".
     */
    private int getViewTextResourceId(@NonNull NavigationItemAsset navigationItemAsset) {
        int resId = R.string.view;
        if (navigationItemAsset.isPurchased()) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "messages":
                case "navigation_group":
                case "attachment_categories":
                case "topic_categories":
                case "terminology":
                case "attachments":
                case "term_categories":
                case "topics":
                case "quiz_categories":
                case "quizzes":
                case "flashcard_categories":
                case "flashcards":
                    resId = R.string.view_all;
                    break;
            }
        } else {
            resId = R.string.unlock;
        }
        return resId;
    }

    /**
     * Empty hook that subclasses in this package can override to fill the footer.
     */
    void setupFooterView(@NonNull ViewGroup footerContainer, @NonNull NavigationItemAsset navigationItemAsset) {
    }

    private void setupHeader(@NonNull View containerView, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        View headerView = containerView.findViewById(R.id.view_header);
        headerView.setContentDescription(mContext.getString(R.string.section_x, navigationItemAsset.getName()));

        ImageView icon = containerView.findViewById(R.id.icon);
        TextView text = containerView.findViewById(R.id.text);
        TextView subtext = containerView.findViewById(R.id.subtext);
        TextView viewButton = containerView.findViewById(R.id.view_button);

        // The icon and title come from the widget asset, not the row's item. The title falls back
        // to the item name when the widget name is empty.
        String attachmentUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
        if (!TextUtils.isEmpty(attachmentUrl)) {
            icon.setVisibility(View.VISIBLE);
            Picasso.get().load(mDashboardWidgetAsset.getIconAttachmentUrl()).into(icon);
        }

        text.setText(!TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? mDashboardWidgetAsset.getName() : navigationItemAsset.getName());
        // Uses the item's extra_description string, which is null when the key is absent.
        subtext.setText(navigationItemAsset.getExtraBundle().getString("extra_description"));
        int viewTextId = getViewTextResourceId(navigationItemAsset);
        viewButton.setText(viewTextId);

        // The lambda captures this row's item, so each header opens its own destination.
        headerView.setOnClickListener(v -> openNavigationItem(navigationItemAsset, v));
    }

    private void openNavigationItem(NavigationItemAsset navigationItemAsset, View view) {
        Debug.v();
        // An unpurchased item opens the upgrade screen, except for the bookmarks destination,
        // which opens even when unpurchased. The source string includes the item id.
        if (!navigationItemAsset.isPurchased() && !"bookmarks".equals(navigationItemAsset.getNavigationDestination())) {
            String source = mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, navigationItemAsset.getId());
            FragmentFactory.showUpgradeScreen(mContext, source, null);
        } else {
            // mContext must be an Activity for this cast.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }

    // endregion
}
