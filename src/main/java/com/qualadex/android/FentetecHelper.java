/*
 * Loads, opens and deletes messages through the Fentetec MessageStream SDK, and hands loaded lists
 * back through a Callback on the UI thread. loadSupportedMessages keeps only video, image, text
 * and link messages and works out an unread flag and the newest message's age in days. openMessage
 * and deleteMessage both end by sending BROADCAST_MESSAGES_STATUS_UPDATED through
 * LocalBroadcastManager, so in-process receivers can refresh. checkImportantMessages reuses
 * openMessage for unread messages flagged important. Every path that navigates or posts to the UI
 * thread casts the Context to Activity, so callers must pass an Activity.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.fentetec.mobile.sdk.MessageStream;
import com.fentetec.mobile.sdk.enums.ImpressionType;
import com.fentetec.mobile.sdk.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Wraps Fentetec MessageStream calls that load, open and delete messages. Read and delete changes
 * are announced through a local broadcast.
 */
public class FentetecHelper {

    /**
     * Key under which a Fentetec notification is passed as an argument.
     */
    public static final String ARGS_FENTETEC_NOTIFICATION = "args_fentetec_notification";

    /**
     * Key for an argument that asks for a forced sync.
     */
    public static final String ARGS_FORCE_SYNC = "args_force_sync";

    /**
     * Local broadcast action sent after a message is opened (marked read) or deleted.
     */
    public static final String BROADCAST_MESSAGES_STATUS_UPDATED = "com.qualadex.cdl.MESSAGES_STATUS_UPDATED";

    /**
     * Receives a load result on the UI thread; minAgeDays is Long.MAX_VALUE when the list is empty
     * or loading failed.
     */
    public interface Callback {
        void onCompleted(@NonNull ArrayList<Message> messages, boolean hasUnread, long minAgeDays);
    }

    /**
     * Source-retention annotation used only as a holder for message attribute key constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageAttributes {
        String IMPORTANT = "important";
    }

    /**
     * Loop through messages and check for messages that need to be opened as soon as possible.
     *
     * @param context               (Required) calling Context
     * @param messages              (Required) messages to examine for important ones
     */
    public static void checkImportantMessages(@NonNull Context context,
                                              @NonNull ArrayList<Message> messages) {
        Debug.v();

        // open unread important messages
        for (Message message : messages) {
            // The value must be a String; Boolean.parseBoolean treats null or anything but "true"
            // (any case) as false, so messages without the attribute are never opened here.
            String important = (String)message.getAttributes().get(MessageAttributes.IMPORTANT);

            Debug.v("Important: %s; Read: %s", important, message.isRead());

            if (Boolean.parseBoolean(important)) {
                // Several unread important messages in one list are each opened in turn, and each
                // open marks that message read and sends a broadcast.
                if (!message.isRead()) {
                    openMessage(context, message, R.string.event_viewed_fentetec_message);
                }
            }
        }
    }

    /**
     * Posts the result to the UI thread with runOnUiThread, so the context must be an Activity; a
     * null callback means nothing is posted.
     */
    private static void completedMessagesLoading(@NonNull Context context,
                                                 @NonNull ArrayList<Message> messages,
                                                 boolean hasUnread,
                                                 long minAgeDays,
                                                 @Nullable Callback callback) {
        Debug.v();

        if (callback != null) {
            ((Activity)context).runOnUiThread(() -> callback.onCompleted(messages, hasUnread, minAgeDays));
        }
    }

    /**
     * Delete message
     *
     * @param context     (Required) calling Context
     * @param message     (Required) Fentetec message
     */
    public static void deleteMessage(@NonNull Context context,
                                     @NonNull Message message) {
        Debug.v();

        MessageStream messageStream = new MessageStream();
        // Deletion is asynchronous: the broadcast and analytics event happen only in onSuccess.
        messageStream.deleteMessage(message, new MessageStream.MessageDeletedHandler() {
            @Override
            public void onSuccess() {
                // Receivers learn of the removal only after the SDK confirms it.
                sendBroadcastForMessageStatusChanged(context);

                HashMap<String, String> sourceProperties = new HashMap<>();
                sourceProperties.put(context.getString(R.string.property_message_id), message.getMessageID());
                sourceProperties.put(context.getString(R.string.property_message_title), message.getTitle());
                Analytics.getInstance().trackEvent(R.string.event_removed_fentetec_message, sourceProperties);
            }

            @Override
            public void onFailure(@Nullable Error error) {}
        });
    }

