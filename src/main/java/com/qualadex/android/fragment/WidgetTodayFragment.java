/*
 * Builds the today dashboard widget on the shared widget list layout and decodes its config into a
 * WidgetTodayConfig. From the config it shows the goal card title, one radio button per suggested
 * goal, and a quick start button for the navigation item whose id the config names. Picking a goal
 * stores it through StudyGoalHelper and redraws the status line. onResume redraws the line as
 * well, so showGoalStatus is the only place that compares today's answered count with the stored
 * goal.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.StudyGoalOption;
import com.qualadex.android.model.WidgetTodayConfig;

import java.util.Calendar;

/**
 * Dashboard widget for today's study: the goal card title of its config, its suggested goals to
 * pick the daily study goal from, today's answered questions against that goal, a quick start
 * button opening the config's quick start item, and the items of its navigation group.
 */
public class WidgetTodayFragment extends WidgetBaseFragment {

    /**
     * The widget needs no navigation item of the dashboard.
     */
    public static WidgetTodayFragment newInstance(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetTodayFragment fragment = new WidgetTodayFragment();
        // The arguments are built by hand and hold only the widget asset, under
        // ARGS_DASHBOARD_WIDGET.
        Bundle args = new Bundle();
        args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_list, container, false);
        setup(mDashboardWidgetAsset.getWidgetType());
        WidgetTodayConfig config = null;
        // A decoding failure is logged and leaves config null. None of the extras below are then
        // shown, but the goal status still comes from onResume.
        try {
            config = AssetFactory.createAssetFromResponse(WidgetTodayConfig.class, mDashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.w(e);
        }
        if (config != null) {
            // The title is shown only when non-empty; otherwise the subtitle stays as the layout
            // has it.
            if (!TextUtils.isEmpty(config.today_goal_card_title)) {
                TextView subtitle = mView.findViewById(R.id.subtitle);
                subtitle.setText(config.today_goal_card_title);
                subtitle.setVisibility(View.VISIBLE);
            }
            // A null list and an empty list both skip the radio group.
            if (config.today_suggested_goals != null && !config.today_suggested_goals.isEmpty()) {
                RadioGroup goals = mView.findViewById(R.id.goals);
                // Read once to tick the matching option. For example, a stored goal of 20 ticks
                // the option whose goal is 20; if no option matches, no button starts ticked.
                int goal = StudyGoalHelper.getUserStudyGoal(mContext);
                for (StudyGoalOption option : config.today_suggested_goals) {
                    RadioButton button = new RadioButton(mContext);
                    button.setText(option.title);
                    // an id before the tick, so the group unticks this button when another is picked
                    button.setId(View.generateViewId());
                    button.setChecked(option.goal == goal);
                    // The click stores the goal together with the widget type and refreshes the
                    // status line at once, rather than waiting for the next resume.
                    button.setOnClickListener(v -> {
                        StudyGoalHelper.setUserStudyGoal(mContext, option.goal, mDashboardWidgetAsset.getWidgetType());
                        showGoalStatus();
                    });
                    goals.addView(button);
                }
                goals.setVisibility(View.VISIBLE);
            }
            // The configured id is converted to a string for the lookup. The loaded item is kept
            // on the config for the click below, and a null result leaves the button as the layout
            // has it.
            config.quickStartNavItem = AssetHelper.loadNavigationItem(mContext, String.valueOf(config.today_quick_start_nav_item_id));
            if (config.quickStartNavItem != null) {
                Button button = mView.findViewById(R.id.button);
                button.setText(R.string.today_quick_start);
                button.setVisibility(View.VISIBLE);
                // An effectively final copy is needed for the lambda, because config is assigned
                // twice above.
                final WidgetTodayConfig todayConfig = config;
                button.setOnClickListener(v -> FragmentFactory.setFragment((Activity) mContext, todayConfig.quickStartNavItem));
            }
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Questions answered since the widget was made count too.
        showGoalStatus();
    }

    /**
     * Shows today's answered questions against the user's study goal; nothing without a goal.
     */
    private void showGoalStatus() {
        // A goal of 0 or less hides the line; the text is still set first.
        int goal = StudyGoalHelper.getUserStudyGoal(mContext);
        QuestionsAnsweredCountState answered = AssetHelper.loadQuestionsAnsweredCountForDate(mContext.getContentResolver(), Calendar.getInstance(), null);
        Debug.v("goal: %d, answered: %s", goal, answered);
        TextView status = mView.findViewById(R.id.goal_status);
        // For example, goal 20 with 7 answered today fills the string with 7 and 20; a null count
        // is shown as 0.
        status.setText(getString(R.string.today_x_of_y_questions_answered, answered != null ? answered.getCount() : 0, goal));
        status.setVisibility(goal > 0 ? View.VISIBLE : View.GONE);
    }
}
