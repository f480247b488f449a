package com.qualadex.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.HomeShareData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Provides helper methods for handling and displaying share options for specific assets. These
 * strategically named methods should provide a clean code solution when it comes to showing specific
 * dialogs, asking the user to share specific assets, etc. instead of having to implement something to share
 * an asset in every single activity.
 */
public class ShareHelper {
    /**
     * Action set on the broadcast that the chooser sends to AppReceiver once the user picks a
     * share target.
     */
    public final static String ACTION_SHARE = "com.qualadex.cdl.action_share";
    private static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";
    /**
     * The user id is appended, so each user gets a separate flag, e.g. user 42 uses
     * "prefs_home_shared_app_42".
     */
    private static final String PREFS_HOME_SHARED_APP = "prefs_home_shared_app_";

    /**
     * Builds a share uri for the supplied share url and sc and attaches both as query params.
     *
     * @param shareUrl String url used to share to the user.
     * @param shareSC  String share sc code used for tracking this share.
     * @return Uri used to share to the user.
     */
    private static Uri buildShareUri(@NonNull String shareUrl, @NonNull String shareSC) {
        Uri uri = Uri.parse(shareUrl);
        Uri.Builder uriBuilder = uri.buildUpon();
        // Any query already on shareUrl is kept and sc is added after it. The builder encodes the
        // value.
        uriBuilder.appendQueryParameter("sc", shareSC);
        return uriBuilder.build();
    }

    /**
     * Builds a share uri for the supplied share url and sc and the flashcard id and attaches all three as query params.
     *
     * @param shareUrl    String url used to share to the user.
     * @param shareSC     String share sc code used for tracking this share.
     * @param flashcardId The local id used to identify that specific flashcard in the database.
     * @return Uri used to share to the user.
     */
    private static Uri buildFlashcardShareUri(@NonNull String shareUrl, @NonNull String shareSC, int flashcardId) {
        final Uri uri = buildShareUri(shareUrl, shareSC);
        final Uri.Builder uriBuilder = uri.buildUpon();
        // fid goes after sc, so the link ends with "?sc=<sc>&fid=<flashcardId>", or
        // "&sc=...&fid=..." when shareUrl already had a query.
        uriBuilder.appendQueryParameter("fid", String.valueOf(flashcardId));
        return uriBuilder.build();
    }

