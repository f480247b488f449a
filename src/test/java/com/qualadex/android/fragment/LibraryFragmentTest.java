/*
 * Drives the library screen inside a ViewActivity under Robolectric, using provider rows that
 * setUp writes before each test. Each test starts the activity from a navigation item and polls
 * with waitFor until the loaders have filled the RecyclerView. It then reads what is shown through
 * the texts and titles helpers, which walk the view tree. Dialogs opened by buttons are taken as
 * the activity's second fragment and laid out by hand so their rows can be clicked. Outcomes are
 * checked on screen, in provider tables such as bookmarks, or in the arguments of the fragment
 * that replaces the library.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The library screen on rows inserted through the provider: primary tag Body (secondary tags Heart,
 * with a topic and a clip, and Lungs, with nothing) and primary tag Mind (secondary tag Memory).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1500dp")
public class LibraryFragmentTest {

    /**
     * Stored under active_user_id in the default shared preferences before any screen starts.
     */
    private static final int USER = 9500;

    /**
     * The application context; its content resolver both seeds the rows and reads back the ones
     * the tests check.
     */
    private Context mContext;

    /**
     * Runs before each test in a fixed order: user preference, wipe of all library taggings, tag
     * and tagging rows, then the asset batch.
     */
    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        Analytics.initialize(mContext);
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", USER).commit();
        ContentResolver resolver = mContext.getContentResolver();
        // The library is made of these tags alone, not the seeded ones.
        resolver.delete(DatabaseContract.LibraryTaggings.CONTENT_URI, null, null);
        // Each row is tag id, tag name, tagging id and parent tagging id. A parent of 0 makes a
        // primary tag, so Heart (9611) and Lungs (9612) hang under Body's tagging 9601, and Memory
        // hangs under Mind's 9602.
        Object[][] tags = {{9501, "Body", 9601, 0}, {9502, "Mind", 9602, 0}, {9511, "Heart", 9611, 9601},
                {9512, "Lungs", 9612, 9601}, {9521, "Memory", 9621, 9602}};
        for (Object[] tag : tags) {
            ContentValues values = new ContentValues();
            values.put("id", (Integer) tag[0]);
            values.put("name", (String) tag[1]);
            values.put("visibility", 1);
            resolver.insert(DatabaseContract.Tags.CONTENT_URI, values);
            values = new ContentValues();
            values.put("id", (Integer) tag[2]);
            values.put("tag_id", (Integer) tag[0]);
            // The tagging id doubles as the sort order, so Body (9601) sorts before Mind (9602)
            // and Heart (9611) before Lungs (9612).
            values.put("sort_order", (Integer) tag[2]);
            values.put("parent_id", (Integer) tag[3]);
            resolver.insert(DatabaseContract.LibraryTaggings.CONTENT_URI, values);
        }
        // Only fields carrying Gson's @Expose annotation are filled from the JSON below.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Each tag_ids pair names a primary and a secondary tag, so Pulse and Beat clip sit under
        // Body and Heart, and Recall under Mind and Memory; Lungs gets no asset.
        operations.addAll(gson.fromJson("{\"id\":9701,\"title\":\"Pulse\",\"topic_type\":\"Standard\",\"content\":\"<p>Beats</p>\","
                + "\"tag_ids\":[9501,9511]}", TopicAsset.class).createInsertDatabaseOperations());
        operations.addAll(gson.fromJson("{\"id\":9702,\"name\":\"Beat clip\",\"content_content_type\":\"audio/mpeg\","
                + "\"tag_ids\":[9501,9511]}", AttachmentAsset.class).createInsertDatabaseOperations());
        operations.addAll(gson.fromJson("{\"id\":9703,\"title\":\"Recall\",\"topic_type\":\"Standard\",\"tag_ids\":[9502,9521]}",
                TopicAsset.class).createInsertDatabaseOperations());
        // Pre-incremented in the loop, so the three associations get ids 9801, 9802 and 9803.
        int associationId = 9800;
        for (String asset : new String[]{"9701,Topic", "9702,Attachment", "9703,Topic"}) {
            // For example, "9702,Attachment" splits into the asset id and the asset type that are
            // spliced into the association JSON.
            String[] parts = asset.split(",");
            operations.addAll(gson.fromJson("{\"id\":" + (++associationId) + ",\"asset_id\":" + parts[0] + ",\"asset_type\":\""
                    + parts[1] + "\",\"visibility\":true}", ProductAssociation.class).createInsertDatabaseOperations());
        }
        // All topic, attachment and association inserts go through a single applyBatch call on the
        // app's authority.
        resolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
    }

    @Test
    public void libraryShowsTaggedAssetsBookmarksATopicAndReloadsForAnotherCategory() {
        ViewActivity activity = start(library());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Polls because the loaders fill the list off the main thread; Pulse is the last title
        // expected.
        waitFor(() -> texts(list).contains("Pulse"));
        // Expected order: the primary tag header, the Categories button, the secondary tag Heart
        // with View All, then its cards. Lungs holds no asset and does not appear.
        assertEquals(List.of("Body", "Categories", "Heart", "View All", "Beat clip", "Pulse"), titles(list));

        // The topic card's bookmark is saved in the secondary tag's library place.
        RecyclerView carousel = list.getChildAt(1).findViewById(R.id.recycler_view);
        // Child 1 of the list is the Heart carousel, and its child 1 is Pulse, following the Beat
        // clip, Pulse order checked above.
        View bookmark = carousel.getChildAt(1).findViewById(R.id.image_bookmark_holder);
        bookmark.performClick();
        assertTrue(bookmark.isSelected());
        // Exactly one live bookmark must exist on topic 9701 whose context is Heart's tagging
        // 9611, not Body's 9601.
        try (Cursor cursor = mContext.getContentResolver().query(DatabaseContract.Bookmarks.CONTENT_URI, null,
                "bookmarkable_id=9701 AND bookmarkable_type='Topic' AND deleted=0 AND context_id=9611 AND context_type='LibraryTagging'",
                null, null)) {
            assertEquals(1, cursor.getCount());
        }

        // Child 0 is the Body header row, which holds the Categories button.
        list.getChildAt(0).findViewById(R.id.btn_categories).performClick();
        RecyclerView choices = dialogList(activity);
        // The choices list starts with its own Categories heading, so child 2 is Mind.
        assertEquals(List.of("Categories", "Body", "Mind"), texts(choices));
        choices.getChildAt(2).performClick();
        waitFor(() -> texts(list).contains("Recall"));
        // Mind replaces Body throughout, with Memory as the secondary tag and Recall as its only
        // card.
        assertEquals(List.of("Mind", "Categories", "Memory", "View All", "Recall"), titles(list));
    }

    @Test
    public void viewAllListsTheTagsAssetsAndTheSortDialogReversesThem() {
        ViewActivity activity = start(library());
        RecyclerView carousels = activity.findViewById(R.id.recycler_view);
        waitFor(() -> texts(carousels).contains("Pulse"));
        // Opened in this same screen, in place of the library.
        carousels.getChildAt(1).findViewById(R.id.view_all).performClick();
        // Runs the fragment transaction that swaps in the view-all screen.
        idle();
        // Three children means the header plus Beat clip and Pulse, which are read at positions 1
        // and 2.
        waitFor(() -> page(activity) != null && page(activity).getChildCount() == 3);
        RecyclerView page = page(activity);
        assertEquals(List.of("Beat clip", "Pulse"), List.of(title(page, 1), title(page, 2)));

        // The header at child 0 carries the sort button; child 2 of the sort dialog is the choice
        // the assertions expect to reverse the order.
        page.getChildAt(0).findViewById(R.id.btn_sort).performClick();
        dialogList(activity).getChildAt(2).performClick();
        // Advances the main looper's clock by one second so the re-sorted list is bound and laid
        // out before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Pulse", "Beat clip"), List.of(title(page, 1), title(page, 2)));

        // The row opens the topic it shows, not the one at its unsorted place.
        page.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The fragment opened from the row takes R.id.container, and its arguments carry the
        // navigation item it was opened with.
        NavigationItemAsset opened = activity.getSupportFragmentManager().findFragmentById(R.id.container).requireArguments()
                .getParcelable("key_navigation_item_asset");
        assertEquals("topic", opened.getNavigationDestination());
        // 9701 is Pulse, which sits at position 1 after the reversal.
        assertEquals(9701, opened.getResourceId());
    }

    @Test
    public void viewAllCountsTheReadTopicCompletedAndThePlayedClipInProgress() {
        // Opens topic 9701 in its own ViewActivity and waits for its rows, before the library
        // counts it.
        NavigationItemAsset topic = new NavigationItemAsset();
        topic.setNavigationDestination("topic");
        topic.setResourceId(9701);
        ViewActivity reader = start(topic);
        RecyclerView rows = reader.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Starts clip 9702 from the reader. The launched intent is then captured and used to build
        // a PlayerActivity, which is set up and then paused.
        MediaHelper.startMediaAttachments(reader, AssetHelper.loadAttachment(mContext.getContentResolver(), 9702), null);
        Robolectric.buildActivity(PlayerActivity.class, shadowOf(reader).getNextStartedActivity()).setup().pause();

        ViewActivity activity = start(library());
        RecyclerView carousels = activity.findViewById(R.id.recycler_view);
        waitFor(() -> texts(carousels).contains("Pulse"));
        carousels.getChildAt(1).findViewById(R.id.view_all).performClick();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Waits for four tabs, and for the last tab's label to carry a count in parentheses,
        // before reading the labels.
        waitFor(() -> tabs.getTabCount() == 4 && String.valueOf(tabs.getTabAt(3).getText()).contains("("));
        // Expected: Pulse, which was read, counted as Completed; Beat clip, which was played,
        // counted as In Progress; none Not Started. Tab 0 is not checked.
        assertEquals(List.of("Not Started (0)", "In Progress (1)", "Completed (1)"), List.of(tabs.getTabAt(1).getText().toString(),
                tabs.getTabAt(2).getText().toString(), tabs.getTabAt(3).getText().toString()));
    }

    /**
     * A navigation item with destination "library" and nothing else; the tests see it open on the
     * first primary tag, Body.
     */
    private static NavigationItemAsset library() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("library");
        return navigationItemAsset;
    }

    /**
     * Nests the item in a Bundle under key_navigation_item_asset, which goes into the intent as
     * key_intent_extra. setup() drives the activity through create, start and resume, so its views
     * exist on return.
     */
    private ViewActivity start(NavigationItemAsset navigationItemAsset) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        Intent intent = new Intent(mContext, ViewActivity.class).putExtra("key_intent_extra", bundle);
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    private static RecyclerView dialogList(ViewActivity activity) {
        // Idles so the dialog's commit runs, then takes fragment index 1, the one after the
        // screen's own fragment. Its root view is a RecyclerView, and measuring and laying it out
        // at 800 by 1600 pixels creates the rows so getChildAt can return them.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
        RecyclerView recyclerView = (RecyclerView) dialog.requireView();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 800, 1600);
        return recyclerView;
    }

    /** The list of the view-all screen's first tab, once laid out. */
    private static RecyclerView page(ViewActivity activity) {
        return activity.findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws there.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.media_title)).getText().toString();
    }

    /** The texts shown, leaving out those of the cards' empty meta data and status views. */
    private static List<String> titles(View view) {
        List<String> texts = texts(view);
        // Drops empty texts, texts starting with "~" and any text containing a digit; a real title
        // containing a digit would be dropped too.
        texts.removeIf(text -> text.isEmpty() || text.startsWith("~") || text.matches(".*\\d.*"));
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first in child order. Only a TextView's own visibility is checked, so the children
        // of a hidden ViewGroup are still walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        // Runs everything already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the loaders' worker threads finish and their results reach the main thread. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each a 10 ms real sleep for worker threads followed by 20 ms of
        // main-looper time so their posted results are delivered. That is about five seconds of
        // wall time at most before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turned into an AssertionError because waitFor declares no checked exception.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
