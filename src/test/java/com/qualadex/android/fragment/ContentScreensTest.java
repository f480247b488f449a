/*
 * Opens content screens on the database already in the provider and checks their lists, locks,
 * statuses and where taps lead. Screens are built as ViewActivity, ViewPagerActivity or
 * InteractiveCaseStudyActivity from intents. start() builds a fresh activity per call; waitFor and
 * idle let loaders deliver; layout() gives RecyclerViews their children; and the shadow's next
 * started intent shows where a tap went. ownOrder grants a purchase by inserting a receipt and
 * making PurchaseOrderHelper recreate its data. Quizzes are answered by building the
 * ViewPagerActivity a tap started and flipping the QuestionContainerFragment shown in it.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WidgetCarouselLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.HighlightableTextView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The content screens FragmentFactory opens, in ViewActivity, on the seeded database (no purchase
 * unless a test gives the user the free order).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * The user id that setUp activates and inserts; other seeded rows leave user_id out.
     */
    private static final int USER = 9700;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Analytics.initialize(mContext);
        // Registering PicassoProvider gives Picasso's default instance a context under
        // Robolectric, where manifest providers are not started for it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserHelper.setActiveUser(mContext, USER);
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "email", "learner@example.com");
        // The purchase snapshot of an earlier test's database must not be used.
        ReflectionHelpers.setStaticField(PurchaseOrderHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PurchaseOrderHelper.class, "sData", null);
    }

    @Test
    public void quizCategoryStartsAQuizThatIsOfferedToContinueAndShowsInProgress() {
        ownFreeOrder();
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "2"));
        ListView list = activity.findViewById(R.id.list);
        // the header, then the published category (not the unpublished one)
        assertEquals(2, list.getCount());
        // getView with a null convertView builds the row from the current data each time it is
        // called.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Fundamentals", text(row, R.id.category));
        assertEquals("Not Started", text(row, R.id.status));
        assertEquals(View.GONE, row.findViewById(R.id.btn_lock).getVisibility());

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The started pager carries the quiz's 8 cards in KEY_ASSETS.
        assertEquals(8, intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS).size());
        assertEquals("quiz", intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA)
                .<NavigationItemAsset>getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET).getNavigationDestination());

        // the quiz is under way: the row says so, the Progress screen lists it, reopening asks
        row = list.getAdapter().getView(1, null, list);
        assertEquals("In Progress - 0 of 8 Completed", text(row, R.id.status));
        // Two rows on Progress: the header and the one quiz in progress.
        assertEquals(2, ((ListView) start(item("progress", 0)).findViewById(R.id.list)).getCount());
        row.performClick();
        // Reopening a quiz in progress asks first: Continue is the positive button and Start Over
        // the neutral one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Start Over", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // the terms are not the free order's
        ViewActivity terms = start(AssetHelper.loadNavigationItem(mContext, "30"));
        ListView termList = terms.findViewById(R.id.list);
        termList.getAdapter().getView(1, null, termList).performClick();
        // The free order does not include the terms, so their row leads to UpgradeActivity.
        assertEquals("upgrade", startedItem(terms, UpgradeActivity.class).getNavigationDestination());
    }

    @Test
    public void aMemberFindsTermsProgressAndQuizSetsAmongTheStudyToolsAndRatesATerm() {
        ownOrder(2);
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "10"));
        RecyclerView rows = (RecyclerView) fragment(activity).requireView();
        // The group's rows load asynchronously; children 4 to 6 are the three study tools once all
        // 8 are there.
        waitFor(() -> rows.getAdapter().getItemCount() == 8);
        layout(rows);
        assertEquals(List.of("Terms", "Progress", "Quiz Sets"),
                List.of(text(rows.getChildAt(4), R.id.text), text(rows.getChildAt(5), R.id.text), text(rows.getChildAt(6), R.id.text)));

        // the terms open as cards the user turns over and rates
        rows.getChildAt(4).performClick();
        idle();
        ListView list = activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Medical Terms", text(row, R.id.category));
        row.performClick();
        // The pager is built from the intent the category row started.
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        TerminologyContainerFragment card = (TerminologyContainerFragment) pager.getSupportFragmentManager().getFragments().get(0);
        // Tapping the question side turns the card over, which shows the rating buttons.
        card.getCurrentPage().requireView().findViewById(R.id.question_container).performClick();
        TextView knowIt = card.getCurrentPage().requireView().findViewById(R.id.btn_green);
        assertEquals("Know It", knowIt.getText().toString());
        knowIt.performClick();
        // After Know It, the card's stored state in category 30 has the green status.
        assertEquals(FlashcardStatus.getInstance(mContext).green,
                AssetHelper.loadFlashcard(mContext, card.mFlashcardAsset.getId(), 30).getFlashcardState().getFlashcardStatusId());
        // the rated term counts on the Progress screen
        ListView progress = start(item("progress", 0)).findViewById(R.id.list);
        assertEquals("In Progress - 1 of 2 Completed", text(progress.getAdapter().getView(1, null, progress), R.id.status));
    }

    @Test
    public void videoCategoryOpensItsAttachmentsLockedUnderTheOrderThatSellsThem() {
        // a file of a type with no placeholder picture, but a preview
        insert(DatabaseContract.Attachments.CONTENT_URI, "id", 9701, "name", "Care Plan", "content_content_type", "application/pdf",
                "url", "https://media.example.com/care-plan.pdf", "small_content_url", "https://media.example.com/care-plan.jpg");
        insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id", 9701, "category_id", 3, "asset_id", 9701,
                "asset_type", "Attachment", "sort_order", 4, "visibility", 1);
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "8"));
        ListView list = activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Video Lessons", text(row, R.id.category));
        // No order is owned in this test, so the category shows its lock.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_lock).getVisibility());

        row.performClick();
        idle();
        RecyclerView attachments = (RecyclerView) fragment(activity).requireView();
        layout(attachments);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < attachments.getChildCount(); i++) {
            View child = attachments.getChildAt(i);
            // Rows are either section headers or media rows, and the title is read from whichever
            // id the row has; "Monthly" is a section header.
            titles.add(text(child, child.findViewById(R.id.media_title) != null ? R.id.media_title : R.id.section));
        }
        assertEquals(List.of("Monthly", "Taking a Blood Pressure", "Heart Sounds Explained", "Hand Washing Steps", "Care Plan"), titles);
        // Child 1 is a locked attachment, so tapping it starts UpgradeActivity.
        attachments.getChildAt(1).performClick();
        assertEquals("upgrade", startedItem(activity, UpgradeActivity.class).getNavigationDestination());
    }

    @Test
    public void attachmentsListBookmarksAnAttachmentThatShowsBookmarkedAgain() {
        ViewActivity activity = start(item("attachments", 3));
        RecyclerView attachments = (RecyclerView) fragment(activity).requireView();
        layout(attachments);
        View bookmark = attachments.getChildAt(1).findViewById(R.id.image_bookmark_holder);
        bookmark.performClick();
        assertTrue(bookmark.isSelected());

        // A second activity reads the bookmark again from storage, so the selected state must have
        // been saved, not only shown.
        RecyclerView reopened = (RecyclerView) fragment(start(item("attachments", 3))).requireView();
        layout(reopened);
        assertTrue(reopened.getChildAt(1).findViewById(R.id.image_bookmark_holder).isSelected());
    }

    @Test
    public void moduleCategoryListsItsModuleLockedWithItsProgress() {
        ViewActivity activity = start(item("learning_modules", 4));
        RecyclerView modules = (RecyclerView) fragment(activity).requireView();
        layout(modules);
        assertEquals(1, modules.getChildCount());
        assertEquals("Patient Safety", text(modules.getChildAt(0), R.id.content));
        assertEquals("Not Started", text(modules.getChildAt(0), R.id.status));
        // One module, not started and locked, as no order is owned here.
        assertEquals(View.VISIBLE, modules.getChildAt(0).findViewById(R.id.lock_icon).getVisibility());
    }

    @Test
    public void checklistTicksTheItemsDoneAndOpensTheOthers() {
        // Completing "View Bookmarks" beforehand is what ticks the second of the three items.
        ChecklistHelper.completedChecklistAction(mContext, "View Bookmarks");
        ViewActivity activity = start(item("internal_checklist", 0));
        RecyclerView items = (RecyclerView) fragment(activity).requireView();
        waitFor(() -> items.getAdapter().getItemCount() == 3);
        layout(items);
        assertEquals("Get started", activity.getTitle().toString());
        List<Boolean> ticked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ticked.add(items.getChildAt(i).findViewById(R.id.status).isSelected());
        }
        assertEquals(List.of(false, true, false), ticked);

        // The third item is not done, and for this user it leads to the upgrade screen.
        items.getChildAt(2).performClick();
        assertEquals("upgrade", startedItem(activity, UpgradeActivity.class).getNavigationDestination());
    }

    @Test
    public void topicShowsItsContentAndOpensItsSubtopic() {
        ViewActivity activity = start(item("topic", 1));
        RecyclerView rows = fragment(activity).requireView().findViewById(R.id.recycler_view);
        // Three items: the topic, the subtopic header and the rating row.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Cardiovascular System", activity.getTitle().toString());
        layout(rows);
        // the topic (not bookmarked yet), the subtopic's header, the rating
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.image_bookmark).getVisibility());
        rows.getChildAt(1).performClick();
        // Opening the subtopic inserts its content row, making 4 items.
        assertEquals(4, rows.getAdapter().getItemCount());
    }

    @Test
    public void readerMenuBookmarksTheTopicItsTrayOpensATopicAndAnAnnotationShows() {
        ownOrder(2);
        // the topics of search results, in a pager; the second page is shown
        Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, item("topic", 0));
        bundle.putParcelableArrayList(FragmentFactory.KEY_ASSETS,
                new ArrayList<>(List.of(AssetHelper.loadTopicAsset(mContext, 1), AssetHelper.loadTopicAsset(mContext, 3))));
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class,
                new Intent(mContext, ViewPagerActivity.class).putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle)).setup().get();
        idle();
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(1);
        ViewGroup reader = (ViewGroup) pager.getSupportFragmentManager().getFragments().get(1).requireView();
        RecyclerView rows = reader.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);

        ArrayList<View> bookmarkItems = new ArrayList<>();
        // The bookmark menu item is found by its content description. Clicking its inner item_view
        // both changes the description and saves topic 3 as bookmarked.
        reader.findViewsWithText(bookmarkItems, "Bookmark", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        bookmarkItems.get(0).findViewById(R.id.item_view).performClick();
        assertEquals("Bookmarked", bookmarkItems.get(0).getContentDescription());
        assertTrue(AssetHelper.loadTopicAsset(mContext, 3).isBookmarked());

        reader.findViewById(R.id.button_asset_tray).performClick();
        // Runs main-looper tasks scheduled within the next second, so the tray's delayed steps
        // finish before its buttons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("The Heart", ((Button) ((ViewGroup) reader.findViewById(R.id.asset_tray_buttons_holder)).getChildAt(0)).getText());
        ContentSmartView trayTopic = reader.findViewById(R.id.view_topic_content);
        assertTrue(trayTopic.getText().contains("The heart pumps blood"));
        // its scroll view has room to show it
        assertTrue(((View) trayTopic.getParent()).getHeight() > 0);

        // The page's click is simulated by calling the JavaScript interface registered under
        // "Android" directly, with an element type, an id string and the annotation text.
        ContentWebView content = (ContentWebView) ((ContentSmartView) rows.getChildAt(0).findViewById(R.id.content)).getRenderedView();
        ((ContentWebView.WebInterface) shadowOf(content).getJavascriptInterface("Android"))
                .onClickElement("annotation", "50", "12 to 20 times a minute");
        idle();
        // The annotation overlay is added as the reader's last child.
        View overlay = reader.getChildAt(reader.getChildCount() - 1);
        assertEquals("12 to 20 times a minute", text(overlay, R.id.title));
    }

    @Test
    public void aTopicsActionButtonOpensItsPrimaryAction() {
        ViewActivity activity = start(item("topic", 3));
        Button action = fragment(activity).requireView().findViewById(R.id.button_action_secondary);
        // The action button becomes visible only once the topic has loaded; tapping it starts
        // PlayerActivity for resource 1.
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals("Watch a Vital Signs Check", action.getText().toString());
        action.performClick();
        assertEquals(1, startedItem(activity, PlayerActivity.class).getResourceId());
    }

    @Test
    public void selectedTextOfAPlainTopicIsHighlightedAndShownOnReopening() {
        HighlightableTextView content = topicContent(start(item("topic", 1)));
        // Five characters from the offset of "heart pumps" are selected, which on its own gives
        // "heart".
        int second = content.getText().toString().indexOf("heart pumps");
        Selection.setSelection((Spannable) content.getText(), second, second + 5);
        RoboMenu menu = new RoboMenu(mContext);
        // onCreateActionMode with a null mode still fills the menu, and its first item is
        // Highlight.
        content.getCustomSelectionActionModeCallback().onCreateActionMode(null, menu);
        assertEquals("Highlight", menu.getItem(0).getTitle().toString());
        content.onTextContextMenuItem(menu.getItem(0).getItemId());

        Spanned reopened = (Spanned) topicContent(start(item("topic", 1))).getText();
        BackgroundColorSpan[] highlights = reopened.getSpans(0, reopened.length(), BackgroundColorSpan.class);
        assertEquals(1, highlights.length);
        // After reopening, exactly one BackgroundColorSpan starts at the same offset, so the
        // highlight was saved.
        assertEquals(second, reopened.getSpanStart(highlights[0]));
    }

    @Test
    public void builderSavesAQuizThatTheListOpensAndDeletes() {
        ownFreeOrder();
        ViewActivity builder = start(item("internal_user_quiz_builder", 1));
        ListView categories = builder.findViewById(R.id.list);
        // only the owned category can be picked
        assertEquals(1, categories.getCount());
        categories.setItemChecked(0, true);
        ((EditText) builder.findViewById(R.id.count)).setText("3");
        builder.findViewById(R.id.btn_save).performClick();
        assertTrue(builder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(builder).getResultCode());
        ArrayList<NavigationItemAsset> quizzes = WidgetCarouselLoader.loadUserQuizzes(mContext);
        assertEquals("Custom Quiz 1", quizzes.get(0).getName());
        assertEquals(3, AssetHelper.loadUserQuizWithFlashcards(mContext, quizzes.get(0).getId(), false).getFlashcardAssets().size());

        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "11"));
        CustomQuizListFragment fragment = (CustomQuizListFragment) fragment(activity);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        layout(rows);
        assertEquals("Custom Quiz 1", text(rows.getChildAt(0), R.id.category));
        // Edit mode, a tap to select the row and then Delete remove the quiz from the list and
        // from storage.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        layout(rows);
        rows.getChildAt(0).performClick();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        layout(rows);
        assertEquals(0, rows.getChildCount());
        assertTrue(WidgetCarouselLoader.loadUserQuizzes(mContext).isEmpty());
    }

    @Test
    public void navigationGroupOpensAnOwnedItemInPlace() {
        ownFreeOrder();
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "10"));
        RecyclerView rows = (RecyclerView) fragment(activity).requireView();
        waitFor(() -> rows.getAdapter().getItemCount() == 8);
        layout(rows);
        assertEquals("Practice Questions", text(rows.getChildAt(0), R.id.text));
        // With the free order, the first row is open and the second is locked.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.img_lock).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.img_lock).getVisibility());

        rows.getChildAt(0).performClick();
        idle();
        // An owned item replaces the fragment in the same activity instead of starting a new one.
        assertTrue(fragment(activity) instanceof CategoriesHeaderFragment);
    }

    @Test
    public void studiedQuizShowsInProgressAndItsReviewShowsEachResult() {
        // These rows put category 1 in progress with one answered card, so its status starts "In
        // Progress - 1 ".
        insert(DatabaseContract.CategoryStates.CONTENT_URI, "category_id", 1, "category_status_id", 2, "number", 1);
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 1, "category_id", 1, "flashcard_status_id", 1,
                "correct", 1, "time_in_seconds", 5);
        ViewActivity progress = start(item("progress", 0));
        ListView categories = progress.findViewById(R.id.list);
        View row = categories.getAdapter().getView(1, null, categories);
        assertEquals("Fundamentals", text(row, R.id.category));
        assertTrue(text(row, R.id.status).startsWith("In Progress - 1 "));

        ViewActivity review = start(item("internal_quiz_review", 1));
        ListView cards = review.findViewById(R.id.list);
        // The review lists all 8 cards of category 1: the answered one shows Correct and the rest
        // Unanswered. Tapping the first opens the pager for resource 1.
        assertEquals(8, cards.getCount());
        assertEquals("Correct", text(cards.getAdapter().getView(0, null, cards), R.id.status));
        assertEquals("Unanswered", text(cards.getAdapter().getView(1, null, cards), R.id.status));
        cards.getAdapter().getView(0, null, cards).performClick();
        assertEquals(1, startedItem(review, ViewPagerActivity.class).getResourceId());
    }

    @Test
    public void importantDatesFlipAStatusAndKeepADayAtItsStart() {
        ViewActivity activity = start(item("grad_status", 0));
        ListView fields = activity.findViewById(R.id.list);
        assertEquals(4, fields.getCount());
        View status = fields.getAdapter().getView(1, null, fields);
        assertEquals("Graduation status", text(status, R.id.content));
        status.performClick();
        // A tap flips the stored graduation status to "true", and a rebuilt row shows "Yes".
        assertEquals("true", AssetHelper.loadUserProfileStateEntry(mContext, "graduation_status").getValue());
        assertEquals("Yes", text(fields.getAdapter().getView(1, null, fields), R.id.status));

        fields.getAdapter().getView(0, null, fields).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, so 4 is May. The stored value equals midnight of 17 May
        // 2030 in the default time zone, so the picked day is kept at its start.
        picker.updateDate(2030, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new GregorianCalendar(2030, 4, 17).getTimeInMillis(),
                AssetHelper.loadUserProfileStateEntry(mContext, "expected_graduation_date").getValueAsTime());
    }

    @Test
    public void deckListsItsCards() {
        ViewActivity activity = start(item("deck", 1));
        RecyclerView cards = (RecyclerView) fragment(activity).requireView();
        // Three cards are counted from the adapter without any layout.
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Start Here", activity.getTitle().toString());
    }

    @Test
    public void quizGroupingsShowTheirProgressLockedInCategoriesNotOwned() {
        ViewActivity activity = start(item("grouping_categories", 1));
        RecyclerView rows = (RecyclerView) fragment(activity).requireView();
        layout(rows);
        assertEquals("Vital Signs Quiz", text(rows.getChildAt(0), R.id.category));
        assertEquals("Not Started", text(rows.getChildAt(0), R.id.status));
        // Without an order, the quiz grouping's category is locked and not started.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btn_lock).getVisibility());
    }

    @Test
    public void answeringAQuizSetLeavesTheTermsStudiedWhereTheyWere() {
        ownFreeOrder();
        // The terms category 30 is put in progress at number 0 before answering.
        AssetHelper.updateCategoryState(mContext, AssetHelper.createCategoryState(mContext, 30, false),
                CategoryStatus.getInstance(mContext).inProgress, 0, null);
        ViewActivity activity = start(item("grouping_categories", 1));
        RecyclerView rows = (RecyclerView) fragment(activity).requireView();
        layout(rows);
        rows.getChildAt(0).performClick();
        answerShownQuestion(activity);
        // the quiz set's answer moves the terms quiz on no card
        assertEquals(0, AssetHelper.loadCategoryState(mContext.getContentResolver(), 30).getNumber());
    }

    @Test
    public void aQuizSetsReviewListsItsOwnQuestionsWithTheUsersResults() {
        ownFreeOrder();
        // Flashcards 1 and 2 get answers in categories 35 and 36, one correct and one not.
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 1, "category_id", 35, "flashcard_status_id", 1, "correct", 1);
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 2, "category_id", 36, "flashcard_status_id", 2, "correct", 0);
        ViewActivity activity = start(item("grouping_categories", 1));
        RecyclerView rows = (RecyclerView) fragment(activity).requireView();
        layout(rows);
        rows.getChildAt(0).performClick();
        // The quiz set already has answers, so a tap asks first; the neutral button opens its
        // review in this activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ListView cards = activity.findViewById(R.id.list);
        assertEquals(2, cards.getCount());
        assertEquals("Which vital sign is counted in beats per minute?", text(cards.getAdapter().getView(0, null, cards), R.id.content).trim());
        assertEquals("Correct", text(cards.getAdapter().getView(0, null, cards), R.id.status));
        assertEquals("Incorrect", text(cards.getAdapter().getView(1, null, cards), R.id.status));
        // a tap opens the card answered, its explanation read by the member
        cards.getAdapter().getView(1, null, cards).performClick();
        // The tapped card opens in the quiz pager on its answer side, where the explanation's lock
        // overlay is gone.
        RecyclerView answer = shownQuestion(activity).getCurrentPage().requireView().findViewById(R.id.recycler_view);
        layout(answer);
        assertEquals(View.GONE, answer.findViewById(R.id.rationale_overlay_lock).getVisibility());
    }

    @Test
    public void aMemberReadsTheExplanationOnAQuizSetsCard() {
        ownFreeOrder();
        ViewActivity activity = start(item("grouping_categories", 1));
        RecyclerView rows = (RecyclerView) fragment(activity).requireView();
        layout(rows);
        rows.getChildAt(0).performClick();
        // The question is answered with the free order, and the explanation's lock overlay is
        // gone.
        RecyclerView answer = answerShownQuestion(activity).findViewById(R.id.recycler_view);
        layout(answer);
        assertEquals(View.GONE, answer.findViewById(R.id.rationale_overlay_lock).getVisibility());
    }

    @Test
    public void textScreensShowTheirRecords() {
        ViewActivity about = start(item("about", 17));
        // Each text screen's content is read from the view itself, found by id.
        assertTrue(text(about.findViewById(R.id.content), R.id.content).startsWith("We keep your e-mail address"));
        ViewActivity socialProof = start(item("internal_social_proof_details", 0));
        assertEquals("Study with others", text(socialProof.findViewById(R.id.title), R.id.title));
        assertEquals("Share the app", text(socialProof.findViewById(R.id.button), R.id.button));
        ViewActivity humankit = start(item("internal_humankit", 0));
        assertEquals(mContext.getString(R.string.hk_not_available), text(humankit.findViewById(R.id.content), R.id.content));
    }

    @Test
    public void theCaseStudyShowsItsTopicsAndItsButtonAsksItsQuestionsWhoseAnswersTheListCounts() {
        ownOrder(2);
        // Navigation item 40 lists the case study.
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "40"));
        RecyclerView list = (RecyclerView) fragment(activity).requireView();
        layout(list);
        assertEquals("Mr. Lee after Hip Surgery", text(list.getChildAt(0), R.id.content));

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InteractiveCaseStudyActivity.class.getName(), intent.getComponent().getClassName());
        InteractiveCaseStudyActivity caseStudy = Robolectric.buildActivity(InteractiveCaseStudyActivity.class, intent).setup().get();
        View reader = caseStudy.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        RecyclerView topic = reader.findViewById(R.id.recycler_view);
        // The case study's reader loads asynchronously; the title appears once it has.
        waitFor(() -> "Mr. Lee after Hip Surgery".contentEquals(caseStudy.getTitle()));
        layout(topic);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < topic.getChildCount(); i++) {
            types.add(topic.getChildViewHolder(topic.getChildAt(i)).getItemViewType());
        }
        // the case study's topic, the headers of its two steps, the rating
        assertEquals(List.of(1, 2, 2, 4), types);

        // its button starts its two questions; one answered, the list offers to continue it
        Button questions = reader.findViewById(R.id.button_action_secondary);
        assertEquals("Questions", questions.getText().toString());
        questions.performClick();
        answerShownQuestion(caseStudy);
        // The list screen is started again so its row reads the newly stored answer and shows the
        // continue text.
        layout(list = (RecyclerView) fragment(start(AssetHelper.loadNavigationItem(mContext, "40"))).requireView());
        assertEquals(activity.getString(R.string.continue_button), text(list.getChildAt(0), R.id.icon_text));
        // continued and both answered: completed, and the button offers to start over or review
        questions.performClick();
        // The positive button continues from the unanswered question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerShownQuestion(caseStudy);
        layout(list = (RecyclerView) fragment(start(AssetHelper.loadNavigationItem(mContext, "40"))).requireView());
        // With both questions answered, the row's icon is the ic_target_correct drawable.
        assertEquals(R.drawable.ic_target_correct, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        questions.performClick();
        Button review = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Review", review.getText().toString());
        review.performClick();
        idle();
        // Review starts a ViewActivity whose list has the case study's 2 questions.
        assertEquals(2, ((ListView) start(startedItem(caseStudy, ViewActivity.class)).findViewById(R.id.list)).getCount());
    }

    @Test
    public void aMatrixGridCardReopenedFromItsReviewShowsThePicksMadeAndTheirResult() {
        ownOrder(2);
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "40"));
        // After answerCaseStudy completes the case study, opening it again asks; the neutral
        // button opens the review.
        Utils.openGrouping(activity, answerCaseStudy(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ListView cards = activity.findViewById(R.id.list);
        cards.getAdapter().getView(0, null, cards).performClick();
        RecyclerView answer = shownQuestion(activity).getCurrentPage().requireView().findViewById(R.id.recycler_view);
        layout(answer);
        // The matrix grid card opened from the review shows Correct for the picks copied from the
        // correct ones.
        assertEquals("Correct", text(answer, R.id.question_status));
    }

    @Test
    public void startOverShowsTheCaseStudysQuestionsWithoutTheEarlierAnswers() {
        ownOrder(2);
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "40"));
        Utils.openGrouping(activity, answerCaseStudy(activity));
        // On a completed case study, the positive button starts over.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ArrayList<FlashcardAsset> cards = shadowOf(activity).getNextStartedActivity().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA)
                .getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        // No answer in the restarted cards keeps a selection or any true matrix-grid pick.
        for (FlashcardAsset card : cards) {
            for (AnswerAsset answer : card.getAnswers()) {
                assertFalse(answer.isSelected());
                assertFalse(answer.getMatrixGridSelected() != null && answer.getMatrixGridSelected().contains(true));
            }
        }
    }

    @Test
    public void aMemberReadsTheExplanationOnACustomQuizsCards() {
        ownOrder(2);
        ViewActivity activity = myQuizzes(1);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        rows.getChildAt(0).performClick();
        RecyclerView answer = answerShownQuestion(activity).findViewById(R.id.recycler_view);
        layout(answer);
        assertEquals(View.GONE, answer.findViewById(R.id.rationale_overlay_lock).getVisibility());
    }

    @Test
    public void myQuizzesRowsShowEachQuizsStatusFromItsAnswers() {
        ownFreeOrder();
        // The quiz is saved with two cards: "Not Started" at first, "In Progress - 1 of 2
        // Completed" after one answer, and a "SCORE - " status after continuing and answering the
        // second.
        ViewActivity activity = myQuizzes(2);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        assertEquals("Not Started", text(rows.getChildAt(0), R.id.status));
        rows.getChildAt(0).performClick();
        answerShownQuestion(activity);
        // A count of 0 saves nothing and only reopens My Quizzes.
        activity = myQuizzes(0);
        rows = activity.findViewById(R.id.recycler_view);
        assertEquals("In Progress - 1 of 2 Completed", text(rows.getChildAt(0), R.id.status));
        rows.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerShownQuestion(activity);
        rows = myQuizzes(0).findViewById(R.id.recycler_view);
        assertTrue(text(rows.getChildAt(0), R.id.status).startsWith("SCORE - "));
    }

    @Test
    public void homesCustomQuizzesWidgetShowsAQuizsStatusOnceACardIsAnswered() {
        ownFreeOrder();
        myQuizzes(2);
        ViewActivity home = start(item("dashboard", 1));
        waitFor(() -> shows(home, "Not Started"));
        ArrayList<View> found = new ArrayList<>();
        // The widget is found by the content description "My Quizzes", and views other than
        // RecyclerView are dropped before its first row is tapped.
        home.findViewById(R.id.dashboard_widgets_holder).findViewsWithText(found, "My Quizzes", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(view -> !(view instanceof RecyclerView));
        ((RecyclerView) found.get(0)).getChildAt(0).performClick();
        answerShownQuestion(home);
        waitFor(() -> shows(home, "In Progress - 1 of 2 Completed"));
    }

    /** Saves a custom quiz of the first cards of Fundamentals (none: no quiz), as the builder does, and opens My Quizzes. */
    private ViewActivity myQuizzes(int count) {
        ArrayList<FlashcardAsset> cards = new ArrayList<>();
        // Flashcards 1 to count are loaded from category 1.
        for (int id = 1; id <= count; id++) {
            cards.add(AssetHelper.loadFlashcard(mContext, id, 1));
        }
        if (count > 0) {
            AssetHelper.saveUserQuiz(mContext, "Custom Quiz 1", cards);
        }
        ViewActivity activity = start(AssetHelper.loadNavigationItem(mContext, "11"));
        layout(activity.findViewById(R.id.recycler_view));
        return activity;
    }

    /** Answers the case study's two questions from its Questions: the grid's rows right, then "Blood pressure". */
    private static QuizGroupingAsset answerCaseStudy(Activity activity) {
        GroupingAsset caseStudy = new GroupingAsset();
        // Grouping 40 is the case study; the same asset opens it each time.
        caseStudy.setId(40);
        Utils.openGrouping(activity, new QuizGroupingAsset(caseStudy));
        QuestionContainerFragment grid = shownQuestion(activity);
        for (AnswerAsset answer : ((SuperFlashcardFragment) grid.getCurrentPage()).mFlashcardAsset.getAnswers()) {
            // Collections.copy needs the selected list to be at least as long as the correct list,
            // or it throws IndexOutOfBoundsException.
            Collections.copy(answer.getMatrixGridSelected(), answer.getMatrixGridCorrect());
        }
        grid.flip();
        // Opening again asks, and the positive button continues to the second question.
        Utils.openGrouping(activity, new QuizGroupingAsset(caseStudy));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        QuestionContainerFragment choice = shownQuestion(activity);
        ((SuperFlashcardFragment) choice.getCurrentPage()).mFlashcardAsset.getAnswers().get(1).setSelected(true);
        choice.flip();
        // A new QuizGroupingAsset over the same grouping is returned for the caller to open.
        return new QuizGroupingAsset(caseStudy);
    }

    /** Answers the question on screen in the quiz the activity started, and gives its answer side. */
    private static View answerShownQuestion(Activity activity) {
        QuestionContainerFragment question = shownQuestion(activity);
        // flip is called on the container; afterwards its current page's view is the answer side
        // that is returned.
        question.flip();
        return question.getCurrentPage().requireView();
    }

    /** The question on screen in the quiz the activity started. */
    private static QuestionContainerFragment shownQuestion(Activity activity) {
        idle();
        // Takes the activity's next started intent, so each call needs a fresh start before it.
        ViewPagerActivity quiz = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        int current = ((ViewPager) quiz.findViewById(R.id.view_pager)).getCurrentItem();
        for (Fragment page : quiz.getSupportFragmentManager().getFragments()) {
            // The shown page is the one whose KEY_INDEX argument equals the pager's current item;
            // a page without arguments would make requireArguments throw.
            if (page.requireArguments().getInt(AssetPagerAdapter.KEY_INDEX) == current) {
                return (QuestionContainerFragment) page;
            }
        }
        throw new AssertionError("no question shown");
    }

    /** Gives the user the free order, as a receipt from the server would. */
    private void ownFreeOrder() {
        ownOrder(1);
    }

    /** Gives the user the order (2: the member's), as a receipt from the server would. */
    private void ownOrder(int purchaseOrderId) {
        // The receipt starts one second before now. recreate makes PurchaseOrderHelper reload
        // ownership with it.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", purchaseOrderId, "platform_receipt", "receipt",
                "trial_mode", 0, "starts_at", System.currentTimeMillis() - 1000, "expires_at", 0);
        PurchaseOrderHelper.getInstance(mContext).recreate();
    }

    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Values are stored as String.valueOf text, with names and values alternating.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }

    private static NavigationItemAsset item(String destination, int resourceId) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setResourceId(resourceId);
        return navigationItemAsset;
    }

    /**
     * Each call sets up a new ViewActivity, and earlier ones are left as they were.
     */
    private ViewActivity start(NavigationItemAsset navigationItemAsset) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        Intent intent = new Intent(mContext, ViewActivity.class).putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle);
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    private static HighlightableTextView topicContent(ViewActivity activity) {
        RecyclerView rows = fragment(activity).requireView().findViewById(R.id.recycler_view);
        // Row 0 is the topic's content, whose rendered view is the highlightable text.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        layout(rows);
        return (HighlightableTextView) ((ContentSmartView) rows.getChildAt(0).findViewById(R.id.content)).getRenderedView();
    }

    private static Fragment fragment(ViewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The navigation item of the activity started next, which must be of the given class. */
    private static NavigationItemAsset startedItem(Activity activity, Class<?> started) {
        // Takes the next started intent, so it can be read only once per start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole decor view, so text in any widget of the screen counts.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void layout(RecyclerView recyclerView) {
        idle();
        // Runs posted work first, then measures at exactly 800 by 4000 px and lays out, so every
        // row gets a child.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 800, 4000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the loaders' worker threads finish and their results reach the main thread. */
    private static void waitFor(BooleanSupplier condition) {
        // Waits at most 500 × 10 ms, idling after each sleep. The assertion at the end makes a
        // timeout fail the test, and an interrupt is turned into an AssertionError because
        // BooleanSupplier callers declare no checked exceptions.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
