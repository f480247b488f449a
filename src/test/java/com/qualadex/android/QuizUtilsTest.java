/*
 * Covers QuizUtils.checkForQuizStart on a two-card quiz category, first with no state and then
 * with one card answered and a stored position. The first call is expected to mark the category in
 * progress and start ViewPagerActivity at index 0. The second call shows a dialog, and its
 * positive button resumes with the answered card first and the meter at the stored number. The
 * only output read is the started intent's bundle, taken through nextStartedBundle.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * A quiz category starts fresh when not started; one in progress continues, on the user's word,
 * at its stored question with the answered cards first.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizUtilsTest {

    @Test
    public void newQuizStartsInProgressAndAStartedOneContinuesWhereItStopped() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ContentResolver resolver = activity.getContentResolver();
        Analytics.initialize(activity);
        // Active user for the states written here, committed before any helper runs.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("active_user_id", 9600).commit();
        insert(resolver, DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 1, "name", "Not Started");
        insert(resolver, DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 2, "name", "In Progress");
        insert(resolver, DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 3, "name", "Completed");
        insert(resolver, DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 4, "name", "Unanswered");
        FlashcardStatus.destroy();
        // Category 9610 holds cards 9611 and 9612, both visible, with a sort order equal to their
        // ids.
        insert(resolver, DatabaseContract.Categories.CONTENT_URI, "id", 9610, "name", "Quiz", "published", 1);
        for (int flashcard = 9611; flashcard <= 9612; flashcard++) {
            insert(resolver, DatabaseContract.Flashcards.CONTENT_URI, "id", flashcard, "question", "q" + flashcard);
            insert(resolver, DatabaseContract.ProductAssociations.CONTENT_URI, "category_id", 9610, "asset_id", flashcard,
                    "asset_type", "V3Flashcard", "visibility", 1, "sort_order", flashcard);
        }
        NavigationItemAsset quiz = new NavigationItemAsset();
        quiz.setNavigationDestination("quiz");

        // No category state exists yet, so the quiz starts directly, without a dialog.
        QuizUtils.checkForQuizStart(activity, quiz, 9610);
        assertEquals(CategoryStatus.getInstance(activity).inProgress, AssetHelper.loadCategoryState(resolver, 9610).getCategoryStatusId());
        Bundle started = nextStartedBundle(activity);
        assertEquals(2, started.getParcelableArrayList(FragmentFactory.KEY_ASSETS).size());
        // The progress meter data sits under KEY_EXTRAS + 0 and starts at index 0.
        assertEquals(0, ((ProgressMeterData) started.getParcelable(FragmentFactory.KEY_EXTRAS + 0)).index);

        // the second card answered, and the quiz stopped after one question
        insert(resolver, DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 9612, "category_id", 9610,
                "flashcard_status_id", 4, "correct", 1, "mobile_created_at", System.currentTimeMillis() + 1000);
        // Stores 1 as the category's number, which the resumed quiz shows as its meter index.
        AssetHelper.updateCategoryState(activity, AssetHelper.loadCategoryState(resolver, 9610),
                CategoryStatus.getInstance(activity).inProgress, 1, null);
        QuizUtils.checkForQuizStart(activity, quiz, 9610);
        // A quiz that was already started asks before continuing; the positive button stands for
        // the user's yes, and idling the looper lets the launch that follows it run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started = nextStartedBundle(activity);
        ArrayList<BaseAsset> flashcards = started.getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        // The answered card 9612 now comes before 9611, ahead of the plain sort order.
        assertEquals(9612, flashcards.get(0).getId());
        assertEquals(9611, flashcards.get(1).getId());
        // The meter resumes at the stored number 1.
        assertEquals(1, ((ProgressMeterData) started.getParcelable(FragmentFactory.KEY_EXTRAS + 0)).index);
    }

    private static Bundle nextStartedBundle(AppCompatActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        // Gives the bundle the test's class loader so the app's Parcelable types inside it can be
        // read.
        bundle.setClassLoader(QuizUtilsTest.class.getClassLoader());
        return bundle;
    }

    /**
     * Same alternating name and value form as in the other tests, with every value stored as a
     * string.
     */
    private static void insert(ContentResolver resolver, Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        resolver.insert(uri, values);
    }
}
