/*
 * Shows up to four support messages as a dashboard widget, in a swipeable pager with a page
 * indicator. Each onResume asks FentetecHelper.loadSupportedMessages for messages and gets them
 * back in showLoadedMessages. That method reads the widget's config, decides whether the widget is
 * shown and hands the first MESSAGES_LIMIT messages to the adapter created in onCreate. The view
 * stays hidden from onCreateView until that decision, and the view-all link calls
 * FentetecHelper.openMessages.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetMessagesMarqueeConfig;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends WidgetBaseFragment {

    /**
     * Maximum number of messages put in the pager; having more than this also reveals the view-all
     * link.
     */
    private static final int MESSAGES_LIMIT = 4;

    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;
    private View mViewAll;

    private void onViewAllClicked(View view) {
        FentetecHelper.openMessages(mContext, MESSAGES_LIMIT);
    }

    private void showLoadedMessages(ArrayList messages, boolean hasUnreadMessages, long daysSinceLastMessage) {
        Debug.v("Messages loaded: %d, hasUnreadMessages: %b, daysSinceLastMessage: %s", messages.size(), hasUnreadMessages, daysSinceLastMessage);

        WidgetMessagesMarqueeConfig widgetMessagesMarqueeConfig = null;
        try {
            // A config that fails to parse is logged and treated like no config, leaving messages
            // with no age limit.
            widgetMessagesMarqueeConfig = AssetFactory.createAssetFromResponse(WidgetMessagesMarqueeConfig.class, mDashboardWidgetAsset.getConfig());
            Debug.v("widgetMessagesMarqueeConfig: %s", widgetMessagesMarqueeConfig);
        } catch (Exception e) {
            Debug.w(e);
        }

        // Long.MAX_VALUE means no age cutoff, and a configured value of zero or less keeps it.
        // With days_until_disappear 7, a last message 3 days old shows the widget and one 7 days
        // old hides it.
        long daysUntilDisappear = Long.MAX_VALUE;
        if (widgetMessagesMarqueeConfig != null) {
            long value = widgetMessagesMarqueeConfig.days_until_disappear;
            if (value > 0) {
                daysUntilDisappear = value;
            }
        }

        // If we have at least 1 message to show and the last message was received in the last [options.daysUntilDisappear] days, then we should display it.
        boolean displayMessages = (messages.size() > 0) && (daysSinceLastMessage < daysUntilDisappear);
        Debug.v("displayMessages: %b", displayMessages);

        mView.setVisibility(displayMessages ? View.VISIBLE : View.GONE);
        mViewAll.setVisibility(messages.size() > MESSAGES_LIMIT ? View.VISIBLE : View.GONE);
        // The page indicator only appears when there are at least two pages.
        mTabLayout.setVisibility(messages.size() > 1 ? View.VISIBLE : View.GONE);
        // For example, 6 messages become a new list of the first 4. The subList is copied so the
        // adapter does not hold a view of the full list.
        ArrayList messagesArray = (messages.size() > MESSAGES_LIMIT) ? new ArrayList<>(messages.subList(0, MESSAGES_LIMIT)) : messages;
        mWidgetMessagesMarqueeAdapter.refreshMessages(messagesArray);
    }

    public static WidgetMessagesMarqueeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetMessagesMarqueeFragment widgetMessagesMarqueeFragment = new WidgetMessagesMarqueeFragment();
        setArguments(widgetMessagesMarqueeFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetMessagesMarqueeFragment;
    }

    private void reloadMessages() {
        Debug.v();
        FentetecHelper.loadSupportedMessages(mContext, true, this::showLoadedMessages);
    }

    /**
     * This widget has no per-position view to update.
     */
    @Override
    public void updateView(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, so the pager can be given it; as a fragment field it
        // outlives any single inflated view.
        mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mView = layoutInflater.inflate(R.layout.fragment_widget_messages_marquee, viewGroup, false);
        mView.setVisibility(View.GONE);

        mViewAll = mView.findViewById(R.id.view_all);
        mViewAll.setOnClickListener(v -> onViewAllClicked(v));

        mViewPager = mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = mView.findViewById(R.id.page_indicator);

        // The tab configuration callback is empty, so tabs only mirror the pager pages without
        // labels.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
        });
        tabLayoutMediator.attach();

        return mView;
    }

    @Override
    public void onClick(View view) {
        // Nothing is needed here
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume re-evaluates which messages are shown and whether the widget
        // is visible.
        reloadMessages();
    }
}