    /**
     * Opens the system chooser so the user can share this app with others on any number of platforms previously installed on their phone.
     *
     * @param activity       Activity used to start the chooser.
     * @param shareText      String the text to prepopulate any message, email or post in the UI with.
     * @param title          String title to show at the top of the dialog.
     * @param analyticsProps HashMap<String,String> key->value pair of any other analytics values to persist through the share event.
     */
    private static void startShareChooserIntent(@NonNull Activity activity, @NonNull String shareText, @NonNull String title, @NonNull HashMap<String, String> analyticsProps) {
        Intent intentShare = ShareCompat.IntentBuilder.from(activity).setType("text/plain").setText(shareText).getIntent();

        // Create intent for AppReceiver to handle share complete event
        // and analytics events that might need to be tracked or followed.
        Intent intentBroadcast = new Intent(activity, AppReceiver.class);
        intentBroadcast.setAction(ACTION_SHARE);
        // HashMap is Serializable, so onShareCompleted reads it back with getSerializable under
        // the same key.
        intentBroadcast.putExtra(KEY_ANALYTICS_PROPERTIES, analyticsProps);

        // Create chooser that reports the chosen share target through the pending intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Through this IntentSender the system broadcasts the chosen target as
        // EXTRA_CHOSEN_COMPONENT, which onShareCompleted records.
        Intent chooserIntent = Intent.createChooser(intentShare, title, pendingIntent.getIntentSender());

        // Start the activity
        if (intentShare.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooserIntent);
        }
    }

    /**
     * Checks whether the home share dialog should be shown for the active user and shows it if so.
     * The dialog is skipped if the user already shared the app or no share data is configured.
     * Otherwise it is shown once the configured delay after the free purchase has passed, or,
     * if it has been shown before, once the configured interval since then has passed.
     *
     * @param activity Activity used to perform look ups and show the dialog.
     */
    public static void checkHomeShareMessage(@NonNull Activity activity) {
        final UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
        if (user == null) {
            return;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The flag is only set when the user presses the share button. After that this user never
        // sees the dialog again.
        if (prefs.getBoolean(PREFS_HOME_SHARED_APP + user.getId(), false)) {
            return;
        }

        final HomeShareData data = getHomeShareData(activity);
        if (data == null) {
            return;
        }

        // The last-shown time is stored in seconds (see showHomeShareMessage). A value of 0 means
        // the dialog was never shown.
        if (user.getLastShownShareMessage() == 0) {
            // Never shown before: wait the configured delay after the free purchase.
            PurchaseOrderAsset poa = AssetHelper.loadPurchaseOrderFree(activity.getContentResolver());
            // With no free purchase or no receipt, the first showing never happens.
            if (poa != null && poa.getPurchaseReceipt() != null) {
                // The day count is converted to milliseconds, e.g. a delay of 3 days gives
                // 259,200,000 ms.
                long delay = (long) data.message_delay * DateUtils.DAY_IN_MILLIS;
                // The purchase time is subtracted from currentTimeMillis directly, so it is used
                // as milliseconds.
                long createdDate = poa.getPurchaseReceipt().getPurchasedAt();
                long timeSinceFirstPurchase = System.currentTimeMillis() - createdDate;
                // The comparison is strict, so the dialog appears only after the full delay has
                // passed.
                if (timeSinceFirstPurchase > delay) {
                    showHomeShareMessage(activity, data, user);
                }
            }
        } else {
            // Shown before: wait the configured interval since it was last shown.
            long interval = (long) data.message_interval * DateUtils.DAY_IN_MILLIS;
            // The stored seconds are converted to milliseconds before comparing, e.g. 1,000 s
            // becomes 1,000,000 ms.
            long lastShowedMillis = TimeUnit.SECONDS.toMillis(user.getLastShownShareMessage());
            long timeSinceLastShown = System.currentTimeMillis() - lastShowedMillis;
            if (timeSinceLastShown > interval) {
                showHomeShareMessage(activity, data, user);
            }
        }
    }

    /**
     * Returns the Flashcard Share Data contained within Product Vars.
     *
     * @param context Context to use to check for the string resource.
     * @return A FlashcardShareData object with the share-ability data within Product Vars. Null if there is no such Product Vars contained within.
     */
    @Nullable
    public static FlashcardShareData getFlashcardShareData(@NonNull Context context) {
        String json = AssetHelper.loadProductVar(context, context.getString(R.string.flashcard_share_message), null);
        FlashcardShareData flashcardShareData = null;

        // A missing or empty product var gives null.
        if (!TextUtils.isEmpty(json)) {
            flashcardShareData = new Gson().fromJson(json, FlashcardShareData.class);

            // The data is discarded only when all three fields are empty. Partly filled data is
            // returned as is, so any single field may still be null or empty.
            if (flashcardShareData != null &&
                    TextUtils.isEmpty(flashcardShareData.message_text) &&
                    TextUtils.isEmpty(flashcardShareData.url) &&
                    TextUtils.isEmpty(flashcardShareData.sc)) {
                flashcardShareData = null;
            }
        }

        return flashcardShareData;
    }

    /**
     * Returns the Home Share Data contained within Product Vars.
     *
     * @param context Context to use to check for the string resource.
     * @return A HomeShareData object with the share-ability data within Product Vars.
     * Null if there is no such Product Vars contained within.
     */
    @Nullable
    private static HomeShareData getHomeShareData(@NonNull Context context) {
        String json = AssetHelper.loadProductVar(context, context.getString(R.string.home_share_message), null);
        HomeShareData homeShareData = null;

        if (!TextUtils.isEmpty(json)) {
            homeShareData = new Gson().fromJson(json, HomeShareData.class);

            // The data is treated as absent only when all six text fields are empty.
            // attachment_id, message_delay and message_interval are not checked.
            if (homeShareData != null &&
                    TextUtils.isEmpty(homeShareData.title) &&
                    TextUtils.isEmpty(homeShareData.text) &&
                    TextUtils.isEmpty(homeShareData.button_text) &&
                    TextUtils.isEmpty(homeShareData.message_text) &&
                    TextUtils.isEmpty(homeShareData.url) &&
                    TextUtils.isEmpty(homeShareData.sc)) {
                homeShareData = null;
            }
        }

        return homeShareData;
    }

    /**
     * Gathers the analytics attached to the sharing event and the share method. After which an event is built on those values.
     *
     * @param context Context used to manipulate or check strings.
     * @param intent  Intent Received to let us know that the user has shared something and delivers two different sets of objects.
     */
    public static void onShareCompleted(@NonNull Context context, @NonNull Intent intent) {
        Bundle intentExtras = intent.getExtras();
        HashMap<String, String> props = null;
        String shareChoice = null;
        if (intentExtras != null) {
            // If the extras lack this key, props stays null and a fresh map is used below.
            props = (HashMap<String, String>) intentExtras.getSerializable(KEY_ANALYTICS_PROPERTIES);
            // Without a chosen component, the share method is recorded as null.
            ComponentName name = (ComponentName) intentExtras.get(Intent.EXTRA_CHOSEN_COMPONENT);
            if (name != null) {
                shareChoice = name.getPackageName();
            }
        }
        if (props == null) {
            props = new HashMap<>();
        }
        // This overwrites any share-method value already in the passed properties.
        props.put(context.getString(R.string.property_share_method), shareChoice);

        Analytics.getInstance().trackEvent(R.string.event_shared_asset, props);
    }

    /**
     * Shares a flashcard using the share link built from the flashcard share data.
     *
     * @param activity       Activity to perform the share on.
     * @param data           The local FlashcardShareData object that represents the flashcard share data from product vars.
     * @param flashcardId    The local id used to identify that specific flashcard in the database.
     * @param analyticsProps The analytics properties to send with the share event.
     */
    public static void shareFlashcard(@NonNull Activity activity, @NonNull FlashcardShareData data, int flashcardId, @NonNull HashMap<String, String> analyticsProps) {
        final Uri uri = ShareHelper.buildFlashcardShareUri(data.url, data.sc, flashcardId);
        // The separator here is ": ". The home dialog uses ":" and the social proof dialog uses "
        // : ".
        final String message = data.message_text + ": " + uri.toString();
        ShareHelper.startShareChooserIntent(activity, message, activity.getString(R.string.share_flashcard), analyticsProps);
    }

    /**
     * Shows the home share dialog asking the user to share the app. Choosing to share stores a
     * preference flag so the dialog is not shown again; the time it was shown is saved on the user.
     *
     * @param activity Activity used to show message on.
     * @param data     HomeShareData with the dialog and share content.
     * @param user     UserAsset to save Preference key value with.
     */
    private static void showHomeShareMessage(@NonNull Activity activity, @NonNull HomeShareData data, @NonNull UserAsset user) {
        // With no attachment found, the dialog has no icon.
        AttachmentAsset attachment = AssetHelper.loadAttachment(activity.getContentResolver(), data.attachment_id);

        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(activity);
        builder.setIconUrl(attachment != null ? Utils.getImagePreviewUrl(activity, attachment, 1) : null);
        builder.setIconSize(R.dimen.dialog_icon_size_large);
        builder.setTitle(data.title);
        builder.setTitleSize(R.dimen.dialog_title_size_large);
        builder.setSubTitle(data.text);
        // The flag is set once the chooser is started, whether or not the user finishes sharing.
        builder.setPositiveButton(data.button_text, (dialog, which) -> {
            String message = data.message_text + ":" + ShareHelper.buildShareUri(data.url, data.sc).toString();

            HashMap<String, String> analyticsProps = new HashMap<>();
            analyticsProps.put(activity.getString(R.string.property_source), activity.getString(R.string.value_refer_message));
            ShareHelper.startShareChooserIntent(activity, message, activity.getString(R.string.share_this_app), analyticsProps);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // apply() writes to disk asynchronously.
            prefs.edit().putBoolean(PREFS_HOME_SHARED_APP + user.getId(), true).apply();
        });
        builder.setNeutralButton(R.string.not_right_now, (dialog, which) -> dialog.dismiss());
        builder.create().show();
        // The time is recorded when the dialog is shown, whatever button is pressed, in seconds to
        // match checkHomeShareMessage.
        user.setLastShownShareMessage(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        AssetHelper.saveUser(activity, user);
    }

    /**
     * Shows a social proof share dialog asking the user to share the app.
     *
     * @param activity Activity used to show message.
     * @param config   The Widget Social Proof configuration for this Widget Social Proof.
     */
    public static void showSocialProofShareMessage(@NonNull Activity activity, @NonNull WidgetSocialProofConfig config) {
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(activity);
        builder.setTitle(config.social_proof_share_title);
        builder.setTitleSize(R.dimen.dialog_title_size_large);

        // This dialog sets neither the shared flag nor the last-shown time, so it appears every
        // time this method is called.
        builder.setPositiveButton(config.social_proof_share_text, (dialog, which) -> {
            HashMap<String, String> analyticsProps = new HashMap<>();
            analyticsProps.put(activity.getString(R.string.property_source), activity.getString(R.string.value_social_proof));
            String message = config.social_proof_share_description + " : " + ShareHelper.buildShareUri(config.social_proof_share_url, config.social_proof_share_sc).toString();
            ShareHelper.startShareChooserIntent(activity, message, activity.getString(R.string.share_this_app), analyticsProps);
        });
        builder.setNeutralButton(R.string.not_right_now, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
