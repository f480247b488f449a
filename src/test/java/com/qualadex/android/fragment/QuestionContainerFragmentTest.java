/*
 * Tests the quiz card container fragment under Robolectric, added to a bare AppCompatActivity by
 * the open helper. That helper builds the container from a card id and category id, then lays out
 * the current page's list. Each test acts on the front page's answer rows or buttons, then checks
 * what was stored through the content provider or what the container and activity show next. Some
 * tests insert their own rows through the insert helper; others rely on cards already in the app's
 * seeded database, namely cards 1, 3, 7 and 8 of category 1. Several tests first store an
 * active_user_id in the default preferences.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.server.ServerStandInRule;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Answering a quiz card: the answer chosen on the question side is stored as the card's state,
 * the quiz's progress moves on, the answer side shows and a daily goal reached is told; a card's
 * case and exhibit open from its question.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionContainerFragmentTest {

    /**
     * JUnit applies this rule around each test.
     */
    @Rule
    public ServerStandInRule mServer = new ServerStandInRule();

    @Test
    public void submittingAnAnswerStoresTheStateAndShowsTheResult() {
        // setupActivity returns an activity already created, started and resumed, whose content
        // view will hold the container.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ContentResolver resolver = activity.getContentResolver();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("active_user_id", 9300).commit();
        // Flashcard status ids 1, 2 and 4 and category status ids 1 to 3 are written with their
        // names. The check below expects status 1, Green, for a correct answer.
        insert(resolver, DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 1, "name", "Green");
        insert(resolver, DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 2, "name", "Red");
        insert(resolver, DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 4, "name", "Unanswered");
        insert(resolver, DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 1, "name", "Not Started");
        insert(resolver, DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 2, "name", "In Progress");
        insert(resolver, DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 3, "name", "Completed");
        // Called once the flashcard status rows are inserted; App.destroy likewise follows the App
        // row.
        FlashcardStatus.destroy();
        insert(resolver, DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 9320, "name", "Subscription");
        insert(resolver, DatabaseContract.App.CONTENT_URI, "id", 9320, "purchase_order_type_id", 9320);
        App.destroy();
        // Category 9310 holds a single card, 9311, linked by a visible product association of type
        // V3Flashcard.
        insert(resolver, DatabaseContract.Categories.CONTENT_URI, "id", 9310, "name", "Quiz", "published", 1);
        insert(resolver, DatabaseContract.Flashcards.CONTENT_URI, "id", 9311, "question", "Which?", "question_type", "Multiple Choice");
        insert(resolver, DatabaseContract.ProductAssociations.CONTENT_URI, "category_id", 9310, "asset_id", 9311,
                "asset_type", "V3Flashcard", "visibility", 1);
        // Answers are ordered by sort_order: "no" (wrong) then "yes" (right). After the question
        // row at list position 0, "yes" lands at position 2.
        insert(resolver, DatabaseContract.Answers.CONTENT_URI, "id", 9312, "flashcard_id", 9311, "raw_content", "no", "correct", 0, "sort_order", 1);
        insert(resolver, DatabaseContract.Answers.CONTENT_URI, "id", 9313, "flashcard_id", 9311, "raw_content", "yes", "correct", 1, "sort_order", 2);
        // Starts the quiz as In Progress with 0 answered, so this one answer finishes it.
        AssetHelper.updateCategoryState(activity, AssetHelper.createCategoryState(activity, 9310, false),
                CategoryStatus.getInstance(activity).inProgress, 0, null);

        // a daily goal of one question
        UserProfileStateEntry goal = new UserProfileStateEntry();
        goal.setKey("study_goal");
        goal.setValue("1");
        AssetHelper.saveState(activity, goal);

        QuestionContainerFragment container = open(activity, 9311, 9310);
        FlashcardFrontFragment front = (FlashcardFrontFragment) container.getCurrentPage();
        // Picks "yes", answer 9313, which enables the flip label that submits the answer.
        front.mRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(front.mView.findViewById(R.id.lbl_flip).isEnabled());
        front.mView.findViewById(R.id.lbl_flip).performClick();

        // The card's single state row must be marked correct with status 1.
        Cursor state = resolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, null, "flashcard_id=9311", null, null);
        assertTrue(state.moveToFirst());
        assertEquals(1, state.getInt(state.getColumnIndex("correct")));
        assertEquals(1, state.getInt(state.getColumnIndex("flashcard_status_id")));
        state.close();
        Cursor selected = resolver.query(DatabaseContract.FlashcardStatesAnswers.CONTENT_URI, null, null, null, null);
        assertTrue(selected.moveToFirst());
        assertEquals(9313, selected.getInt(selected.getColumnIndex("answer_id")));
        selected.close();
        // With its only card answered, the category moves to Completed and its count to 1.
        CategoryState categoryState = AssetHelper.loadCategoryState(resolver, 9310);
        assertEquals(CategoryStatus.getInstance(activity).completed, categoryState.getCategoryStatusId());
        assertEquals(1, categoryState.getNumber());
        assertTrue(container.getCurrentPage() instanceof FlashcardBackFragment);
        // Idles so the posted dialog for reaching the one-question goal is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment"));
        // the card comes back answered, with the chosen answer
        assertTrue(AssetHelper.loadFlashcard(activity, 9311, 0).getAnswers().get(1).isSelected());
    }

    @Test
    public void aFingersTapOnAnAnswerRowSelectsItAndEnablesSubmit() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Card 1 of category 1 comes from the seeded database; list position 1 is its first
        // answer.
        FlashcardFrontFragment front = (FlashcardFrontFragment) open(activity, 1, 1).getCurrentPage();
        View row = front.mRecyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertFalse(front.mView.findViewById(R.id.lbl_flip).isEnabled());

        // down and up in the middle of the row, as the screen delivers a tap to the list
        long time = SystemClock.uptimeMillis();
        // The centre of the row in the list's coordinates, since getLeft and getTop are measured
        // from the parent RecyclerView.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The events go to the RecyclerView rather than calling performClick on the row, so the
        // list's own touch handling must pass the tap down. The last argument is the meta state.
        front.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        front.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A View posts its click on ACTION_UP, so the looper is idled before the flip label is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(front.mView.findViewById(R.id.lbl_flip).isEnabled());
    }

    @Test
    public void theSeededCaseAndExhibitOfACardShowAndOpen() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Card 7 of category 1 is loaded straight from the seed to check its exhibit before the
        // screen opens the card.
        FlashcardAsset flashcard = AssetHelper.loadFlashcard(activity, 7, 1);
        assertEquals(1, flashcard.getExhibitTopics().size());
        assertEquals("Vital Signs at 08:00", flashcard.getExhibitTopics().get(0).getTitle());

        // Position 0 of the front list is the question row, which holds the case and exhibit
        // buttons.
        View question = ((FlashcardFrontFragment) open(activity, 7, 1).getCurrentPage()).mRecyclerView
                .findViewHolderForAdapterPosition(0).itemView;
        Button caseButton = question.findViewById(R.id.btn_case);
        Button exhibitButton = question.findViewById(R.id.btn_exhibit);
        assertEquals(View.VISIBLE, caseButton.getVisibility());
        assertEquals(View.VISIBLE, exhibitButton.getVisibility());
        assertEquals("Patient", caseButton.getText().toString());
        assertEquals("Vital Signs", exhibitButton.getText().toString());
        // The case opens as a dialog fragment, shown once the looper idles. The exhibit starts
        // ExhibitTabActivity, which is caught through the activity's shadow.
        caseButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CaseDialogFragment"));
        exhibitButton.performClick();
        assertEquals(ExhibitTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderedResponseCardReopensInTheOrderGivenWithItsResult() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("active_user_id", 9300).commit();
        FlashcardFrontFragment front = (FlashcardFrontFragment) open(activity, 3, 1).getCurrentPage();
        // the seed's order 9, 10, 11, 12 dragged into the right one, 10, 12, 9, 11
        FlashcardFrontAdapter adapter = (FlashcardFrontAdapter) front.mRecyclerView.getAdapter();
        // With the question at position 0, the answers fill positions 1 to 4. Moving 2 to 1 gives
        // 10, 9, 11, 12; then moving 4 to 2 gives 10, 12, 9, 11.
        adapter.onItemMove(2, 1);
        adapter.onItemMove(4, 2);
        // Submits the dragged order as the answer.
        front.mView.findViewById(R.id.lbl_flip).performClick();

        // continued later, or opened from the quiz's Review, the card is loaded again
        BaseFlashcardFragment back = (BaseFlashcardFragment) open(activity, 3, 1).getCurrentPage();
        // A second container reads the card back from storage, so "Correct" has to come from the
        // stored state.
        assertEquals("Correct", ((TextView) back.mRecyclerView.findViewById(R.id.question_status)).getText().toString());
    }

    @Test
    public void theSeededHotspotCardShowsItsShippedImageAndATapInItsRegionAnswersItCorrect() throws InterruptedException {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("active_user_id", 9300).commit();
        // Registers Picasso's content provider so Picasso can be set up in this test to load the
        // card's image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        QuestionContainerFragment container = open(activity, 8, 1);
        FlashcardFrontFragment front = (FlashcardFrontFragment) container.getCurrentPage();
        ImageView image = front.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hotspot_image);
        // Polls up to 500 times, each a 10 ms real sleep plus 10 ms of looper time, until the
        // content description the next assertion reads has been set.
        for (int i = 0; i < 500 && image.getContentDescription() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("Image id: 1", image.getContentDescription());

        // the seeded region is (120, 340)-(200, 420) of the 600 px wide image, shown at the width of the screen
        float scale = (activity.getResources().getDisplayMetrics().widthPixels
                - 2 * activity.getResources().getDimensionPixelSize(R.dimen.global_padding)) / 600f;
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160 * scale, 380 * scale, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160 * scale, 380 * scale, 0));
        // Submits the tapped hotspot as the answer.
        front.mView.findViewById(R.id.lbl_flip).performClick();
        Cursor state = activity.getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI, null, "flashcard_id=8", null, null);
        assertTrue(state.moveToFirst());
        assertEquals(1, state.getInt(state.getColumnIndex("correct")));
        state.close();
        RecyclerView answer = ((BaseFlashcardFragment) container.getCurrentPage()).mRecyclerView;
        // The back page's list is laid out by hand so its status row exists for findViewById.
        answer.layout(0, 0, 1000, 2000);
        assertEquals("Correct", ((TextView) answer.findViewById(R.id.question_status)).getText().toString());
    }

    @Test
    public void aCardAnsweredAfterTheScreenTurnsStoresTheTimeSinceItShowed() {
        // The controller is kept so the activity can be recreated as on a screen turn.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putInt("active_user_id", 9300).commit();
        open(controller.get(), 1, 1);
        // recreate destroys the activity and builds a new one, and the container is restored into
        // android.R.id.content of controller.get().
        controller.recreate();

        QuestionContainerFragment container = (QuestionContainerFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        FlashcardFrontFragment front = (FlashcardFrontFragment) container.getCurrentPage();
        // Laid out by hand so the view holder at position 1 exists after the recreate.
        front.mRecyclerView.layout(0, 0, 1000, 2000);
        front.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        front.mView.findViewById(R.id.lbl_flip).performClick();
        Cursor state = controller.get().getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI, null, "flashcard_id=1", null, null);
        assertTrue(state.moveToFirst());
        // The whole test runs in far under a minute, so a stored time under 60 seconds means it
        // was counted from when the card showed.
        assertTrue(state.getLong(state.getColumnIndex("time_in_seconds")) < 60);
        state.close();
    }

    /**
     * Opens a card in a quiz as the pager hands it in, with its id and category alone.
     */
    private static QuestionContainerFragment open(AppCompatActivity activity, int flashcardId, int categoryId) {
        // Only the id and category are set, so the fragment has to load the rest of the card
        // itself.
        FlashcardAsset flashcard = new FlashcardAsset();
        flashcard.setId(flashcardId);
        flashcard.setCategoryId(categoryId);
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("quiz");
        QuestionContainerFragment container = QuestionContainerFragment.newInstance(0, navigationItem, flashcard, false, false);
        // commitNow adds the container synchronously, and idling then runs the work queued on the
        // main looper during creation.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = ((BaseFlashcardFragment) container.getCurrentPage()).mRecyclerView;
        // measure(0, 0) passes UNSPECIFIED specs. The layout at 1000 by 2000 pixels then creates
        // the view holders that findViewHolderForAdapterPosition returns.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 2000);
        return container;
    }

    /**
     * Takes alternating column names and values, and every value is stored as its String.valueOf
     * text. An odd argument count throws ArrayIndexOutOfBoundsException.
     */
    private static void insert(ContentResolver resolver, Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        resolver.insert(uri, values);
    }
}
