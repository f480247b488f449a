/*
 * Shows a dashboard widget with countdown text produced by CountdownLoader, and opens the user
 * account screen when tapped. onCreate starts the loader with the fragment arguments.
 * onCreateLoader builds it for LOADER_COUNTDOWN and passes other ids to the base class.
 * onLoadFinished fills the inflated view. The root view stays hidden from onCreateView until a
 * non-null string arrives, so the widget only takes space when there is text to show.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CountdownLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class WidgetCountdownFragment extends WidgetBaseFragment {

    /**
     * Loader id routed through onCreateLoader and onLoadFinished; any other id falls through to
     * the WidgetBaseFragment handling.
     */
    private static final int LOADER_COUNTDOWN = 100;

    /**
     * Click handler for the whole widget. It navigates to the "user_account" destination, then
     * logs a widget-viewed event with the widget's id, type and name from mDashboardWidgetAsset.
     */
    private void openUserAccount(View view) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("user_account");
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
        properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
        properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
    }

    public static WidgetCountdownFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetCountdownFragment widgetCountdownFragment = new WidgetCountdownFragment();
        setArguments(widgetCountdownFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetCountdownFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Passing getArguments() hands the bundle built by newInstance to CountdownLoader through
        // onCreateLoader.
        mLoaderManager.initLoader(LOADER_COUNTDOWN, getArguments(), this);
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_COUNTDOWN: {
                return new CountdownLoader(mContext, args);
            }
            default: {
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mView = layoutInflater.inflate(R.layout.fragment_widget_countdown, viewGroup, false);
        // Hidden until onLoadFinished decides; without this the empty layout would show before any
        // countdown text is loaded.
        mView.setVisibility(View.GONE);
        mView.setOnClickListener(this::openUserAccount);
        setup(mDashboardWidgetAsset.getWidgetType());
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_COUNTDOWN: {
                // The loader is started in onCreate, before the view is inflated, so a result may
                // arrive while mView is null; that delivery is skipped.
                if (mView != null) {
                    String testDateInfo = (String) data;
                    // A null result hides the widget. Any string, even an empty one, makes the
                    // widget visible and is set as the test date text.
                    mView.setVisibility(testDateInfo != null ? View.VISIBLE : View.GONE);

                    TextView textView = mView.findViewById(R.id.test_date_info);
                    textView.setText(testDateInfo);
                }
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }
}
