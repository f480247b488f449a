/*
 * Extends the widget loader so each navigation item of the group also carries the cards its
 * carousel row shows. After the parent loads the items, each one is filled by destination with
 * another group's items, the active user's quizzes or nothing, and the count is written as its
 * description. loadUserQuizzes is public and static, so it can also be called on its own.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the rows of a carousel widget: the items of its navigation group, each with the cards its
 * row shows in extras "extra_cards" (the items of a "navigation_group" item's group, or the user's
 * quizzes for a "custom_quiz" item) and their number in "extra_description".
 */
public class WidgetCarouselLoader extends WidgetLoader {

    /**
     * Takes the same arguments as the parent: the group whose items become rows, and whether they
     * get asset counts.
     */
    public WidgetCarouselLoader(@NonNull Context context, int navigationGroupId, boolean includeNavItemCounts) {
        super(context, navigationGroupId, includeNavItemCounts);
    }

    @NonNull
    @Override
    ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
        // Runs inside the parent's loadInBackground, before asset counts are set, so the extras
        // written here become part of the description the parent compares to decide whether views
        // refresh.
        ArrayList<NavigationItemAsset> navigationItemAssets = super.loadNavigationItems(context);
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            ArrayList<NavigationItemAsset> cards;
            // String.valueOf turns a null destination into "null", so the switch takes the default
            // case instead of throwing.
            switch (String.valueOf(navigationItemAsset.getNavigationDestination())) {
                case "navigation_group":
                    // The item's resource id names the nested group whose items become the cards.
                    cards = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, navigationItemAsset.getResourceId(), null);
                    break;
                case "custom_quiz":
                    cards = loadUserQuizzes(context);
                    break;
                default:
                    cards = new ArrayList<>();
                    break;
            }
            // Every item gets both extras, an empty list included, so rows of other destinations
            // show a count of zero.
            navigationItemAsset.getExtraBundle().putParcelableArrayList("extra_cards", cards);
            // One card reads as 1 with the singular string; any other count, 0 included, uses the
            // plural.
            navigationItemAsset.getExtraBundle().putString("extra_description", cards.size() + " "
                    + context.getString(cards.size() == 1 ? R.string.item : R.string.items));
        }
        return navigationItemAssets;
    }

    /**
     * The active user's quizzes, newest first, as items that open them, each with its status.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadUserQuizzes(@NonNull Context context) {
        ArrayList<NavigationItemAsset> quizzes = new ArrayList<>();
        // Deleted quizzes are left out, and the highest _id comes first.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserQuiz.CONTENT_URI,
                new String[]{"_id", "quiz_name", "category_id", "review_after_finish"}, "deleted=0", null, "_id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NavigationItemAsset quiz = new NavigationItemAsset();
                quiz.setId(cursor.getInt(0));
                quiz.setName(cursor.getString(1));
                // The quiz's category id is kept as the resource id and used below to load its
                // category state.
                quiz.setResourceId(cursor.getInt(2));
                // Quiz style reviews the answers at the end; questions style after each question.
                quiz.setNavigationDestination(cursor.getInt(3) != 0 ? "internal_user_quiz_item_quiz_style"
                        : "internal_user_quiz_item_questions_style");
                // User quizzes are always marked as owned.
                quiz.setPurchased(true);
                UserQuizAsset userQuiz = AssetHelper.loadUserQuizWithFlashcards(context, quiz.getId(), false);
                // The three counts go to the status text in order, with the quiz's flashcard count
                // passed between the first and second. A quiz whose category has no state passes
                // status 0.
                long[] counts = QuizUtils.countAnswers(context, userQuiz.getFlashcardAssets());
                CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), quiz.getResourceId());
                quiz.setExtraString(QuizUtils.getQuizStatusText(context, categoryState != null ? categoryState.getCategoryStatusId() : 0,
                        (int) counts[0], userQuiz.getFlashcardAssets().size(), (int) counts[1], counts[2]));
                quizzes.add(quiz);
            }
            cursor.close();
        }
        return quizzes;
    }
}
