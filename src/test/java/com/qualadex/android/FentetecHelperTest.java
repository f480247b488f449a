/*
 * Runs the in-app message helpers against a local server rule whose store the tests fill and
 * inspect. The first test loads messages through the helper's callback, checks what was filtered
 * out and counted, then opens one and waits for its read mark and an impression to reach the
 * store. The second opens the message list screen and deletes an entry with a long press. Server
 * answers arrive asynchronously, so each check goes through waitFor.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fentetec.mobile.sdk.model.Message;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.server.ServerStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * In-app messages from the server: loaded and filtered, then one opened full screen and marked
 * read there; the message list deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class FentetecHelperTest {

    /**
     * Gives each test a server whose "messages" and "message_impressions" collections the helpers
     * read from and write to.
     */
    @Rule
    public ServerStandInRule mServerRule = new ServerStandInRule();

    @Test
    public void loadsTheServersMessagesAndOpensOne() {
        long now = System.currentTimeMillis();
        // Three stored messages: an unread text message three days old, a survey message created
        // now, and a link message already read, one day old.
        addMessage("{\"type\":\"text_message\",\"title\":\"Welcome\",\"text\":\"Hello\",\"created_at\":" + (now - 3 * 86400000L) + "}");
        addMessage("{\"type\":\"survey_message\",\"title\":\"Not shown\",\"created_at\":" + now + "}");
        addMessage("{\"type\":\"link_message\",\"title\":\"Read\",\"read\":true,\"created_at\":" + (now - 86400000L) + "}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ArrayList<Object[]> results = new ArrayList<>();
        // The callback receives the kept messages, whether any is unread, and a minimum age in
        // days; each call is captured for the assertions below.
        FentetecHelper.loadSupportedMessages(activity, true,
                (messages, hasUnread, minAgeDays) -> results.add(new Object[]{messages, hasUnread, minAgeDays}));
        waitFor(() -> !results.isEmpty());
        @SuppressWarnings("unchecked")
        ArrayList<Message> messages = (ArrayList<Message>) results.get(0)[0];
        // The survey message is dropped, leaving two; the unread welcome makes the flag true, and
        // the youngest kept message, one day old, gives 1.
        assertEquals(2, messages.size());
        assertEquals(true, results.get(0)[1]);
        assertEquals(1L, results.get(0)[2]);
        // The received-message counter in the "analytics" preferences goes up once per kept
        // message.
        assertEquals(2, activity.getSharedPreferences("analytics", 0).getInt("event.received_message", 0));

        Message welcome = messages.get(0);
        // Opening starts ViewActivity with a navigation item for the message screen carrying the
        // message id, and marks the message object read at once.
        FentetecHelper.openMessage(activity, welcome, R.string.event_viewed_fentetec_message);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), started.getComponent().getClassName());
        NavigationItemAsset item = started.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        assertEquals("internal_fentetec_message", item.getNavigationDestination());
        assertEquals(welcome.getMessageID(), item.getExtraBundle().getString("key_message_id"));
        assertTrue(welcome.isRead());
        // The read mark and the impression reach the server.
        waitFor(() -> storedMessage(welcome).has("read")
                && !mServerRule.getServer().getStore().list("message_impressions", new HashMap<>()).isEmpty());
        assertTrue(storedMessage(welcome).get("read").getAsBoolean());
    }

    @Test
    public void theMessageListDeletesALongPressedMessage() {
        // Fixed creation times one second apart make "Old" the older entry.
        addMessage("{\"type\":\"text_message\",\"title\":\"Old\",\"created_at\":1700000000000}");
        addMessage("{\"type\":\"text_message\",\"title\":\"New\",\"created_at\":1700000001000}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FentetecHelper.openMessages(home);
        // Builds the screen from the intent that openMessages started.
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Long-pressing position 0, which holds "Old", asks for its deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Gone from the server, and the list shows it gone.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, mServerRule.getServer().getStore().list("messages", new HashMap<>()).size());
        assertEquals("New", ((Message) list.getAdapter().getItem(0)).getTitle());
    }

    private void addMessage(String json) {
        mServerRule.getServer().getStore().create("messages", JsonParser.parseString(json).getAsJsonObject());
    }

    private JsonObject storedMessage(Message message) {
        // Message ids are strings while the store is keyed by int, so a non-numeric id would throw
        // NumberFormatException here.
        return mServerRule.getServer().getStore().get("messages", Integer.parseInt(message.getMessageID()));
    }

    /**
     * The answers come back from the server on the main looper.
     */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper after each sleep
        // so queued callbacks run; the final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
