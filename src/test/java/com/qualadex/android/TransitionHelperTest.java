/*
 * Tests TransitionHelper against a user whose graduation date is a profile state entry.
 * seedGraduation inserts the user, classification, profile configuration and transition config,
 * then saves the date. Each test resets TransitionHelper and initializes it again, so the jobs and
 * notifications come from the date and messages that test seeded. The first test follows the
 * in-app message through being shown, being seen and being rescheduled by a new date. The second
 * checks a push that is already due when the helper starts, and the third runs two push jobs and
 * taps one of them.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.preference.PreferenceManager;

import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Transition messages follow the user's profile date: a message whose day has come shows once,
 * a later one waits for its scheduled job, and a changed date reschedules them; each push records
 * its own tap.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionHelperTest {

    /**
     * This id is both the active user preference and the inserted user's id, and it is written
     * into the push job parameters.
     */
    private static final int USER = 9300;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheMessageWhoseDateHasComeOnce() {
        UserProfileStateEntry graduation = seedGraduation(" \"message_1\": {\"time_offset_days\": 0, \"expires_days\": 5, \"prompt_name\": \"graduated\"},"
                + " \"message_2\": {\"time_offset_days\": 30, \"prompt_name\": \"later\"}");

        // The singleton is dropped and started again after seeding, so the jobs it schedules come
        // from this test's date.
        TransitionHelper.destroy();
        TransitionHelper.initialize(mContext);
        // Message 1 has started (it ends in 4 days); message 2 starts in 29 days.
        assertEquals(new HashSet<>(Arrays.asList(TransitionHelper.JobType.timeInAppNotification_1_end,
                TransitionHelper.JobType.timeInAppNotification_2_start)), pendingJobIds());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The method returns false here even though it starts TransitionActivity. The test checks
        // the started activity rather than the return value.
        assertFalse(TransitionHelper.getInstance().checkForMessage(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransitionActivity.class.getName(), started.getComponent().getClassName());
        // The message reaches TransitionActivity as a navigation item inside the bundle extra. The
        // item's extras carry the message's index, 1, and the parsed message.
        NavigationItemAsset item = started.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals(1, item.getExtraBundle().getInt("args_message_index"));
        assertEquals("graduated", ((Message) item.getExtraBundle().getParcelable("args_message")).prompt_name);

        // Seen for this date: not shown again.
        TransitionHelper.getInstance().checkForMessage(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new date reschedules: message 1 now waits for its day.
        graduation.setValue(String.valueOf(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(10)));
        AssetHelper.saveState(mContext, graduation);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingJobIds().contains(TransitionHelper.JobType.timeInAppNotification_1_start));
        TransitionHelper.getInstance().checkForMessage(activity);
        // No activity starts: the message's day has not come under the new date.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPushAlreadyDueAtTheFirstStartIsShownThere() {
        seedGraduation(" \"message_1\": {\"time_offset_days\": 0, \"expires_days\": 5, \"prompt_name\": \"graduated\","
                + " \"push_notification\": {\"title\": \"Graduated?\", \"text\": \"Tell us.\"}}");

        // The app starts after the push's time: 17 hours after the message began, a day ago.
        TransitionHelper.destroy();
        TransitionHelper.initialize(mContext);
        // Initializing alone must post the push notification, with the job type constant as its
        // id.
        assertNotNull(shadowOf(mContext.getSystemService(NotificationManager.class))
                .getNotification(TransitionHelper.JobType.timePushNotification_1));
    }

    @Test
    public void aTappedPushRecordsItselfNotALaterOne() throws Exception {
        // Both pushes run as scheduled jobs with different event times, so the value each tap
        // records shows which push it came from.
        push(TransitionHelper.JobType.timePushNotification_1, 1000L);
        push(TransitionHelper.JobType.timePushNotification_2, 2000L);
        // The first push is still shown when the second comes; it is tapped.
        shadowOf(mContext.getSystemService(NotificationManager.class))
                .getNotification(TransitionHelper.JobType.timePushNotification_1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000L, PreferenceManager.getDefaultSharedPreferences(mContext).getLong("transitions_key_push_notification_1_user_" + USER, 0));
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(mContext).getLong("transitions_key_push_notification_2_user_" + USER, 0));
    }

    /** A user with a graduation date a day ago, and the transition config with the given messages. */
    private UserProfileStateEntry seedGraduation(String messages) {
        // The ids are linked: classification 4 is in classification_ids, and profile configuration
        // 11, grad_date of type date, is the date_config_id. The messages are placed inside the
        // transition object.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.Classifications.CONTENT_URI, "id", 4, "name", "Senior");
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "first_name", "Ada", "classification", "Senior", "authentication_token", "t");
        insert(DatabaseContract.UserProfileConfigurations.CONTENT_URI, "id", 11, "classification_id", 4,
                "user_profile_column_name", "grad_date", "data_type", "date");
        insert(DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 9301, "key", "transition_message_config");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 9302, "product_var_type_id", 9301, "value",
                "{\"transitions\": [{\"date_config_id\": 11, \"status_config_id\": 12, \"classification_ids\": [4],"
                        + messages + "}]}");
        // The entry is returned so the test can change its value and save it again.
        UserProfileStateEntry graduation = new UserProfileStateEntry();
        graduation.setKey("grad_date");
        graduation.setValue(String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        AssetHelper.saveState(mContext, graduation);
        return graduation;
    }

    /** Runs the scheduled job of a push, as JobSchedulerService does. */
    private void push(int jobId, long eventTime) {
        // The bundle holds the job id, user, event time and push title and text, under the keys
        // processJobScheduler reads.
        PersistableBundle params = new PersistableBundle();
        params.putInt("key_job_id", jobId);
        params.putInt("key_user_id", USER);
        params.putLong("key_event_time", eventTime);
        params.putString("key_event_push_notification_title", "Graduated?");
        params.putString("key_event_push_notification_text", "Tell us.");
        TransitionHelper.processJobScheduler(mContext, params);
    }

    private HashSet<Integer> pendingJobIds() {
        HashSet<Integer> ids = new HashSet<>();
        // The ids of pending jobs are the TransitionHelper.JobType constants the helper scheduled.
        for (JobInfo job : mContext.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            ids.add(job.getId());
        }
        return ids;
    }

    /**
     * Takes column names and values in alternating pairs and stores every value as text.
     */
    private void insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }
}
