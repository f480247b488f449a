/*
 * Exercises the dashboard loaders by calling loadInBackground directly on the test thread. The
 * rows come from the content provider and belong to one active user set in setUp. Each test seeds
 * only the tables its loader reads: navigation items, categories and owned assets for
 * WidgetLoader; dashboards and widgets for DashboardWidgetLoader and WidgetCarouselLoader; a
 * stored test date for CountdownLoader; and state rows for the possibility-of-passing, checklist,
 * resume and recommended-queue loaders. The load helper also delivers each WidgetLoader result,
 * because refreshViews is checked across delivered results. The countdown tests swap the default
 * time zone and restore it in finally.
 */
package com.qualadex.android.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The rules of the dashboard's loaders, on rows inserted through the provider (ids from 9900 up).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetLoadersTest {

    /**
     * The active user's id, also written into every user_id column below so that the state rows
     * belong to this user.
     */
    private static final int USER = 9900;
    /**
     * One day in milliseconds; the long literal makes products such as 3 * DAY long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", USER).commit();
        // The row for the active user set just above.
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "first_name", "Ada", "previewer", 0);
    }

    @Test
    public void widgetItemsCountOwnedAssetsAndRefreshOnlyWhenChanged() {
        // A navigation item in group 9902 that lists attachment categories. Its resource_id 9903
        // is used as the category type of the categories below.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9901, "name", "Media", "navigation_group_id", 9902,
                "navigation_destination", "attachment_categories", "resource_id", 9903, "sort_order", 1);
        // Two published top-level categories, 9904 and 9905, each associated with one visible
        // Attachment asset, give a total of 2.
        for (int category = 9904; category <= 9905; category++) {
            insert(DatabaseContract.Categories.CONTENT_URI, "id", category, "category_type_id", 9903, "parent_category_id", 0, "published", 1);
            insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id", category, "category_id", category, "asset_id", category,
                    "asset_type", "Attachment", "visibility", 1);
        }
        // The user owns the first category through a current receipt.
        insert(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "purchase_order_id", 9906, "category_id", 9904);
        // Ties the user to order 9906, and so to category 9904 through the link row above, making
        // 1 of the 2 assets purchased.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", 9906, "platform_receipt", "r", "user_id", USER,
                "starts_at", 0, "expires_at", 0);

        // The same loader is reused, so each load after the first can be compared with the result
        // delivered before it.
        WidgetLoader loader = new WidgetLoader(mContext, 9902, true);
        WidgetLoader.Data data = load(loader);
        // The first load has nothing delivered before it, so the views must be refreshed.
        assertTrue(data.refreshViews);
        NavigationItemAsset item = data.navigationItemAssets.get(0);
        // Purchased 1 (category 9904) out of total 2 (9904 and 9905).
        assertEquals(List.of(1, 2), List.of(item.getPurchasedAssetsCount(), item.getTotalAssetsCount()));
        // The data is unchanged since the last delivered result, so no refresh is reported.
        assertFalse(load(loader).refreshViews);
        // Inserts id 9901 again with a new name; the next load sees the name change and asks for a
        // refresh.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9901, "name", "Library", "navigation_group_id", 9902,
                "navigation_destination", "attachment_categories", "resource_id", 9903, "sort_order", 1);
        data = load(loader);
        assertTrue(data.refreshViews);
        assertEquals("Library", data.navigationItemAssets.get(0).getName());
        // With the flag false the same item comes back with a total of 0, so the asset counts are
        // only worked out when the flag is true.
        assertEquals(0, new WidgetLoader(mContext, 9902, false).loadInBackground().navigationItemAssets.get(0).getTotalAssetsCount());
    }

    @Test
    public void dashboardWidgetsComeInOrderWithoutHiddenOnesAndCarouselsCarryTheirCards() {
        insert(DatabaseContract.AppDashboards.CONTENT_URI, "id", 9910, "name", "Home", "platform", "mobile");
        // Each row is {widget id, name, sort_order, hidden}. Insertion order differs from sort
        // order, and the third widget is hidden.
        Object[][] widgets = {{9911, "Second", 2, 0}, {9912, "First", 1, 0}, {9913, "Hidden", 3, 1}};
        for (Object[] widget : widgets) {
            insert(DatabaseContract.DashboardWidgets.CONTENT_URI, "id", widget[0], "name", widget[1], "widget_type", "carousel",
                    "navigation_group_id", 9914);
            insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI, "app_dashboard_id", 9910, "dashboard_widget_id", widget[0],
                    "sort_order", widget[2], "hidden", widget[3]);
        }
        NavigationItemAsset dashboard = new NavigationItemAsset();
        dashboard.setResourceId(9910);
        Bundle args = new Bundle();
        // The loader finds the dashboard through this item's resource id (9910), passed under the
        // argument key it reads.
        args.putParcelable("key_navigation_item_asset", dashboard);
        List<String> names = new ArrayList<>();
        for (DashboardWidgetAsset widget : new DashboardWidgetLoader(mContext, args).loadInBackground()) {
            names.add(widget.getName());
        }
        // Ordered by sort_order (First 1, Second 2), with the hidden widget left out.
        assertEquals(List.of("First", "Second"), names);

        // An item in the carousel's group 9914 that opens group 9916, whose single item 9917
        // becomes the row's card.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9915, "name", "More", "navigation_group_id", 9914,
                "navigation_destination", "navigation_group", "resource_id", 9916, "sort_order", 1);
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9917, "name", "Card", "navigation_group_id", 9916, "sort_order", 1);
        NavigationItemAsset row = new WidgetCarouselLoader(mContext, 9914, false).loadInBackground().navigationItemAssets.get(0);
        ArrayList<NavigationItemAsset> cards = row.getExtraBundle().getParcelableArrayList("extra_cards");
        assertEquals("Card", cards.get(0).getName());
        // The description counts the cards of the nested group, singular for one.
        assertEquals("1 item", row.getExtraBundle().getString("extra_description"));
    }

    @Test
    public void countdownShowsDaysUntilTheTestAndNothingWithoutOrAfterIt() {
        // One loader reused throughout; each call reads whatever test date is stored at that
        // moment.
        CountdownLoader loader = new CountdownLoader(mContext, null);
        // No test date is stored yet, so there is no countdown.
        assertNull(loader.loadInBackground());
        setTestDate(System.currentTimeMillis() + 3 * DAY);
        assertEquals("3 days until your test", loader.loadInBackground());
        setTestDate(System.currentTimeMillis());
        assertEquals("Your test is today", loader.loadInBackground());
        // A date already past gives no text, as does having no date at all.
        setTestDate(System.currentTimeMillis() - 2 * DAY);
        assertNull(loader.loadInBackground());
    }

    @Test
    public void countdownCountsWholeDaysAcrossAClockChange() {
        TimeZone zone = TimeZone.getDefault();
        // The current month is read in GMT because the zone set next has a raw offset of 0.
        int month = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.MONTH);
        // clocks go an hour forward on the 1st two months on, and back on the 1st of this month next year
        TimeZone.setDefault(new SimpleTimeZone(0, "Test", (month + 2) % 12, 1, 0, 0, month, 1, 0, 0));
        try {
            Calendar today = Calendar.getInstance();
            // the exam date as its local midnight, as the profile screen stores it
            setTestDate(new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 200).getTimeInMillis());
            assertEquals("200 days until your test", new CountdownLoader(mContext, null).loadInBackground());
        } finally {
            // Restores the original zone so the tests that follow are unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void possibilityOfPassingIsShownOnceWorkedOutAndItsTermsAccepted() {
        PossibilityOfPassingLoader loader = new PossibilityOfPassingLoader(mContext, null);
        // Type 1 when no possibility-of-passing state exists for the user.
        assertEquals(1, loader.loadInBackground().type);
        insert(DatabaseContract.PossibilityOfPassingState.CONTENT_URI, "possibility_of_passing", 72, "questions_answered", 40,
                "user_id", USER);
        PossibilityOfPassingLoader.Data data = loader.loadInBackground();
        // Type 2 once a state row with 72% over 40 answered questions exists, before the terms are
        // accepted.
        assertEquals(2, data.type);
        data.acceptTerms(mContext, true);
        data = loader.loadInBackground();
        // Type 3 only after acceptTerms(true), now with the percentage and question count in its
        // texts.
        assertEquals(3, data.type);
        assertEquals("Possibility of passing: 72%", data.detailInfo);
        assertTrue(data.statsInfo.contains("40"));
    }

    @Test
    public void checklistHasItsItemsInOrderAndAStateOnlyOnceTheUserHasOne() {
        insert(DatabaseContract.Checklists.CONTENT_URI, "id", 9920, "context", "Checklist9920", "display_name", "Get started");
        // Item 9921 has sort_order 2 and 9922 has sort_order 1, so the loader must reorder them.
        insert(DatabaseContract.ChecklistItems.CONTENT_URI, "id", 9921, "checklist_id", 9920, "sort_order", 2);
        insert(DatabaseContract.ChecklistItems.CONTENT_URI, "id", 9922, "checklist_id", 9920, "sort_order", 1);
        ChecklistLoader loader = new ChecklistLoader(mContext, "Checklist9920");
        ChecklistAsset checklist = loader.loadInBackground();
        assertEquals(List.of(9922, 9921), List.of(checklist.getChecklistItems().get(0).getId(), checklist.getChecklistItems().get(1).getId()));
        // No state row exists for the user yet, so the state is null rather than empty.
        assertNull(checklist.getChecklistState());
        insert(DatabaseContract.ChecklistStates.CONTENT_URI, "checklist_id", 9920, "completed_checklist_item_ids", "[9921]", "user_id", USER);
        // The completed ids are read from the stored JSON array text.
        assertEquals(List.of(9921), loader.loadInBackground().getChecklistState().getCompletedChecklistItemIds());
    }

    @Test
    public void resumeIsTheCategoryStudiedLastWithTheUsersProgress() {
        insert(DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 9930, "name", "Unanswered");
        insert(DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 9931, "name", "Red");
        insert(DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 9932, "name", "Green");
        // Resets FlashcardStatus after the status rows are inserted.
        FlashcardStatus.destroy();
        // resource_id 9934 is the category type shared by both categories below.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9933, "navigation_destination", "flashcard_categories", "resource_id", 9934);
        for (int category = 9935; category <= 9936; category++) {
            insert(DatabaseContract.Categories.CONTENT_URI, "id", category, "name", "C" + category, "category_type_id", 9934, "published", 1);
        }
        // Flashcards 9940 and 9941 go in category 9935, and 9942 and 9943 in 9936, each through a
        // visible V3Flashcard association.
        for (int flashcard = 9940; flashcard <= 9943; flashcard++) {
            int category = flashcard < 9942 ? 9935 : 9936;
            insert(DatabaseContract.Flashcards.CONTENT_URI, "id", flashcard, "question", "q");
            insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id", flashcard, "category_id", category, "asset_id", flashcard,
                    "asset_type", "V3Flashcard", "visibility", 1);
        }
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 9942, "category_id", 9936, "flashcard_status_id", 9932,
                "mobile_created_at", 1000);
        // This red answer in 9935 has the later mobile_created_at (2000 against 1000), so 9935 is
        // the category studied last.
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 9940, "category_id", 9935, "flashcard_status_id", 9931,
                "mobile_created_at", 2000);
        ResumeLoader.ResumeData resume = new ResumeLoader(mContext, null).loadInBackground();
        assertEquals("C9935", resume.title);
        assertEquals("flashcard_categories", resume.categoryAsset.getNavigationDestination());
        // Category 9935 holds 2 flashcards, of which 1 is answered; it is red, and there is no
        // green.
        assertEquals(List.of(2, 1, 1, 0), List.of(resume.total, resume.totalAnswered, resume.red, resume.green));
        // No purchase receipt is inserted in this test.
        assertTrue(resume.locked);
    }

    @Test
    public void recommendedQueueHoldsTheItemsOfTheAnswersChosen() {
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9950, "name", "Pharmacology");
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9951, "name", "Anatomy");
        // Two answers to the same flashcard 9954, each pointing at a different navigation item.
        insert(DatabaseContract.Answers.CONTENT_URI, "id", 9952, "flashcard_id", 9954, "navigation_item_id", 9950);
        insert(DatabaseContract.Answers.CONTENT_URI, "id", 9953, "flashcard_id", 9954, "navigation_item_id", 9951);
        // The user's response chose only answer 9953, which points at Anatomy.
        insert(DatabaseContract.QuestionnaireState.CONTENT_URI, "question_id", 9954, "questionnaire_id", 1, "hlt_user_id", USER,
                "response", "[9953]", "timestamp", 1);
        // 9954 is the question whose stored response selects the items.
        List<NavigationItemAsset> items = new WidgetRecommendedQueueLoader(mContext, 9954, false).loadInBackground().navigationItemAssets;
        assertEquals(1, items.size());
        assertEquals("Anatomy", items.get(0).getName());
    }

    /**
     * Loads and then delivers, so the loader holds this result when the next load asks whether
     * views need refreshing.
     */
    private static WidgetLoader.Data load(WidgetLoader loader) {
        WidgetLoader.Data data = loader.loadInBackground();
        loader.deliverResult(data);
        return data;
    }

    private void setTestDate(long date) {
        // Each call inserts another entry under the same key, and the loader's answers follow the
        // latest one. The date is stored as its decimal text.
        insert(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "key", "estimated_test_date", "value", date);
    }

    /**
     * Inserts one row from alternating column names and values, each stored as its String.valueOf
     * text. An odd number of arguments throws ArrayIndexOutOfBoundsException on the last name.
     */
    private void insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mResolver.insert(uri, values);
    }
}
