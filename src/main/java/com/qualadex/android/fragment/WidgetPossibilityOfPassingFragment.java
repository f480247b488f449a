/*
 * Shows a dashboard card with possibility-of-passing details and opens dialogs about it on tap.
 * onCreate starts PossibilityOfPassingLoader with the fragment arguments, and onLoadFinished keeps
 * the result in mData, showing the card only when there is detail text. A tap routes by mData.type
 * either to a message dialog, whose Notification callback later opens the stats dialog, or
 * straight to the stats dialog. Both dialogs go through displayDialog under the same tag. A
 * rebuilt dialog has lost its lambda, so onCreate looks it up by that tag and sets the callback
 * again.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.PossibilityOfPassingLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PossibilityOfPassingState;

import java.util.HashMap;

public class WidgetPossibilityOfPassingFragment extends WidgetBaseFragment {

    private static final int LOADER_POSSIBILITY_OF_PASSING = 100;

    /**
     * Latest loader result, or null before loading or when the loader returns nothing; while it is
     * null, taps do nothing.
     */
    private PossibilityOfPassingLoader.Data mData;

    private TextView mPossibilityOfPassingDetails;

    /**
     * Types other than 1, 2 or 3 are ignored and no dialog opens.
     */
    private void onCardClick(View v) {
        if (null != mData) {
            // Types 1 and 2 show the message first, type 3 goes straight to the statistics
            switch (mData.type) {
                case 1:
                case 2:
                    showMessageDialog();
                    break;
                case 3:
                    showStatsDialog(mData);
                    break;
            }
        }
    }

    /**
     * Every dialog is shown on mFragmentManager tagged with its class's simple name, which is the
     * tag onCreate searches for.
     */
    private void displayDialog(@NonNull PossibilityOfPassingLoader.Data data, @LayoutRes int layout, @Nullable Notification notification) {
        Debug.v();
        DialogFragment possibilityOfPassingDialog = PossibilityOfPassingDialog.newInstance(data,
                layout,
                notification);
        possibilityOfPassingDialog.show(mFragmentManager, possibilityOfPassingDialog.getClass().getSimpleName());
    }

    public static WidgetPossibilityOfPassingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetPossibilityOfPassingFragment widgetPossibilityOfPassingFragment = new WidgetPossibilityOfPassingFragment();
        setArguments(widgetPossibilityOfPassingFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetPossibilityOfPassingFragment;
    }

    /**
     * The beta screen view is logged even when mData is null, but the dialog only opens when data
     * exists; its callback opens the stats dialog with the data the dialog hands back.
     */
    private void showMessageDialog() {
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_viewed_beta_screen);
        if (null != mData) {
            displayDialog(mData, R.layout.fragment_possibility_of_passing_message, (data) -> showStatsDialog(data));
        }
    }

    /**
     * Type 2 arrives here after the message dialog: it accepts the terms, prepares the data for
     * display and logs the initial score event. Every other type only logs the score factors view.
     * In both cases the stats dialog opens with a null Notification.
     */
    private void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data) {
        Debug.v();

        // Tracking calculated initial score usage.
        if (2 == data.type) {
            // percentage is read only after acceptTerms and setupForUI have both run, so the
            // logged value reflects their effects.
            data.acceptTerms(mContext, true);

            // Setup data for UI presentation...
            data.setupForUI(mContext);

            // Track...
            HashMap<String, String> eventProperties = new HashMap<>();
            String eventProperty = mContext.getString(R.string.property_number_of_questions);
            PossibilityOfPassingState possibilityOfPassingState = data.possibilityOfPassingState;
            // With no state, the question count is still logged, with a null value.
            String value = possibilityOfPassingState == null ? null : String.valueOf(possibilityOfPassingState.getQuestionsAnswered());
            eventProperties.put(eventProperty, value);

            eventProperty = mContext.getString(R.string.property_possibility_percentage);
            value = String.valueOf(data.percentage);
            eventProperties.put(eventProperty, value);

            Analytics.getInstance().trackEvent(R.string.event_calculated_initial_score, eventProperties);
        } else {
            Analytics.getInstance().trackEvent(R.string.event_viewed_score_factors_screen);
        }

        displayDialog(data, R.layout.fragment_possibility_of_passing_stats, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Fire off dashboard possibility of passing loader
        mLoaderManager.initLoader(LOADER_POSSIBILITY_OF_PASSING, getArguments(), this);

        // A message dialog the system rebuilt gets its callback back.
        Fragment dialog = mFragmentManager.findFragmentByTag(PossibilityOfPassingDialog.class.getSimpleName());
        // The tag is the same for both layouts, so a restored stats dialog also gets the callback.
        if (dialog instanceof PossibilityOfPassingDialog) {
            ((PossibilityOfPassingDialog) dialog).setNotification((data) -> showStatsDialog(data));
        }
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        Loader<?> loader;
        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING:
                loader = new PossibilityOfPassingLoader(mContext, args);
                break;
            default:
                loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate layout
        mView = inflater.inflate(R.layout.fragment_widget_possibility_of_passing, container, false);

        // mDashboardWidgetAsset is dereferenced here, so it must be set before the view is
        // created.
        setup(mDashboardWidgetAsset.getWidgetType());

        // Initialize views
        mPossibilityOfPassingDetails = mView.findViewById(R.id.pop_details);

        // Setup listeners
        mView.setOnClickListener((view) -> onCardClick(view));

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING:
                mData = (PossibilityOfPassingLoader.Data) data;
                // The card shows only when the result and its detail text are both non-null;
                // otherwise the whole card is hidden.
                if (null != mData && null != mData.detailInfo) {
                    // Set possibility of passing details
                    mPossibilityOfPassingDetails.setText(mData.detailInfo);
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.GONE);
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    /**
     * Callback given to the message dialog so it can ask this widget to open the stats dialog with
     * its data.
     */
    public interface Notification {
        void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data);
    }
}
