/*
 * Robolectric tests that run the user and content syncs against a local test server and then
 * compare the app's content provider with the server's store. setUp makes USER the active user and
 * gives it different first names locally and on the server, so a test can tell whether the
 * server's user record came down. Each sync test starts work through SyncUserService or SyncUtils,
 * then waits by submitting an empty task to SyncUtils.sExecutor and blocking on get(). That wait
 * covers the sync only if the executor runs tasks one at a time in submission order. The insert,
 * read and column helpers move plain strings between the tests, the provider and the store's JSON
 * records.
 */
package com.qualadex.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.server.ServerStandInRule;
import com.qualadex.server.Store;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content and user syncs against the server stand-in, for a signed-in user of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {

    /**
     * The id used for the active-user preference, the local user row and the server records; the
     * JSON literals in the tests repeat 9300 as text, so changing it means changing them too.
     */
    private static final int USER = 9300;

    /**
     * Before each test this rule starts a new server on port 0 and points
     * NetworkClient.PROPERTY_API_BASE at it; afterwards it stops the server and restores the
     * property, so no test sees another's records.
     */
    @Rule
    public ServerStandInRule mServer = new ServerStandInRule();

    private Context mContext;
    private ContentResolver mResolver;
    private Store mStore;
    /**
     * Set only by possibilityOfPassingWidget, so it is null until that helper has run; the
     * rotation test needs it to recreate the dashboard.
     */
    private ActivityController<ViewActivity> mDashboard;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        mStore = mServer.getServer().getStore();
        // Stores USER under active_user_id before anything is synced or loaded for the signed-in
        // user.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", USER).commit();
        // "Local" here and "Ada" on the server: a later "Ada" shows the user record was
        // downloaded, while "Local" after a failed sync shows it was kept.
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "first_name", "Local");
        mStore.put("users", USER, json("{\"first_name\":\"Ada\"}"));
    }

    @Test
    public void userSyncUploadsChangedStatesAndTakesTheServersBack() throws Exception {
        insert(DatabaseContract.Bookmarks.CONTENT_URI, "bookmarkable_id", 9301, "bookmarkable_type", "Topic", "context_id", 0, "context_type", "");
        // Exists only on the server; the expected "server:1" below is this row read back locally
        // after the sync, with trial_mode true coming out as 1.
        mStore.create("purchase_receipts", json("{\"user_id\":9300,\"purchase_order_id\":9302,\"platform_receipt\":\"server\",\"trial_mode\":true}"));

        SyncUserService.enqueueWork(mContext);
        // Blocks until the empty task runs, which is after the work queued ahead of it on the
        // executor.
        SyncUtils.sExecutor.submit(() -> { }).get();

        // The server's bookmarks for user_id 9300, reduced to their bookmarkable_id strings, show
        // the one local bookmark was uploaded.
        assertEquals(List.of("9301"), column(mStore.list("bookmarks", Map.of("user_id", "9300")), "bookmarkable_id"));
        // The local bookmark is flagged synced once the upload has gone through.
        assertEquals(List.of("1"), read(DatabaseContract.Bookmarks.CONTENT_URI, "synced"));
        // read takes a SQL expression as its column, so platform_receipt and trial_mode come back
        // joined into one string per row.
        assertEquals(List.of("server:1"), read(DatabaseContract.PurchaseReceipts.CONTENT_URI, "platform_receipt || ':' || trial_mode"));
        assertEquals("Ada", AssetHelper.loadUser(mContext, USER).getFirstName());

        // a change to the same row updates the server's record of it
        insert(DatabaseContract.Bookmarks.CONTENT_URI, "bookmarkable_id", 9301, "bookmarkable_type", "Topic", "context_id", 0, "context_type", "", "deleted", 1);
        SyncUserService.enqueueWork(mContext);
        SyncUtils.sExecutor.submit(() -> { }).get();
        // A single-item list means the second upload changed the existing server record instead of
        // adding a second one.
        assertEquals(List.of("1"), column(mStore.list("bookmarks", Map.of("user_id", "9300")), "deleted"));
    }

    @Test
    public void userSyncKeepsAnAnsweredCardsStateWithItsAnswerAndTakesAChangeMadeOnTheServer() throws Exception {
        // Gives the card a red, incorrect state with the answer at index 1 selected, then saves it
        // locally before any sync.
        FlashcardAsset card = AssetHelper.loadFlashcard(mContext, 1, 1);
        card.setFlashcardState(new FlashcardState(1, 1, FlashcardStatus.getInstance(mContext).red));
        card.getFlashcardState().setCorrect(false);
        card.getAnswers().get(1).setSelected(true);
        AssetHelper.saveFlashcardState(mContext, card);
        // The local state rows' _id values, compared after the sync to show the rows were kept
        // rather than replaced.
        List<String> stored = read(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_states._id");

        SyncUserService.enqueueWork(mContext);
        SyncUtils.sExecutor.submit(() -> { }).get();
        assertEquals(stored, read(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_states._id"));
        assertTrue(AssetHelper.loadFlashcard(mContext, 1, 1).getAnswers().get(1).isSelected());

        // Lets a few milliseconds pass so the server change cannot share a clock reading with the
        // sync just finished.
        Thread.sleep(5);
        // Upserts the server state keyed on user_id and flashcard_id, turning correct from the
        // local false into 1.
        mStore.upsert("flashcard_states", Map.of("user_id", "9300", "flashcard_id", "1"), json("{\"correct\":1}"));
        SyncUserService.enqueueWork(mContext);
        SyncUtils.sExecutor.submit(() -> { }).get();
        assertEquals(List.of("1"), read(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_states.correct"));
    }

    @Test
    public void contentSyncBringsWhatChangedOnTheServer() throws Exception {
        mStore.put("topics", 9310, json("{\"title\":\"First\"}"));
        // setupSyncAccount runs before syncContent in each content test.
        SyncUtils.setupSyncAccount(mContext);
        SyncUtils.syncContent();
        SyncUtils.sExecutor.submit(() -> { }).get();
        // Topic 9310 is read through its own URI, so the list holds only that topic's title.
        assertEquals(List.of("First"), read(DatabaseContract.Topics.buildTopicUri("9310"), "topics.title"));

        Thread.sleep(5);
        // Replaces the record under the same id, so the next sync must update the local topic
        // rather than add another.
        mStore.put("topics", 9310, json("{\"title\":\"Second\"}"));
        SyncUtils.syncContent();
        SyncUtils.sExecutor.submit(() -> { }).get();
        assertEquals(List.of("Second"), read(DatabaseContract.Topics.buildTopicUri("9310"), "topics.title"));
    }

    @Test
    public void contentSyncBringsCrossSellsThatTheScreenListsByTitleAndOpens() throws Exception {
        // cta_link is the address the row is expected to open in the last assertion of this test.
        mStore.put("cross_sells", 9330, json("{\"title\":\"Lab Values\",\"cta_link\":\"https://www.example.com/apps/labs\"}"));
        SyncUtils.setupSyncAccount(mContext);
        SyncUtils.syncContent();
        SyncUtils.sExecutor.submit(() -> { }).get();

        NavigationItemAsset crossSells = new NavigationItemAsset();
        crossSells.setNavigationDestination("cross_sells");
        Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, crossSells);
        // The NavigationItemAsset naming the cross_sells destination travels in a bundle under
        // KEY_NAVIGATION_ITEM_ASSET, and that bundle under KEY_INTENT_EXTRA.
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class,
                new Intent(mContext, ViewActivity.class).putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle)).setup().get();
        ListView list = activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Builds each row through the adapter and collects the text of its R.id.content view, in
        // adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString());
        }
        // The seeded ones, then the server's.
        assertEquals(List.of("Pharmacology Flashcards", "Anatomy Atlas", "Dosage Calculations", "Lab Values"), titles);
        // Row 3 is "Lab Values", the server's cross-sell, per the order asserted just above.
        list.getAdapter().getView(3, null, list).performClick();
        // The click is expected to start an activity whose data is the cta_link URI.
        assertEquals(Uri.parse("https://www.example.com/apps/labs"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void downloadStatesTakesTheServersStatesButNotOverUnsyncedChanges() {
        // Two server states; topic 9321 also gets a local row with no synced value, which the
        // expected "9321:started:0" shows reads back as 0.
        mStore.create("topic_states", json("{\"user_id\":9300,\"topic_id\":9320,\"status\":\"viewed\"}"));
        mStore.create("topic_states", json("{\"user_id\":9300,\"topic_id\":9321,\"status\":\"viewed\"}"));
        insert(DatabaseContract.TopicStates.CONTENT_URI, "topic_id", 9321, "status", "started");

        // Called directly on the test thread, so no executor wait is needed here.
        SyncUtils.downloadStates(mContext, AssetHelper.loadUser(mContext, USER));

        // 9320 arrives from the server marked synced 1, while 9321 keeps the local unsynced
        // "started" instead of the server's "viewed"; rows sort by the expression, so 9320 comes
        // first.
        assertEquals(List.of("9320:viewed:1", "9321:started:0"), read(DatabaseContract.TopicStates.CONTENT_URI, "topic_id || ':' || status || ':' || synced"));
        assertEquals("Ada", AssetHelper.loadUser(mContext, USER).getFirstName());
    }

    @Test
    public void userSyncBringsTheServersPossibilityOfPassingToItsWidget() throws Exception {
        // A server figure of 72 from 40 answered questions; the message asserted below repeats
        // both numbers.
        mStore.create("possibility_of_passing", json("{\"user_id\":9300,\"possibility_of_passing\":72,\"questions_answered\":40}"));
        SyncUtils.downloadStates(mContext, AssetHelper.loadUser(mContext, USER));

        // Ready; a tap on it, then on the message's button, shows the figure, which the widget shows from then on.
        TextView details = possibilityOfPassingWidget();
        assertEquals(mContext.getString(R.string.possibility_of_passing_ready), details.getText().toString());
        ((View) details.getParent()).performClick();
        // Runs the main looper's pending work so the dialog opened by the click is showing before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your possibility of passing is 72%, worked out from the 40 questions you answered.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // Calls the helper again, which builds a new dashboard activity, so the figure must come
        // from stored data rather than the earlier screen.
        assertEquals("Possibility of passing: 72%", possibilityOfPassingWidget().getText().toString());
    }

    @Test
    public void thePossibilityMessageShowingAsTheScreenTurnsStillGoesOnToTheFigure() throws Exception {
        mStore.create("possibility_of_passing", json("{\"user_id\":9300,\"possibility_of_passing\":72,\"questions_answered\":40}"));
        SyncUtils.downloadStates(mContext, AssetHelper.loadUser(mContext, USER));
        ((View) possibilityOfPassingWidget().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Destroys and rebuilds the dashboard activity that possibilityOfPassingWidget stored in
        // mDashboard, with the message dialog opened just before.
        mDashboard.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your possibility of passing is 72%, worked out from the 40 questions you answered.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    /**
     * The possibility of passing widget's text on the seeded home dashboard, once loaded.
     */
    private TextView possibilityOfPassingWidget() throws InterruptedException {
        // Creates Picasso's content provider, which hands Picasso the context its default instance
        // needs, before the dashboard is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        NavigationItemAsset dashboard = new NavigationItemAsset();
        dashboard.setNavigationDestination("dashboard");
        dashboard.setResourceId(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, dashboard);
        mDashboard = Robolectric.buildActivity(ViewActivity.class,
                new Intent(mContext, ViewActivity.class).putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle)).setup();
        ViewActivity activity = mDashboard.get();
        // Polls up to 500 times, sleeping 10 ms and running the main looper each turn (about 5 s
        // in all), until pop_details exists and has text; on timeout the view is returned as it
        // is, possibly null or empty.
        for (int i = 0; i < 500 && (activity.findViewById(R.id.pop_details) == null
                || ((TextView) activity.findViewById(R.id.pop_details)).length() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.findViewById(R.id.pop_details);
    }

    @Test
    public void serverDownSyncsFailAndKeepLocalChanges() {
        insert(DatabaseContract.Bookmarks.CONTENT_URI, "bookmarkable_id", 9301, "bookmarkable_type", "Topic", "context_id", 0, "context_type", "");
        // With the server stopped, both syncs below must fail.
        mServer.getServer().stop();

        // onHandleWork is called directly with WORK_ALL and must report failure by returning
        // false; downloadContent likewise.
        assertFalse(SyncUserService.onHandleWork(mContext, SyncUserService.WORK_ALL));
        assertFalse(SyncUtils.downloadContent(mContext));
        // The bookmark stays unsynced and the local first name stays "Local".
        assertEquals(List.of("0"), read(DatabaseContract.Bookmarks.CONTENT_URI, "synced"));
        assertEquals("Local", AssetHelper.loadUser(mContext, USER).getFirstName());
    }

    private static JsonObject json(String text) {
        // Throws if the text is not a JSON object.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Collects the field as a string from each record in list order; a record without the field
     * makes get return null and so throws a NullPointerException.
     */
    private static List<String> column(List<JsonObject> records, String field) {
        List<String> values = new ArrayList<>();
        for (JsonObject record : records) {
            values.add(record.get(field).getAsString());
        }
        return values;
    }

    /**
     * pairs alternate column name and value; each value is stored as its String.valueOf text, so
     * 9301 goes in as "9301", and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        mResolver.insert(uri, values);
    }

    private List<String> read(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // The column serves as both projection and sort order, so values come back sorted by that
        // column or expression; with no selection, every row the URI covers is read.
        Cursor cursor = mResolver.query(uri, new String[]{column}, null, null, column);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }
}
