package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.transitions.Banner;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.model.transitions.Transition;
import com.qualadex.android.model.transitions.TransitionMessageConfig;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Helper class for transitions feature.
 * <p>
 * This class is separate from the regular activity lifecycle. It must be
 * instantiated and maintain its own lifecycle so that it can be operational when
 * a notification action is performed.
 * <p>
 * This class follows the Singleton pattern.
 */
@SuppressLint("ApplySharedPref")
public class TransitionHelper {

    /**
     * Replacement text for the user first name.
     */
    public static final String SUBSTITUTE_FIRST_NAME = "first_name";

    /**
     * Intent action for receiver when transition based notification is tapped.
     */
    static final String PUSH_NOTIFICATION_TRANSITION_ACTION = "com.qualadex.cdl.transition_push_notification";

    /**
     * Intent bundle key for shared preferences key used to display push notification.
     */
    private static final String KEY_INTENT_EXTRA_PREFS_KEY = "key";

    /**
     * Intent bundle key for event time of push notification to determine processing.
     */
    private static final String KEY_INTENT_EXTRA_EVENT_TIME = "event";

    /**
     * Intent bundle key to open app for the specified push notification.
     */
    private static final String KEY_INTENT_EXTRA_OPEN = "open";

    /**
     * Bundle parameter key to obtain job id associated within {@link PersistableBundle}.
     */
    private static final String KEY_PARAMS_JOB_ID = "key_job_id";

    /**
     * Bundle parameter key to obtain user id associated within {@link PersistableBundle}.
     */
    private static final String KEY_PARAMS_USER_ID = "key_user_id";

    /**
     * Bundle parameter key to obtain push notification event time {@link PersistableBundle}.
     */
    private static final String KEY_PARAMS_EVENT_TIME = "key_event_time";

    /**
     * Bundle parameter key to obtain push notification title {@link PersistableBundle}.
     */
    private static final String KEY_PARAMS_PUSH_NOTIFICATION_TITLE = "key_event_push_notification_title";

    /**
     * Bundle parameter key to obtain push notification text {@link PersistableBundle}.
     */
    private static final String KEY_PARAMS_PUSH_NOTIFICATION_TEXT = "key_event_push_notification_text";

    /**
     * Hour of when the 1st notification should be displayed.
     */
    private static final int NOTIFICATION_1_HOUR = 17;

    /**
     * Hour of when the 2nd notification should be displayed.
     */
    private static final int NOTIFICATION_2_HOUR = 9;

    /**
     * Hour of when the 3rd notification should be displayed.
     */
    private static final int NOTIFICATION_3_HOUR = 17;

    /**
     * Store transitions config information received by hltproductvars to be used locally.
     */
    private TransitionMessageConfig mTransitionMessageConfig;

    /**
     * Store user data information to be used locally.
     */
    private UserAsset mUserAsset;

    /**
     * Content resolver and observers registered by this instance.
     */
    private ContentResolver mContentResolver;
    private DatabaseObserver mUserObserver;
    private DatabaseObserver mUserProfileStateObserver;

    /**
     * Store the instance of this class.
     */
    private static TransitionHelper sInstance = null;

    /**
     * Constructor is not publicly accessible. Use {@link #initialize(Context)}
     * method to create a single instance of this class.
     *
     * @param context A valid context to access database and hltproductvars data.
     */
    private TransitionHelper(@NonNull Context context) {
        Debug.v();

        // Load the transition message config
        String jsonConfig = AssetHelper.loadProductVar(context, context.getString(R.string.transition_message_config), null);
        Debug.v("jsonConfig: %s", jsonConfig);
        Gson gson = new Gson();
        // Gson returns null for null JSON input, so a missing product var ends up in the else
        // branch below.
        mTransitionMessageConfig = gson.fromJson(jsonConfig, TransitionMessageConfig.class);

        Debug.v("transitionAsset: %s", mTransitionMessageConfig);
        // Without a config nothing is subscribed. Later user or profile changes then never
        // reschedule anything until a new instance is created.
        if (mTransitionMessageConfig != null) {
            // Configuration loaded successfully, update and display notifications if needed
            // Jobs that are due now run inline and read this instance through getInstance().
            sInstance = this;
            mContentResolver = context.getContentResolver();
            updateUser(context);

            // Listen for changes to display notifications when applicable
            subscribeForUserUpdates(context);
            subscribeForUserProfileConfigUpdates(context);
        } else {
            // Remove notifications
            cancelNotifications(context, true);
        }
    }

    /**
     * Cancels all displayed transition push notifications.
     *
     * @param context A valid context to access system resources.
     */
    private void cancelPushNotifications(@NonNull Context context) {
        Debug.v();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // These ids match the ones passed to notify() in checkPushNotification, where the push job
        // id is used as the notification id.
        notificationManager.cancel(JobType.timePushNotification_1);
        notificationManager.cancel(JobType.timePushNotification_2);
        notificationManager.cancel(JobType.timePushNotification_3);
    }

