package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.sync.SyncUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Provides helper methods for handling and saving study goal values, especially for displaying,
 * showing and completing dialogs setup by the user following the set goal.
 */
public class StudyGoalHelper {
    public static final String USER_PROFILE_CONFIG_STUDY_GOAL = "study_goal";

    /**
     * Show dialog displaying it has achieved the required study goal number if the number
     * of questions answered is correct for the required user profile state field.
     *
     * @param context Context to show dialog with.
     */
    public static void checkStudyGoalCompletedForToday(@NonNull Context context) {
        // This is 0 when the user has no study goal stored.
        int requiredQuestionsAnswered = getUserStudyGoal(context);

        final QuestionsAnsweredCountState stats = AssetHelper.loadQuestionsAnsweredCountForDate(context.getContentResolver(), Calendar.getInstance(), null);
        // Equality means the dialog shows once, on the answer that reaches the goal exactly, e.g.
        // at 20 with a goal of 20, not again at 21.
        if (stats != null && stats.getCount() == requiredQuestionsAnswered) {
            CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(context);
            builder.setIcon(R.drawable.ic_boom);
            builder.setIconSize(R.dimen.dialog_icon_size_large);
            builder.setTitle(R.string.boom);
            builder.setTitleSize(R.dimen.dialog_title_size_large);
            builder.setSubTitle(R.string.daily_goal_achieved);
            builder.setPositiveButton(R.string.keep_going, (dialog, which) -> dialog.dismiss());
            builder.setNeutralButton(R.string.view_performance, (dialog, which) -> {
                // When no Activity is obtained from the context, no navigation happens.
                Activity activity = Utils.getActivity(context);
                if (activity != null) {
                    // Navigate to the progress fragment.
                    NavigationItemAsset asset = new NavigationItemAsset();
                    asset.setNavigationDestination("progress");
                    FragmentFactory.setFragment(activity, asset);
                }
            });
            builder.setCancelable(true);
            builder.create().show();

            HashMap<String, String> props = new HashMap<>();
            // The goal is sent as a string, e.g. "20".
            props.put(context.getString(R.string.property_daily_goal), String.valueOf(requiredQuestionsAnswered));
            Analytics.getInstance().trackEvent(R.string.event_completed_goal, props);
        }
    }

    /**
     * Retrieves and returns user profile config asset for study goal.
     *
     * @param context Context.
     * @return The User Profile Config Asset representing the study goal config.
     */
    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull Context context) {
        return AssetHelper.loadUserProfileConfigurationAsset(context, USER_PROFILE_CONFIG_STUDY_GOAL);
    }

    /**
     * Retrieves the current study goal column name.
     *
     * @return The name of the current study goal column.
     */
    public static String getStudyGoalColumnName() {
        // The column name is the same key used for the config and the profile state.
        return USER_PROFILE_CONFIG_STUDY_GOAL;
    }

    /**
     * Return study goal user profile state value.
     *
     * @param context Context used to load the user profile state.
     * @return The value of study goal int from the profile state, or 0 if none is set.
     */
    public static int getUserStudyGoal(@NonNull Context context) {
        UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(context, USER_PROFILE_CONFIG_STUDY_GOAL);
        // A missing entry gives 0.
        return entry != null ? entry.getValueAsInt() : 0;
    }

    /**
     * Save supplied study goal number to the user profile states as representation of
     * user's desired daily required study goal.
     *
     * @param context         Current context.
     * @param studyGoal Study goal value to save.
     * @param path            Analytics string path where the icon was pressed.
     */
    public static void setUserStudyGoal(@NonNull Context context, int studyGoal, @Nullable String path) {
        // Set the study goal user state correctly with new entry.
        UserProfileStateEntry entry = new UserProfileStateEntry();
        // This key must match the one getUserStudyGoal reads.
        entry.setKey(USER_PROFILE_CONFIG_STUDY_GOAL);
        entry.setValue(String.valueOf(studyGoal));
        // Save locally before uploading so the upload includes the new value.
        AssetHelper.saveState(context, entry);

        // Upload the states after saving.
        SyncUtils.uploadUserProfileStates(context);

        // Completed Study Goal Checklist action.
        ChecklistHelper.completedChecklistAction(context, "Set Study Goal");

        HashMap<String, String> props = new HashMap<>();
        // path may be null, and then the property is stored with a null value.
        props.put(context.getString(R.string.property_destination), path);
        Analytics.getInstance().trackEvent(R.string.event_set_daily_goal, props);
    }
}
