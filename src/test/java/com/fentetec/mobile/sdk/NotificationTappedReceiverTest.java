/*
 * Calls the SDK's notification tap receiver directly through onReceive and checks what reaches the
 * app's handler. setHandler installs a handler on the shared SdkHolder singleton that logs each
 * call in mHandled as "tap:<id>" or "action:<title>". Each test then compares that list with the
 * calls it expects. The handler and the categories live on the singleton, so tearDown resets both
 * after every test.
 */
package com.fentetec.mobile.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTappedReceiverTest {

    private final List<String> mHandled = new ArrayList<>();
    private final Context mContext = ApplicationProvider.getApplicationContext();

    private void setHandler() {
        SdkHolder.instance().setNotificationHandler(new NotificationHandler() {
            @Override
            public void handleTap(@NonNull Context context, @NonNull NotificationBundle bundle) {
                mHandled.add("tap:" + bundle.getNotificationId());
            }

            @Override
            public void handleAction(@NonNull Context context, @NonNull NotificationBundle bundle,
                                     @NonNull NotificationAction action) {
                mHandled.add("action:" + action.getTitle());
            }
        });
    }

    /**
     * Without this reset, the handler and the "reply" category would leak into later tests through
     * the singleton.
     */
    @After
    public void tearDown() {
        SdkHolder.instance().setNotificationHandler(null);
        SdkHolder.instance().config().getCategories().clear();
    }

    @Test
    public void tapReachesTheAppsHandler() {
        setHandler();
        Intent intent = new Intent("com.fentetec.mobile.sdk.NOTIFICATION_TAPPED")
                .putExtra(NotificationBundle.KEY_NOTIFICATION_ID, 7);
        new NotificationTappedReceiver().onReceive(mContext, intent);
        // The id 7 put in the extra comes back through the bundle, so the list holds exactly the
        // one entry "tap:7".
        assertEquals(Arrays.asList("tap:7"), mHandled);
    }

    @Test
    public void actionTapRunsTheCategoryActionsWithThatTitle() {
        setHandler();
        // Registers "reply" with two actions so the tapped title "Later" has an action to match,
        // while "Open" must not be reported.
        SdkHolder.instance().config().getCategories().put("reply", new NotificationCategory("reply",
                Arrays.asList(new NotificationAction("Open"), new NotificationAction("Later"))));
        Intent intent = new Intent("com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED")
                .putExtra(NotificationBundle.KEY_NOTIFICATION_ID, 7)
                .putExtra(NotificationBundle.KEY_CATEGORY, "reply")
                .putExtra(NotificationTappedReceiver.ACTION_TITLE, "Later");
        new NotificationTappedReceiver().onReceive(mContext, intent);
        // without a notification id the action tap is dropped
        intent.removeExtra(NotificationBundle.KEY_NOTIFICATION_ID);
        new NotificationTappedReceiver().onReceive(mContext, intent);
        // A single entry shows that "Later" was chosen over "Open" and that the second call,
        // stripped of its id, reached no handler.
        assertEquals(Arrays.asList("action:Later"), mHandled);
    }
}