    /**
     * Determines if push notification should be displayed; based on previous interactions.
     *
     * @param context An optional valid context to access database and hlt variables.
     */
    private static void checkPushNotification(@NonNull Context context,
                                              int userId,
                                              int jobId,
                                              long eventTime,
                                              @Nullable String title,
                                              @Nullable String text,
                                              @NonNull String sharedPrefsKeyInAppNotification,
                                              @NonNull String sharedPrefsKyePushNotification) {
        Debug.v("jobId: %d, userId: %d, sharedPrefsKeyInAppNotification: %s, sharedPrefsKyePushNotification: %s, title: %s, text: %s",
                jobId, userId, sharedPrefsKeyInAppNotification, sharedPrefsKyePushNotification, title, text);

        // Do not continue if push notification has already been dismissed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // If associated in-app notification has been shown to user then push notification does not need to be shown
        String keyInAppNotification = String.format(sharedPrefsKeyInAppNotification, userId);
        long inAppMessageEventTime = prefs.getLong(keyInAppNotification, 0);
        // A match with this event time means the in-app message was already recorded as seen for
        // this event, so no push is needed. A new date gives a new eventTime, so earlier records
        // stop matching and the push can show again. A missing key reads as 0, which never equals
        // a positive eventTime.
        boolean inAppMessageDisplayed = (inAppMessageEventTime == eventTime);
        Debug.v("inAppMessageDisplayed: %b", inAppMessageDisplayed);

        if (!inAppMessageDisplayed) {
            String keyPushNotification = String.format(sharedPrefsKyePushNotification, userId);
            Debug.v("keyPushNotification: %s", keyPushNotification);
            long pushMessageEventTime = prefs.getLong(keyPushNotification, 0);
            // The push key is written with eventTime when the user taps or swipes the
            // notification. This keeps a rerun of the job for the same event from posting it a
            // second time.
            boolean pushMessageDisplayed = (pushMessageEventTime == eventTime);
            Debug.v("pushMessageDisplayed: %b", pushMessageDisplayed);

            // Display push notification
            if (!pushMessageDisplayed) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "hlt_notification_channel_transitions")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(TransitionHelper.getInstance().processTextSubstitutions(title))
                        .setContentText(TransitionHelper.getInstance().processTextSubstitutions(text))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(TransitionHelper.getInstance().processTextSubstitutions(text)))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(createPushNotificationPendingIntent(context,
                                keyPushNotification,
                                eventTime,
                                true))
                        .setDeleteIntent(createPushNotificationPendingIntent(context,
                                keyPushNotification,
                                eventTime,
                                false));

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                // The job id doubles as the notification id. This is what lets
                // cancelPushNotifications remove each push by its JobType constant.
                notificationManagerCompat.notify(jobId, builder.build());
            }
        }
    }

    /**
     * Creates job information to associate within the job scheduler.
     *
     * @param context    A valid context to access system resources.
     * @param userId     Id of the user that the push notification is associated.
     * @param jobId      Id of the job to associate to schedule; used for cancellation.
     * @param timeOffset Time in milliseconds to wait before the job runs.
     * @param eventTime  Time of the event associated to job; used to determine if job should be processed.
     * @param title      Title of the push notification; null if not applicable.
     * @param text       Text of the push notification; null if not applicable.
     * @return A job scheduler object containing information of the job to process.
     */
    @NonNull
    private JobInfo createJobInfo(@NonNull Context context,
                                  int userId,
                                  int jobId,
                                  long timeOffset,
                                  long eventTime,
                                  @Nullable String title,
                                  @Nullable String text) {
        Debug.v("jobId: %d, timeOffset: %s", jobId, timeOffset);

        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt(KEY_PARAMS_JOB_ID, jobId);
        bundle.putInt(KEY_PARAMS_USER_ID, userId);
        bundle.putLong(KEY_PARAMS_EVENT_TIME, eventTime);
        bundle.putString(KEY_PARAMS_PUSH_NOTIFICATION_TITLE, title);
        bundle.putString(KEY_PARAMS_PUSH_NOTIFICATION_TEXT, text);

        // The job id is the JobType constant. Scheduling a job with an id that already exists
        // replaces the pending one, so each message has at most one start, end and push job.
        // Setting the minimum latency and the override deadline to the same value pins the run to
        // that offset. A persisted job survives a reboot, which the platform only allows when the
        // app holds RECEIVE_BOOT_COMPLETED. The bundle carries everything processJobScheduler
        // needs, because the job may run in a fresh process.
        return new JobInfo.Builder(jobId, new ComponentName(context, JobSchedulerService.class))
                .setPersisted(true)
                .setExtras(bundle)
                .setOverrideDeadline(timeOffset)
                .setMinimumLatency(timeOffset)
                .build();
    }

    /**
     * Creates or deletes (if applicable) appropriate notifications based on user profile state entry updates.
     *
     * @param context           A valid context to access database and various system resources.
     * @param userId            The id of the user associated.
     * @param userProfileStateEntry The user profile information to determine what notifications to be created/deleted.
     */
    private void createOrDeleteNotification(@NonNull Context context, int userId, @NonNull UserProfileStateEntry userProfileStateEntry) {
        Debug.v("userProfileStateEntry: %s", userProfileStateEntry);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Determine if the changes received by the user apply to transition feature
            Transition transition = findMatchingTransition(context,
                    mTransitionMessageConfig,
                    userProfileStateEntry,
                    "date",
                    mUserAsset.getClassification());
            Debug.v("transition: %s", transition);

            // Do not continue if transition feature is not applicable to the specific change
            if (transition != null) {
                // Cancel any pending notifications to ensure we have not scheduled existing notifications (race condition)
                cancelNotifications(context, false);

                // Obtain the date
                long currentTime = System.currentTimeMillis();
                long eventTime = userProfileStateEntry.getValueAsTime();
                Debug.v("currentTime: %s, eventTime: %s", currentTime, eventTime);

                // Do not continue if date is not applicable
                if (eventTime > 0) {
                    // Obtain the associated status entry
                    UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(context, transition.status_config_id);
                    Debug.v("statusEntry: %s", statusEntry);
                    // Notifications only run while the linked status entry is missing or has no
                    // value. Once the status is answered, nothing is rescheduled.
                    boolean statusNotSet = ((statusEntry == null) || (statusEntry.getValue() == null));
                    Debug.v("statusNotSet: %b", statusNotSet);

                    // Status has not been set, continue with notifications
                    if (statusNotSet) {
                        // Save the time associated to the date entry
                        saveEventTime(context, eventTime);

                        // Jobs to schedule or process immediately
                        ArrayList<JobInfo> pendingJobList = new ArrayList<>();

                        // 1st Message/Notification
                        if (transition.message_1 != null) {
                            // time_offset_days counts from the date entry. Example: a date of E
                            // with offset 7 starts the message at E + 604,800,000 ms.
                            long startTimeOffset = eventTime + TimeUnit.DAYS.toMillis(transition.message_1.time_offset_days);

                            long endTimeOffset = 0;
                            // expires_days of 0 or less keeps endTimeOffset at 0, which
                            // checkForItemSchedule treats as never ending.
                            if (transition.message_1.expires_days > 0) {
                                endTimeOffset = startTimeOffset + TimeUnit.DAYS.toMillis(transition.message_1.expires_days);
                            }

                            // A null push offset means the message has no push notification.
                            // checkForItemSchedule then adds no push job.
                            Long pushTimeOffset = null;
                            String pushTitle = null;
                            String pushText = null;
                            if (transition.message_1.push_notification != null) {
                                // The push fires NOTIFICATION_1_HOUR (17) hours after the
                                // message's start instant, i.e. start + 61,200,000 ms.
                                pushTimeOffset = startTimeOffset + TimeUnit.HOURS.toMillis(NOTIFICATION_1_HOUR);
                                pushTitle = transition.message_1.push_notification.title;
                                pushText = transition.message_1.push_notification.text;
                            }

                            ArrayList<JobInfo> jobList = checkForItemSchedule(context,
                                    userId,
                                    eventTime,
                                    currentTime,
                                    JobType.timeInAppNotification_1_start,
                                    startTimeOffset,
                                    JobType.timeInAppNotification_1_end,
                                    endTimeOffset,
                                    JobType.timePushNotification_1,
                                    pushTimeOffset,
                                    pushTitle,
                                    pushText);
                            pendingJobList.addAll(jobList);
                        }

                        // 2nd Message/Notification
                        if (transition.message_2 != null) {
                            long startTimeOffset = eventTime + TimeUnit.DAYS.toMillis(transition.message_2.time_offset_days);

                            long endTimeOffset = 0;
                            if (transition.message_2.expires_days > 0) {
                                endTimeOffset = startTimeOffset + TimeUnit.DAYS.toMillis(transition.message_2.expires_days);
                            }

                            Long pushTimeOffset = null;
                            String pushTitle = null;
                            String pushText = null;
                            if (transition.message_2.push_notification != null) {
                                // The 2nd push comes 9 hours after its start instant, i.e. start +
                                // 32,400,000 ms.
                                pushTimeOffset = startTimeOffset + TimeUnit.HOURS.toMillis(NOTIFICATION_2_HOUR);
                                pushTitle = transition.message_2.push_notification.title;
                                pushText = transition.message_2.push_notification.text;
                            }

                            ArrayList<JobInfo> jobList = checkForItemSchedule(context,
                                    userId,
                                    eventTime,
                                    currentTime,
                                    JobType.timeInAppNotification_2_start,
                                    startTimeOffset,
                                    JobType.timeInAppNotification_2_end,
                                    endTimeOffset,
                                    JobType.timePushNotification_2,
                                    pushTimeOffset,
                                    pushTitle,
                                    pushText);
                            pendingJobList.addAll(jobList);
                        }

                        // 3rd Message/Notification
                        if (transition.message_3 != null) {
                            long startTimeOffset = eventTime + TimeUnit.DAYS.toMillis(transition.message_3.time_offset_days);

                            long endTimeOffset = 0;
                            if (transition.message_3.expires_days > 0) {
                                endTimeOffset = startTimeOffset + TimeUnit.DAYS.toMillis(transition.message_3.expires_days);
                            }

                            Long pushTimeOffset = null;
                            String pushTitle = null;
                            String pushText = null;
                            if (transition.message_3.push_notification != null) {
                                // The 3rd push comes 17 hours after its start instant.
                                pushTimeOffset = startTimeOffset + TimeUnit.HOURS.toMillis(NOTIFICATION_3_HOUR);
                                pushTitle = transition.message_3.push_notification.title;
                                pushText = transition.message_3.push_notification.text;
                            }

                            ArrayList<JobInfo> jobList = checkForItemSchedule(context,
                                    userId,
                                    eventTime,
                                    currentTime,
                                    JobType.timeInAppNotification_3_start,
                                    startTimeOffset,
                                    JobType.timeInAppNotification_3_end,
                                    endTimeOffset,
                                    JobType.timePushNotification_3,
                                    pushTimeOffset,
                                    pushTitle,
                                    pushText);
                            pendingJobList.addAll(jobList);
                        }

                        // Execute the job scheduler
                        for (JobInfo pendingJob : pendingJobList) {
                            Debug.v("scheduling job (id: %s, timeOffset: %s)", pendingJob.getId(), pendingJob.getMaxExecutionDelayMillis());
                            // A job whose offset came out as 0 is due now, so it runs inline
                            // instead of going through the scheduler. getMaxExecutionDelayMillis
                            // returns the value passed to setOverrideDeadline, which is the
                            // computed offset. End jobs are only built while the current time is
                            // before the end, so their offset is always positive and they are
                            // always scheduled.
                            if (pendingJob.getMaxExecutionDelayMillis() == 0) {
                                // Do not schedule, process job immediately
                                processJobScheduler(context, pendingJob.getExtras());
                            } else {
                                // Schedule to process job in future
                                jobScheduler.schedule(pendingJob);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a pending intent for the notification when the push notification is tapped or deleted.
     *
     * @param context Valid context to access system resources.
     * @param prefsKey Shared preference key to store the notification event time when tapped or deleted.
     * @param eventTime Event time of notification to associate to the pending intent.
     * @param open True if pending intent is associated to a notification open action, otherwise false for delete.
     * @return The pending intent for notification actions.
     */
    private static PendingIntent createPushNotificationPendingIntent(@NonNull Context context,
                                                                     @NonNull String prefsKey,
                                                                     long eventTime,
                                                                     boolean open) {
        Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

        // Build intent data
        Bundle bundle = new Bundle();
        // prefsKey is the user-specific push-displayed key. pushNotificationAction stores
        // eventTime under it on tap or dismiss.
        bundle.putString(KEY_INTENT_EXTRA_PREFS_KEY, prefsKey);
        bundle.putLong(KEY_INTENT_EXTRA_EVENT_TIME, eventTime);
        bundle.putBoolean(KEY_INTENT_EXTRA_OPEN, open);

        // Create an explicit intent for the app receiver
        Intent intent = new Intent(context, AppReceiver.class);
        intent.setAction(PUSH_NOTIFICATION_TRANSITION_ACTION);

        // Add intent extras or data
        intent.putExtras(bundle);

        // The request code keeps the open and delete intents of each push apart. Intents that
        // differ only in extras resolve to the same PendingIntent, and FLAG_UPDATE_CURRENT would
        // overwrite one with the other's extras.
        int requestCode = prefsKey.hashCode() * 2 + ((open) ? 1 : 0);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Method to explicitly release resources of instance.
     */
    public static void destroy() {
        Debug.v();

        // This unregisters the observers and drops the reference. The next initialize() builds a
        // new instance and registers fresh observers.
        if (sInstance != null) {
            ContentResolver contentResolver = sInstance.mContentResolver;
            if (sInstance.mUserObserver != null) {
                contentResolver.unregisterContentObserver(sInstance.mUserObserver);
            }
            if (sInstance.mUserProfileStateObserver != null) {
                contentResolver.unregisterContentObserver(sInstance.mUserProfileStateObserver);
            }
        }
        sInstance = null;
    }

    /**
     * Searches the user profile state entries for the first applicable transition.
     *
     * @param context Valid context to obtain user profile state entries.
     * @param dataType Type of data to match (date or true/false status).
     * @param userClassification Classification of the user.
     * @return Transition information that applies to the criteria; null otherwise.
     */
    private Transition findMatchingTransition(@NonNull Context context,
                                              @NonNull String dataType,
                                              @Nullable String userClassification) {
        Debug.v("userClassification: %s, dataType: %s", userClassification, dataType);

        Transition resultTransition = null;
        // Entries are checked in load order, and the first entry that yields a transition wins.
        for (UserProfileStateEntry entry : AssetHelper.loadUserProfileStateEntries(context)) {
            resultTransition = findMatchingTransition(context, mTransitionMessageConfig, entry, dataType, userClassification);
            if (resultTransition != null) {
                break;
            }
        }

        Debug.v("transition: %s", resultTransition);
        return resultTransition;
    }

    /**
     * Searches for transition asset based on an applicable user profile state entry.
     *
     * @param context Optional valid context to obtain user profile state entry specific to the user.
     * @param transitionAsset Transitions information received from hltproductvars.
     * @param userProfileStateEntry User profile information received by the user.
     * @param dataType Type of data that the user has received (date or true/false status).
     * @param userClassification Classification of the user.
     * @return Transition information received from hltproductvars that applies to the criteria; null otherwise.
     */
    @VisibleForTesting
    public Transition findMatchingTransition(@NonNull Context context,
                                             @Nullable TransitionMessageConfig transitionAsset,
                                             @NonNull UserProfileStateEntry userProfileStateEntry,
                                             @NonNull String dataType,
                                             @Nullable String userClassification) {
        Debug.v("classification: %s, userProfileStateEntry: %s, transitionAsset: %s", userClassification, userProfileStateEntry, transitionAsset);

        Transition resultTransition = null;

        // Do not continue if transitionAsset is null
        if ((transitionAsset != null) && (transitionAsset.transitions != null)) {
            // Do not continue if user classifications do not match
            if (Objects.equals(userClassification, userProfileStateEntry.getClassificationName())) {
                // ClassificationEntry information is merged by classification id, so there can be multiple matches
                for (Transition transition : transitionAsset.transitions) {
                    // Check all transitions for a matching classification id
                    boolean match = ((transition.classification_ids != null) && transition.classification_ids.contains(userProfileStateEntry.getClassificationId()));
                    Debug.v("matches: %b", match);
                    if (match) {
                        // Determine if data type to verify is date or status
                        switch (dataType) {
                            case "date":
                                if (Objects.equals(transition.date_config_id, userProfileStateEntry.getUserProfileStateConfigurationId())) {
                                    resultTransition = transition;
                                }
                                break;
                            case "status":
                                if (Objects.equals(transition.status_config_id, userProfileStateEntry.getUserProfileStateConfigurationId())) {
                                    resultTransition = transition;
                                }
                                break;
                        }
                    }
                }
            }
        }

        Debug.v("transition: %s", resultTransition);
        return resultTransition;
    }

    /**
     * Obtains the saved event time when user receives a message.
     *
     * @param context Valid context to access system resources.
     * @return The event time that a notification is to be displayed. Zero if not found.
     */
    private long getEventTime(@NonNull Context context) {
        Debug.v();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no event has been saved, or after a full reset.
        long eventTime = prefs.getLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, 0);
        Debug.v("eventTime: %s", eventTime);

        return eventTime;
    }

    /**
     * Used to get a key associated to the displayed message.
     *
     * @param messageNumber Message number associated to the user message seen.
     * @param userId        Id of the user associated to the message seen.
     * @return Shared preference key to store for the in app and push notification.
     */
    private String getDisplayMessageKey(int messageNumber, int userId) {
        // messageNumber is a 0-based index, 0–3. Anything else throws
        // ArrayIndexOutOfBoundsException.
        String[] keys = getKeysNotificationsUserDisplayed(userId);
        return keys[messageNumber];
    }

    /**
     * Retrieve the shared preference keys allowed for the in-app notifications.
     *
     * @return Array of strings with allowed keys.
     */
    private String[] getKeysNotifications() {
        return new String[]{
                SharedPrefs.KEY_NOTIFICATION_1, SharedPrefs.KEY_NOTIFICATION_2,
                SharedPrefs.KEY_NOTIFICATION_3, SharedPrefs.KEY_NOTIFICATION_4
        };
    }

    /**
     * Retrieve the shared preference keys allowed for the different user-specific in-app/push-notifications.
     * Determine if a certain message has been seen by the user.
     *
     * @param userId User specific Id so shared preference key can be unique for the device.
     * @return Array of strings with allowed keys.
     */
    private String[] getKeysNotificationsUserDisplayed(int userId) {
        return new String[]{
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userId),
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userId),
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userId),
                String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userId)
        };
    }

    /**
     * Retrieves the topic id of the 1st message of the transition matching the user.
     * This method does not check any shared preferences.
     * The caller of this method is responsible for determining the applicability of the topic id.
     *
     * @param context Optional valid context to search for applicable user transition.
     * @return Id of topic located within the 1st message. 0 if topic id is not found.
     */
    private int getTopicId(@NonNull Context context) {
        Debug.v();

        int topicId = 0;
        if ((mTransitionMessageConfig != null) && (mUserAsset != null)) {
            Transition transition = findMatchingTransition(context,
                    "date",
                    mUserAsset.getClassification());
            Debug.v("transition: %s", transition);
            if (transition != null) {
                if (transition.message_1 != null) {
                    // A missing transition or message 1 leaves 0, which is still passed on as the
                    // resource id by openTopic.
                    topicId = transition.message_1.topic_id;
                }
            }
        }

        Debug.v("topicId: %d", topicId);
        return topicId;
    }

    /**
     * Obtains an instance of this class.
     *
     * @return An instance of this class.
     */
    public static TransitionHelper getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        // Callers must run initialize() first. This never creates the instance lazily.
        throw new RuntimeException("TransitionHelper not initialized!");
    }

    /**
     * Ensures that only a single instance of this class is created.
     *
     * @param context A valid context to access database and hltproductvars data.
     */
    public static synchronized void initialize(@NonNull Context context) {
        Debug.v();

        // Double-checked only under the class lock. getInstance itself is unsynchronized and just
        // reads the field.
        if (sInstance == null) {
            // Asynchronous tasks (i.e. Jobs, Alarms, etc) run on their own thread. The instance of this class may have
            // been instantiated within the context of an existing async thread. Prepare a new looper if necessary
            // before instantiation.
            if (Looper.myLooper() == null) {
                // The observers created in the constructor post to the main looper, so they do
                // not depend on this thread. Job and receiver threads may lack a Looper.
                Looper.prepare();
            }

            // Keep the application context, because the singleton and its observers outlive any
            // Activity that calls initialize.
            sInstance = new TransitionHelper(context.getApplicationContext());
        }
    }

    /**
     * Creates notifications when push notification time is surpassed (scheduled).
     *
     * @param context A valid context to access system resources.
     * @param params  Job information to determine what notification to display.
     */
    static void processJobScheduler(@NonNull Context context, @NonNull PersistableBundle params) {
        Debug.v();

        int jobId = params.getInt(KEY_PARAMS_JOB_ID);
        int userId = params.getInt(KEY_PARAMS_USER_ID);
        long eventTime = params.getLong(KEY_PARAMS_EVENT_TIME);
        String pushNotificationTitle = params.getString(KEY_PARAMS_PUSH_NOTIFICATION_TITLE);
        String pushNotificationText = params.getString(KEY_PARAMS_PUSH_NOTIFICATION_TEXT);
        Debug.v("jobId: %d, userId: %d, eventTime: %s", jobId, userId, eventTime);

        // Job ids not listed here are ignored. The in-app jobs only flip the global flags. The
        // push jobs also need the userId and eventTime carried in the bundle.
        switch (jobId) {
            case JobType.timeInAppNotification_1_start:
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_1, true);
                break;
            case JobType.timeInAppNotification_1_end:
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_1, false);
                break;
            case JobType.timeInAppNotification_2_start:
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_2, true);
                break;
            case JobType.timeInAppNotification_2_end:
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_2, false);
                break;
            case JobType.timeInAppNotification_3_start:
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_3, true);
                break;
            case JobType.timeInAppNotification_3_end:
                setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_3, false);
                break;
            case JobType.timePushNotification_1:
                checkPushNotification(context,
                        userId,
                        jobId,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText,
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X);
                break;
            case JobType.timePushNotification_2:
                checkPushNotification(context,
                        userId,
                        jobId,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText,
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X);
                break;
            case JobType.timePushNotification_3:
                checkPushNotification(context,
                        userId,
                        jobId,
                        eventTime,
                        pushNotificationTitle,
                        pushNotificationText,
                        SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X,
                        SharedPrefs.KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X);
                break;
        }
    }

    /**
     * Process notification intents. Saves event time for display in app.
     *
     * @param context Valid context to save data to access system resources.
     * @param intent  Intent should consist of extras (sharedPrefsKey, eventTime, open)
     */
    static void pushNotificationAction(@NonNull Context context, @NonNull Intent intent) {
        Debug.v();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String prefsKey = bundle.getString(KEY_INTENT_EXTRA_PREFS_KEY);
            long eventTime = bundle.getLong(KEY_INTENT_EXTRA_EVENT_TIME, 0);
            boolean open = bundle.getBoolean(KEY_INTENT_EXTRA_OPEN, false);
            Debug.v("prefsKey: %s, eventTime: %s, open: %b", prefsKey, eventTime, open);

            // Save the event time for when the app is opened
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong(prefsKey, eventTime)
                    .commit();

            // A dismiss only records the event time. A tap also launches the app.
            if (open) {
                // Open the application
                Intent intentOpenApp = new Intent(context, SplashActivity.class);
                // CLEAR_TASK with NEW_TASK starts the app from SplashActivity in a fresh task,
                // because a receiver has no task of its own.
                intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intentOpenApp);
            }
        }
    }

    /**
     * Stores the event time for display when the user opens the app.
     *
     * @param context A valid context to access system resources.
     * @param eventTime The time to display notification.
     */
    private void saveEventTime(@NonNull Context context, long eventTime) {
        Debug.v("eventTime: %s", eventTime);

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME, eventTime)
                .commit();
    }

    /**
     * Enables or disables in app notifications that the user should see.
     *
     * @param context          A valid context to access system resources and storage.
     * @param sharedPrefsKey   A valid key to save information to storage.
     * @param enableMessage True to enable message, otherwise false to disable message.
     */
    private static void setInAppMessage(@NonNull Context context, @NonNull String sharedPrefsKey, boolean enableMessage) {
        Debug.v("sharedPrefsKey: %s, enable: %b", sharedPrefsKey, enableMessage);

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(sharedPrefsKey, enableMessage)
                .commit();
    }

    /**
     * Method to register to receive information connected to the user profile state notification.
     *
     * @param context A valid context to access system resources.
     */
    private void subscribeForUserProfileConfigUpdates(@NonNull final Context context) {
        DatabaseObserver databaseObserver = new DatabaseObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);

                try {
                    // The changed entry is read from its own URI, and each entry from the collection's
                    // (the changed one among them); one the provider cannot read throws, and the catch
                    // drops that change without rescheduling.
                    Cursor cursor = context.getContentResolver().query(uri, UserProfileStateEntry.PROJECTION, null, null, null);
                    while (cursor.moveToNext()) {
                        final UserProfileStateEntry entry = new UserProfileStateEntry(cursor);
                        // Only the entry is passed on, so just that entry is reevaluated
                        // against the config.
                        updateUserProfileConfig(context, new ArrayList<UserProfileStateEntry>() {
                            {
                                add(entry);
                            }
                        });
                    }
                    cursor.close();
                } catch (Exception e) {
                    // Silently handle exception
                }
            }
        };

        ContentResolver contentResolver = context.getContentResolver();
        // With notifyForDescendants true, changes to any child URI of the entries table also
        // trigger this observer.
        contentResolver.registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, databaseObserver);
        mUserProfileStateObserver = databaseObserver;
    }

    /**
     * Method to register to receive users data updates, user creation and deletion.
     *
     * @param context A valid context to access system resources.
     */
    private void subscribeForUserUpdates(@NonNull final Context context) {
        DatabaseObserver databaseObserver = new DatabaseObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("selfChange: %b, uri: %s", selfChange, uri);

                // Any change under the users URI reloads the active user and reevaluates every
                // profile entry.
                updateUser(context);
            }
        };

        ContentResolver contentResolver = context.getContentResolver();
        // Observers are bound to the Handler's thread, which is the main looper.
        contentResolver.registerContentObserver(DatabaseContract.User.CONTENT_URI, true, databaseObserver);
        mUserObserver = databaseObserver;
    }

    /**
     * Obtains the active user information and user profile information.
     *
     * @param context A valid context to access system resources.
     */
    private void updateUser(@NonNull Context context) {
        Debug.v();

        // Cache user asset
        mUserAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // Verify all user profile state entry information matches transition message config
        updateUserProfileConfig(context, AssetHelper.loadUserProfileStateEntries(context));
    }

    /**
     * Updates notifications based on changed user profile state entry information.
     *
     * @param context                  A valid context to access system resources.
     * @param userProfileStateEntries List of user profile state entry information for the user.
     */
    private void updateUserProfileConfig(@NonNull Context context, @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries) {
        Debug.v("userAsset: %s, userProfileStateEntries: %s", mUserAsset, userProfileStateEntries);

        // Without a loaded user or without an auth token, everything is cancelled, including the
        // user-specific keys.
        if ((mUserAsset != null) && (mUserAsset.getAuthenticationToken() != null)) {
            // User is active and authenticated
            for (UserProfileStateEntry entry : userProfileStateEntries) {
                // Each entry runs the full cancel-and-reschedule path, so the last entry that
                // matches a transition decides what stays scheduled.
                createOrDeleteNotification(context, mUserAsset.getId(), entry);
            }
        } else {
            // No active user or not authenticated
            cancelNotifications(context, true);
        }
    }

    /**
     * Removes pending job schedules and push notifications.
     * Removes in-app notification shared preferences keys, and user specific keys if applicable.
     *
     * @param context       A valid context to access system resources and storage.
     * @param resetUserData True to remove user data, otherwise false to only remove schedules and push notifications.
     */
    @VisibleForTesting
    public void cancelNotifications(@NonNull Context context, boolean resetUserData) {
        Debug.v("resetUserData: %b", resetUserData);

        // Cancel any pending job schedules
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancelAll();
        }

        // Remove any push notifications
        cancelPushNotifications(context);

        // Remove the 1st to 3rd in-app notification flags
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously. The flags are gone before any check that runs next in
        // this thread.
        prefs.edit()
                .remove(SharedPrefs.KEY_NOTIFICATION_1)
                .remove(SharedPrefs.KEY_NOTIFICATION_2)
                .remove(SharedPrefs.KEY_NOTIFICATION_3)
                .commit();

        // Remove all user specific data
        if ((mUserAsset != null) && resetUserData) {
            Debug.v("Resetting user specific keys");

            int userId = mUserAsset.getId();
            prefs.edit()
                    .remove(SharedPrefs.KEY_NOTIFICATION_4)
                    .remove(SharedPrefs.KEY_NOTIFICATION_EVENT_TIME)
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X, userId))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X, userId))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X, userId))
                    .remove(String.format(SharedPrefs.KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X, userId))
                    .remove(SharedPrefs.KEY_CLASSIFICATION)
                    .commit();
        }
    }

    /**
     * Intentionally left <strong>public</strong> so that this method can be associated within the unit test(s).
     * <p>
     * Creates a job list to be scheduled with the job scheduler for in app or push notifications.
     *
     * @param context           Valid context to access system resources.
     * @param userId            Id of the user that the job will be associated to.
     * @param eventTime         Event time to display or to schedule in-app/push notification(s).
     * @param currentTime       Current time to compare to event time for scheduling job(s).
     * @param jobTypeIdStart    Job identifier for in-app message start.
     * @param jobTypeTimeOffset Time in milliseconds to wait before in-app message starts.
     * @param jobTypeIdEnd      Job identifier for in-app message end.
     * @param jobTypeTimeLength Time in milliseconds to wait before in-app message ends.
     * @param jobTypeIdPush     Job identifier for push notification start.
     * @param pushTimeOffset    Time in milliseconds to wait before push message starts.
     * @param pushTitle         Title of push notification.
     * @param pushText          Text of push notification.
     * @return Job list information to schedule (based on current time and in-app message parameters).
     */
    @NonNull
    @VisibleForTesting
    public ArrayList<JobInfo> checkForItemSchedule(@NonNull Context context,
                                                   int userId,
                                                   long eventTime,
                                                   long currentTime,
                                                   int jobTypeIdStart,
                                                   long jobTypeTimeOffset,
                                                   int jobTypeIdEnd,
                                                   long jobTypeTimeLength,
                                                   int jobTypeIdPush,
                                                   Long pushTimeOffset,
                                                   @Nullable String pushTitle,
                                                   @Nullable String pushText) {
        // Do not schedule jobs that surpassed current time
        ArrayList<JobInfo> resultScheduleItemList = new ArrayList<>();
        // Skip the whole message once its end time has passed. An end of 0 means the message never
        // expires. Example: eventTime E, time_offset_days 2 and expires_days 5 give start E +
        // 172,800,000 and end start + 432,000,000. If now is E + 3 days, the start job gets offset
        // 0 and the end job gets offset 4 days.
        if ((currentTime < jobTypeTimeLength) || (jobTypeTimeLength == 0)) {
            // Schedule start of message
            long timeOffset = 0; // Show message immediately if offset has surpassed scheduled time
            // If the start time has already passed, keep offset 0 so the message shows at once.
            // The same applies to the push time below. Scheduling a negative delay is never
            // attempted.
            if (currentTime <= jobTypeTimeOffset) {
                // Show next occurrence
                timeOffset = jobTypeTimeOffset - currentTime;
            }
            resultScheduleItemList.add(createJobInfo(context, userId, jobTypeIdStart, timeOffset, eventTime, pushTitle, pushText));

            // Schedule end of message if time length is specified
            if (jobTypeTimeLength != 0) {
                // This is always positive, because the outer check guarantees currentTime <
                // jobTypeTimeLength.
                timeOffset = jobTypeTimeLength - currentTime;
                resultScheduleItemList.add(createJobInfo(context, userId, jobTypeIdEnd, timeOffset, eventTime, pushTitle, pushText));
            }

            // The push job is only added while the message itself has not expired. It does not
            // check whether the push time falls after the end time.
            if (pushTimeOffset != null) {
                timeOffset = 0; // Show notification immediately if offset has surpassed scheduled time
                if (currentTime <= pushTimeOffset) {
                    // Show next occurrence
                    timeOffset = pushTimeOffset - currentTime;
                }
                resultScheduleItemList.add(createJobInfo(context, userId, jobTypeIdPush, timeOffset, eventTime, pushTitle, pushText));
            }
        }

        return resultScheduleItemList;
    }

    /**
     * Checks for applicable in app message to display.
     * <p>
     * Push notification(s) will be removed if a message is displayed.
     *
     * @param context A valid context to access database and hltproductvars data.
     * @return True if content should be reloaded (the 4th message was displayed), otherwise false.
     */
    public boolean checkForMessage(@NonNull Context context) {
        Debug.v();

        boolean reloadContent = false;
        if ((context instanceof Activity) && (mUserAsset != null) && (mTransitionMessageConfig != null)) {
            int messageIndex = getDisplayMessageNumber(context);
            Debug.v("messageIndex: %d", messageIndex);

            Message message = null;
            switch (messageIndex) {
                case 1:
                    Transition transition = findMatchingTransition(context,
                            "date",
                            mUserAsset.getClassification());
                    if (transition != null) {
                        message = transition.message_1;
                    }
                    break;
                case 2:
                    transition = findMatchingTransition(context,
                            "date",
                            mUserAsset.getClassification());
                    if (transition != null) {
                        message = transition.message_2;
                    }
                    break;
                case 3:
                    transition = findMatchingTransition(context,
                            "date",
                            mUserAsset.getClassification());
                    if (transition != null) {
                        message = transition.message_3;
                    }
                    break;
                case 4:
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Message 4 follows a classification change, so its transition is looked up
                    // with the classification saved before the change, not the user's current one.
                    String classification = prefs.getString(SharedPrefs.KEY_CLASSIFICATION, null);
                    Debug.v("classification: %s", classification);

                    transition = findMatchingTransition(context,
                            "date",
                            classification);
                    if (transition != null) {
                        message = transition.message_4;
                    }
                    break;
                default:
                    break;
            }

            if (message != null) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("internal_transitions_message");
                navigationItemAsset.getExtraBundle().putInt("args_message_index", messageIndex);
                navigationItemAsset.getExtraBundle().putParcelable("args_message", message);

                FragmentFactory.setFragment((Activity)context, navigationItemAsset);

                // Record that the message has been seen for the current event time
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putLong(getDisplayMessageKey(messageIndex - 1, mUserAsset.getId()),
                                getEventTime(context))
                        .commit();

                // Push notification(s) no longer needed if in-app message displayed
                cancelPushNotifications(context);

                // Only message 4 asks the caller to reload. Its flag is not cleared here, and
                // getDisplayMessageNumber stops offering it once the seen key matches the event
                // time.
                if (messageIndex == 4) {
                    // Reload content to remove 4th in-app message from seeing
                    reloadContent = true;
                }
            }
        }

        Debug.v("reloadContent: %b", reloadContent);
        return reloadContent;
    }

    /**
     * Method to check if the transition banner should be visible to the user.
     *
     * @param context Optional valid context to access system resources.
     * @return True if the banner should be displayed, otherwise false if not.
     */
    public boolean checkForTransitionBanner(@NonNull Context context) {
        Debug.v();

        // The banner follows the 3rd in-app flag, which the 3rd message's start and end jobs set
        // and clear.
        boolean displayMessage = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(SharedPrefs.KEY_NOTIFICATION_3, false);
        Debug.v("displayMessage: %b", displayMessage);

        return displayMessage;
    }

    /**
     * Method is not intending to be called to inform users of what in-app message is allowed to be seen.
     * The intention of this method is to allow only a certain message to be visible withing the banner.
     * Intentionally left <strong>public</strong> so that this method can be associated within the unit test(s).
     *
     * @param context Optional valid context to access system resources.
     * @return 0 if no message is to be displayed, otherwise the index (1-4) of the message can be seen.
     */
    @VisibleForTesting
    public int getDisplayMessageNumber(@NonNull Context context) {
        int resultIndex = 0;

        // Do not continue there is no user be active
        if (mUserAsset != null) {
            String[] keys = getKeysNotifications();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];

                // Is in app notification enabled or disabled?
                boolean enabled = sharedPreferences.getBoolean(key, false);
                Debug.v("key: %s, enabled: %b", key, enabled);

                // Has the transition message associated to this key been displayed?
                if (enabled) {
                    // When checking the date being displayed, need to make sure that the in-app notification being displayed is the current one
                    long dateMessageSeen = sharedPreferences.getLong(getDisplayMessageKey(i, mUserAsset.getId()), 0);
                    long eventTime = getEventTime(context);
                    Debug.v("messageSeenEventTime: %s, eventTime: %s", dateMessageSeen, eventTime);

                    // A message is offered only if it has not been recorded as seen for the
                    // current event time. Example: flag 2 is on and the seen key for message 2
                    // holds T. If the stored event time is also T, the result is 0, even when
                    // flags 3 or 4 are on.
                    if (dateMessageSeen != eventTime) {
                        resultIndex = i + 1;
                    }

                    // Only the first enabled key is considered
                    break;
                }
            }
        }

        return resultIndex;
    }

    /**
     * Returns the banner of the 3rd message of the transition for the user's classification. It
     * returns null without a config, a user or a match.
     */
    @Nullable
    public Banner getTransitionBanner(@NonNull Context context) {
        Debug.v();

        Banner banner = null;
        if ((mTransitionMessageConfig != null) && (mUserAsset != null)) {
            // Find the transition that matches user classification
            Transition transition = findMatchingTransition(context,
                    "date",
                    mUserAsset.getClassification());
            Debug.v("transition: %s", transition);

            // The banner belongs to the 3rd message
            if ((transition != null) && (transition.message_3 != null)) {
                banner = transition.message_3.banner;
            }
        }

        Debug.v("banner: %s", banner);
        return banner;
    }

    /**
     * Determines if an enabled user profile field is allowed to be set or disabled from view.
     *
     * @param context A valid context to access system resources.
     * @param userProfileStateEntry The entry to determine if matching is a transition.
     * @param dataType The type of data associated to the entry: date or status.
     * @param classification The classification of the user associated to entry.
     * @return True if the field is allowed to be enabled, otherwise false.
     */
    public boolean isFieldEnabled(@NonNull Context context,
                                  @NonNull UserProfileStateEntry userProfileStateEntry,
                                  @NonNull String dataType,
                                  @Nullable String classification) {
        Debug.v();

        boolean enabled = false;
        Transition transition = findMatchingTransition(context,
                mTransitionMessageConfig,
                userProfileStateEntry,
                dataType,
                classification);
        Debug.v("transition: %s", transition);

        switch (dataType) {
            case "date":
                enabled = true;

                // The associated status must NOT be set or false to allow edit
                if (transition != null) {
                    UserProfileStateEntry statusEntry = AssetHelper.loadUserProfileStateEntry(context, transition.status_config_id);

                    // Disable if the status is set and is not false
                    if ((statusEntry != null) && (!statusEntry.isValueStatus() || statusEntry.getStatusIsTrue())) {
                        enabled = false;
                    }
                }
                break;
            case "status":
                enabled = false;

                // In order to edit, the transitions enable/disable setting MUST be enabled
                if (transition != null) {
                    // The status field is editable only while in-app message 3 (the banner flag)
                    // is on.
                    enabled = checkForTransitionBanner(context);
                }
                break;
        }

        Debug.v("enabled: %b", enabled);
        return enabled;
    }

    /**
     * Starts a topic based on user profile state entry changes.
     *
     * @param activity A valid context (Activity only) that allows for fragment navigation.
     */
    public void openTopic(@NonNull Activity activity) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(getTopicId(activity));

        FragmentFactory.setFragment(activity, navigationItemAsset);
    }

    /**
     * Substitutes known fields within the text by the appropriate user value if applicable.
     *
     * @param text The text to replace specific characters with new values.
     * @return The updated text replaced with user values if applicable.
     */
    public String processTextSubstitutions(@Nullable String text) {
        Debug.v();

        // Build map of known fields for text substitutions
        HashMap<String, String> userData = new HashMap<String, String>() {{
            // With no cached user, the first name maps to null, and the substitution result
            // depends on Utils.processTextSubstitutions.
            put(SUBSTITUTE_FIRST_NAME, (mUserAsset != null) ? mUserAsset.getFirstName() : null);
        }};

        return Utils.processTextSubstitutions(text, userData);
    }

    /**
     * Starts the applicable questionnaire for for user profile state entry changes.
     *
     * @param context A valid context to check for the applicable questionnaire.
     * @return The questionnaire that applies to the criteria, if found, otherwise null.
     */
    @Nullable
    public NavigationItemAsset startQuestionnaire(@NonNull Context context) {
        Debug.v();

        // Objects needed to guarantee the correct questionnaire can be started
        NavigationItemAsset navigationItemAsset = null;
        if ((mTransitionMessageConfig != null) && (mUserAsset != null)) {
            // Find the transition that matches user classification
            Transition transition = findMatchingTransition(context,
                    "date",
                    mUserAsset.getClassification());
            Debug.v("transition: %s", transition);

            // Start the questionnaire if one can be found
            if (context instanceof Activity) {
                // A questionnaire id of 0 or less means the transition has none.
                if ((transition != null) && (transition.questionnaire_id > 0)) {
                    Debug.v("Starting questionnaire: %d", transition.questionnaire_id);

                    navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("questionnaire");
                    navigationItemAsset.setResourceId(transition.questionnaire_id);

                    FragmentFactory.setFragment((Activity) context, navigationItemAsset);
                }
            }
        }

        return navigationItemAsset;
    }

    /**
     * Method to track if classification change affects notifications.
     *
     * @param context            A valid context for shared preferences, data storage, central device storage, and execute push or in-app message notifications.
     * @param classificationPrev The previous classification associated for the user.
     * @param classificationNew  The new classification associated for the user.
     */
    public void userChangedClassification(@NonNull Context context, @Nullable String classificationPrev, @Nullable String classificationNew) {
        Debug.v("oldClassification: %s, newClassification: %s", classificationPrev, classificationNew);

        // Do not continue unless classification has changed
        if ((classificationPrev != null) && (classificationNew != null) && (!classificationPrev.equalsIgnoreCase(classificationNew))) {
            // Remove any potential notifications
            cancelNotifications(context, false);

            // Do not continue if no transition config
            if ((mTransitionMessageConfig != null) && (mUserAsset != null)) {
                // Find the transition that matches the previous classification
                Transition transition = findMatchingTransition(context,
                        "date",
                        classificationPrev);
                Debug.v("transition: %s", transition);

                // Save the current classification for the change, for display in 4th notification message
                // Do not continue if transition does not exist for the specified entry classification
                if ((transition != null) && (transition.message_4 != null)) {
                    // Save the previous recorded classification
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putString(SharedPrefs.KEY_CLASSIFICATION, classificationPrev)
                            .commit();

                    // Enable the in-app message
                    setInAppMessage(context, SharedPrefs.KEY_NOTIFICATION_4, true);
                }
            }
        }
    }

    /**
     * Constants for scheduling jobs associated to in app and push notifications.
     */
    public @interface JobType {
        // In App message - 1st
        int timeInAppNotification_1_start = 1;
        int timeInAppNotification_1_end = 2;

        // In App message - 2nd
        int timeInAppNotification_2_start = 3;
        int timeInAppNotification_2_end = 4;

        // In App message - 3rd
        int timeInAppNotification_3_start = 5;
        int timeInAppNotification_3_end = 6;

        // Push message - 1st
        int timePushNotification_1 = 54001;

        // Push message - 2nd
        int timePushNotification_2 = 54002;

        // Push message - 3rd
        int timePushNotification_3 = 54003;
    }

    /**
     * User preference keys for notification handling.
     * <p>
     * KEY_NOTIFICATION_1: In-app notification that displays the 1st message/notification. Enabled or disabled based on scheduled jobs.
     * KEY_NOTIFICATION_2: In-app notification that displays the 2nd message/notification. Enabled or disabled based on scheduled jobs.
     * KEY_NOTIFICATION_3: In-app notification that displays the banner at the top of the content screen and displays 3rd message/notification.
     * KEY_NOTIFICATION_4: In-app notification that displays after a classification change.
     * KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X: Key to determine if 1st message/notification from previous event time has been seen by the user.
     * KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X: Key to determine if 2nd message/notification from previous event time has been seen by the user.
     * KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X: Key to determine if 3rd message/notification from previous event time has been seen by the user.
     * KEY_NOTIFICATION_EVENT_TIME: Stores the current event time associated to user specific state entry change.
     * KEY_CLASSIFICATION: Stores the last classification of the user prior to the change.
     */
    static class SharedPrefs {
        /**
         * These flags are global, not per user. cancelNotifications clears 1–3 on every cancel and
         * 4 only on a full reset.
         */
        static final String KEY_NOTIFICATION_1 = "transitions_key_notification_1";
        static final String KEY_NOTIFICATION_2 = "transitions_key_notification_2";
        static final String KEY_NOTIFICATION_3 = "transitions_key_notification_3";
        static final String KEY_NOTIFICATION_4 = "transitions_key_notification_4";

        /**
         * %1$s is filled with the user id. For example, user 42 gives
         * "transitions_key_notification_1_user_42", so seen records are kept per user on a shared
         * device.
         */
        static final String KEY_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_notification_1_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_notification_2_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_notification_3_user_%1$s";
        static final String KEY_NOTIFICATION_DISPLAYED_4_USER_ID_X = "transitions_key_notification_4_user_%1$s";

        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_1_USER_ID_X = "transitions_key_push_notification_1_user_%1$s";
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_2_USER_ID_X = "transitions_key_push_notification_2_user_%1$s";
        static final String KEY_PUSH_NOTIFICATION_DISPLAYED_3_USER_ID_X = "transitions_key_push_notification_3_user_%1$s";

        static final String KEY_NOTIFICATION_EVENT_TIME = "transitions_key_notification_event_time";
        static final String KEY_CLASSIFICATION = "transitions_key_classification";
    }
}
