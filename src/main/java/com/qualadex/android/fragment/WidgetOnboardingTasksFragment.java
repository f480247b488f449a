/*
 * Shows a dashboard card with progress through the checklist that ChecklistLoader loads for
 * "Onboarding", and opens that checklist when the card is tapped. onActivityCreated starts the
 * loader. onLoadFinished stores the ChecklistAsset in mChecklistAsset and calls updateView, which
 * either hides the card or fills in the title, the count and the progress bar. onClick reads the
 * same field to build the navigation to the checklist screen and logs an access event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.ChecklistLoader;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetOnboardingTasksFragment extends BaseFragment {

    /**
     * Loader id matched in both onCreateLoader and onLoadFinished; other ids go to the base class
     * on creation and are ignored when results arrive.
     */
    private static final int LOADER_CHECKLIST_ID = 520;

    /**
     * Last loaded checklist, or null until the loader delivers; updateView and onClick both read
     * it.
     */
    private ChecklistAsset mChecklistAsset;

    private ProgressBar mProgressBar;

    private TextView mProgressText;

    private TextView mTitle;

    /**
     * Puts the navigation item in the arguments under "key_navigation_item_asset", so it is
     * restored along with the fragment.
     */
    public static WidgetOnboardingTasksFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        WidgetOnboardingTasksFragment fragment = new WidgetOnboardingTasksFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fire off asset loaders
        mLoaderManager.initLoader(LOADER_CHECKLIST_ID, null, this);
    }

    /**
     * Builds a navigation item for the "internal_checklist" destination that carries the loaded
     * checklist, and hands it to FragmentFactory. It then logs the access with this widget's
     * resource id and the dashboard as source. mContext must be an Activity for the cast, and a
     * tap before loading ends passes a null checklist along.
     */
    @Override
    public void onClick(View view) {
        // Setup Checklist Navigation Item
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_checklist");
        navigationItemAsset.getExtraBundle().putParcelable("checklist_asset", mChecklistAsset);

        // Launch fragment
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

        // Track event
        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_source_id), String.valueOf(mNavigationItemAsset.getResourceId()));
        properties.put(getString(R.string.property_source_type), getString(R.string.value_dashboard));
        Analytics.getInstance().trackEvent(R.string.event_accessed_checklist, properties);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Loader<?> loader;
        switch (id) {
            case LOADER_CHECKLIST_ID:
                // Passes "Onboarding" to the loader; the args bundle is not used for this id.
                loader = new ChecklistLoader(mContext, "Onboarding");
                break;
            default:
                loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        // Inflate layout
        mView = inflater.inflate(R.layout.fragment_widget_onboarding_task, container, false);

        // Initialize views
        mTitle = mView.findViewById(R.id.title);
        mProgressText = mView.findViewById(R.id.progress_text);
        mProgressBar = mView.findViewById(R.id.progress_bar);

        // Setup listeners
        mView.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_CHECKLIST_ID:
                // Set checklist asset
                mChecklistAsset = (ChecklistAsset) data;

                // Update view
                updateView(LOADER_CHECKLIST_ID);
                break;
        }
    }

    /**
     * The id argument is unused. The card is hidden when there is no checklist state, when the
     * checklist is completed or when the user is paid; otherwise it is shown with progress.
     */
    @Override
    public void updateView(int id) {
        if (mChecklistAsset != null) {
            ChecklistState checklistState = mChecklistAsset.getChecklistState();
            ArrayList<ChecklistItemAsset> checklistItems = mChecklistAsset.getChecklistItems();
            if (checklistState == null || checklistState.isCompleted() || UserHelper.isPaidUser(mContext)) {
                mView.setVisibility(View.GONE);
            } else {
                mView.setVisibility(View.VISIBLE);

                // Count completed items
                int completedItems = 0;
                // Only items whose id appears in the state's completed ids are counted, so
                // completed ids for items not in the list do not raise the count; 3 of 4 items
                // completed passes 3 and 4 to progress_number_x_x.
                int totalItems = checklistItems.size();
                for (ChecklistItemAsset checklistItemAsset : checklistItems) {
                    if (checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                        completedItems++;
                    }
                }
                mTitle.setText(mChecklistAsset.getDisplayName());
                mProgressText.setText(mContext.getString(R.string.progress_number_x_x, completedItems, totalItems));
                // Converting to float before dividing keeps the fraction: 1 of 3 gives 33.33,
                // rounded to 33, and 3 of 4 gives 75. With no items, 0 / 0 is NaN and Math.round
                // returns 0.
                float percentage = ((float) completedItems * 100) / totalItems;
                mProgressBar.setProgress(Math.round(percentage));
                // The rounded percentage also becomes the bar's content description, which
                // accessibility services read out.
                mProgressBar.setContentDescription(String.valueOf(Math.round(percentage)));
            }
        }
    }
}