    /**
     * Load supported messages.
     *
     * @param context           (Required) calling Context
     * @param trackReceived     whether to track the message as received
     * @param callback          for loading completed (ui thread)
     */
    public static void loadSupportedMessages(@NonNull Context context,
                                             boolean trackReceived,
                                             @Nullable Callback callback) {
        Debug.v();

        // Without Fentetec initialized, the callback gets an empty result at once and the SDK is
        // not called.
        if (!Analytics.getInstance().isFentetecInitialized()) {
            // Empty list, no unread messages and Long.MAX_VALUE age are the shared "nothing
            // loaded" result used on every empty or failed path.
            completedMessagesLoading(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
            return;
        }

        MessageStream messageStream = new MessageStream();
        messageStream.getMessages(new MessageStream.MessagesHandler() {
            @Override
            public void onSuccess(@Nullable ArrayList<Message> messages) {
                // When the SDK returns a null list, the callback gets an empty result.
                if (messages != null) {
                    Debug.v("messages: %s", messages.size());

                    boolean hasUnread = false;

                    ArrayList<Message> filteredMessages = new ArrayList<>();
                    // Starts at Long.MAX_VALUE so the first supported message always lowers it.
                    long minAgeDays = Long.MAX_VALUE;
                    // One timestamp for the whole loop so every message's age is measured against
                    // the same moment.
                    long timeNow = System.currentTimeMillis();
                    for (Message message : messages) {
                        // filter by message type
                        String type = message.getType();
                        Debug.v("type: %s", type);

                        // Only these four types are passed on; any other type is dropped and does
                        // not count toward hasUnread or minAgeDays.
                        if ("video_message".equals(type) || "image_message".equals(type) ||
                                "text_message".equals(type) || "link_message".equals(type)) {
                            filteredMessages.add(message);

                            // is there at least one unread message? [used as a badge indicator]
                            if (!message.isRead()) {
                                hasUnread = true;
                            }

                            // toDays truncates, so a message created 36 hours ago has an age of 1
                            // day and one created 20 hours ago has an age of 0.
                            long ageDays = TimeUnit.MILLISECONDS.toDays(timeNow - message.getCreatedAt().getTime());
                            if (ageDays < minAgeDays) {
                                // keep the newest message age
                                minAgeDays = ageDays;
                            }

                            // track receiving the message
                            if (trackReceived) {
                                // One received event per supported message on every load with
                                // trackReceived set, so repeated loads track the same message
                                // again.
                                HashMap<String, String> sourceProperties = new HashMap<>();
                                sourceProperties.put(context.getString(R.string.property_message_id), message.getMessageID());
                                sourceProperties.put(context.getString(R.string.property_message_title), message.getTitle());
                                Analytics.getInstance().trackEvent(R.string.event_received_message, sourceProperties);
                            }
                        }
                    }

                    // The filtered list keeps the SDK's order.
                    completedMessagesLoading(context, filteredMessages, hasUnread, minAgeDays, callback);
                } else {
                    completedMessagesLoading(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
                }
            }

            @Override
            public void onFailure(@Nullable Error error) {
                // A failure with a null error still invokes the callback with an empty result.
                if (error != null) {
                    Debug.v("Failed to download Fentetec messages: %s", error.getMessage());
                }

                completedMessagesLoading(context, new ArrayList<>(), false, Long.MAX_VALUE, callback);
            }
        });
    }

    private static void openFullScreenMessage(@NonNull Context context,
                                              @NonNull Message message) {
        Debug.v();

        // Routes to the in-app message screen, which finds the message by the id put in the extra
        // bundle.
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_fentetec_message");
        navigationItem.getExtraBundle().putString("key_message_id", message.getMessageID());

        FragmentFactory.setFragment((Activity)context, navigationItem);
    }

    /**
     * Open a message, based on its type.
     *
     * @param context       (Required) calling Activity
     * @param message       (Required) message to be opened
     * @param eventId       to track the message as opened
     */
    public static void openMessage(@NonNull Context context,
                                   @NonNull Message message,
                                   @StringRes int eventId) {
        Debug.v("message: %s", message);

        // A type matched by no case opens nothing, but the message is still counted as an
        // impression, marked read and broadcast below.
        switch (message.getType()) {
            case "video_message":
                AttachmentAsset audioAttachment = new AttachmentAsset();
                // The video's media URL is played through the shared media attachment path.
                audioAttachment.setUrl(message.getMediaURL());

                // av tracking
                HashMap<String, String> sourceProperties = audioAttachment.getSourceProperties();
                sourceProperties.put(context.getString(R.string.property_av_resource_id), message.getMessageID());
                sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_message));
                MediaHelper.startMediaAttachments(context, audioAttachment, null);
                break;

            case "link_message":
                // open the linked destination if supported, otherwise show the message full screen
                NavigationItemAsset menuItem = Utils.getNavigationItemAssetFromUri(context, Uri.parse(message.getContentURL()));
                if ((null != menuItem) && NavigationDestination.isSupported(context, menuItem.getNavigationDestination())) {
                    FragmentFactory.setFragment((Activity)context, menuItem);
                } else {
                    openFullScreenMessage(context, message);
                }
                break;

            case "text_message":
            case "image_message":
                openFullScreenMessage(context, message);
                break;
        }

        // track impression
        MessageStream messageStream = new MessageStream();
        // Recorded as an in-app view whatever the type.
        messageStream.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);

        // mark as read
        messageStream.setMessageRead(message, null);
        // Sent right after the read request with a null handler, without waiting for the SDK to
        // confirm it.
        sendBroadcastForMessageStatusChanged(context);

        // A zero event id skips analytics.
        if (0 != eventId) {
            HashMap<String, String> sourceProperties = new HashMap<>();
            sourceProperties.put(context.getString(R.string.property_message_id), message.getMessageID());
            sourceProperties.put(context.getString(R.string.property_message_title), message.getTitle());

            // track an event
            Analytics.getInstance().trackEvent(eventId, sourceProperties);
        }
    }

    public static void openMessages(@NonNull Context context) {
        Debug.v();

        // Opens the message list at the first position.
        openMessages(context, 0);
    }

    public static void sendBroadcastForMessageStatusChanged(@NonNull Context context) {
        Debug.v();

        Intent intent = new Intent(BROADCAST_MESSAGES_STATUS_UPDATED);
        // Local broadcasts stay inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void openMessages(@NonNull Context context,
                                    int indexToOpen) {
        Debug.v();

        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("messages");
        // The messages screen reads this index to choose which message to start on.
        navigationItem.getExtraBundle().putInt("key_starting_index", indexToOpen);

        FragmentFactory.setFragment((Activity)context, navigationItem);
    }
}
