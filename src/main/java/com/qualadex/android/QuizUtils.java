/*
 * Decides how a quiz starts from its saved state and opens the quiz screen with a prepared
 * flashcard list and progress meter. checkForQuizStart (category and user quizzes, shuffled) and
 * checkForGroupingQuizStart (quiz groupings, not shuffled) either start a fresh session at once or
 * first ask the user through a dialog to continue, start over or review. Starting over and
 * starting fresh both track an event, optionally shuffle the cards, reset the stored category and
 * flashcard states, then open the quiz with an all-zero meter. Continuing keeps the stored states
 * and resumes at a saved or first-unanswered index. countAnswers and getQuizStatusText build the
 * status line shown for a quiz.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class QuizUtils {

    /**
     * Check the quiz grouping state to decide what to do next.
     *
     * (Look at "checkForQuizStart" before making any changes here.)
     *
     * @param context           (Required) calling Context
     * @param navigationItem    (Required) calling NavigationItemAsset
     * @param quizGrouping      (Required) quiz grouping asset to be checked
     */
    public static void checkForGroupingQuizStart(@NonNull Context context,
                                                 @NonNull NavigationItemAsset navigationItem,
                                                 @NonNull QuizGroupingAsset quizGrouping) {
        ArrayList<FlashcardAsset> flashcards = quizGrouping.getFlashcardAssets();

        Debug.v("Quiz count: %d; State: %s", flashcards.size(), quizGrouping.getState());

        // Only states 1, 2 and 4 are handled; any other value opens no dialog and starts nothing.
        int state = quizGrouping.getState();
        switch (state) {
            // not started
            case 1:
                // Grouping quizzes pass a null category state and randomize false, so their cards
                // keep their order and no category state is written.
                startNewQuizSession(context, navigationItem, flashcards, null, false);
                break;

            // in progress
            case 2:
                showQuizInProgressDialog(context, navigationItem, flashcards, null, false);
                break;

            // completed
            case 4:
                showQuizCompletedProgressDialog(context, navigationItem, flashcards, null, false);
                break;
        }
    }

    /**
     * Check the category state to figure out what quiz to load.
     *
     * (Look at "checkForGroupingQuizStart" before making any changes here.)
     *
     * @param context           (Required) calling Context
     * @param navigationItem    (Required) calling NavigationItemAsset
     * @param categoryId        (Required) quiz category to be checked
     */
    public static void checkForQuizStart(@NonNull Context context,
                                         @NonNull NavigationItemAsset navigationItem,
                                         int categoryId) {
        Debug.v("categoryId: %d", categoryId);

        CategoryState categoryState = AssetHelper.loadCategoryState(context.getContentResolver(), categoryId);
        // A category with no stored state gets a new one, so the status checks below always have a
        // state to read.
        if (categoryState == null) {
            categoryState = AssetHelper.createCategoryState(context, categoryId, false);
        }

        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        switch (navigationItem.getNavigationDestination()) {
            case "internal_user_quiz_item_quiz_style":
            case "internal_user_quiz_item_questions_style":
                // User quiz destinations load the cards saved for that quiz by the navigation
                // item's id; if the quiz cannot be loaded the list stays empty.
                UserQuizAsset userQuiz = AssetHelper.loadUserQuizWithFlashcards(context, navigationItem.getId(), false);
                if (userQuiz != null) {
                    flashcards.addAll(userQuiz.getFlashcardAssets());
                }
                break;

            default:
                // Every other destination loads the category's flashcards.
                flashcards.addAll(AssetHelper.loadFlashcards(context, categoryId, false));
                break;
        }

        // The state decides the flow: in progress asks continue or start over, completed asks
        // start over or review, and any other status starts a new session at once.
        if (CategoryStatus.getInstance(context).inProgress == categoryState.getCategoryStatusId()) {
            showQuizInProgressDialog(context, navigationItem, flashcards, categoryState, true);
        } else if (CategoryStatus.getInstance(context).completed == categoryState.getCategoryStatusId()) {
            showQuizCompletedProgressDialog(context, navigationItem, flashcards, categoryState, true);
        } else {
            startNewQuizSession(context, navigationItem, flashcards, categoryState, true);
        }
    }

    private static void continueQuizSession(@NonNull Context context,
                                            @NonNull NavigationItemAsset navigationItem,
                                            @NonNull ArrayList<FlashcardAsset> flashcards,
                                            @Nullable CategoryState categoryState,
                                            boolean randomize) {
        Debug.v();

        HashMap<String, String> sourceProperties = new HashMap<>();
        int index;

        // User quizzes are tracked by name as a custom quiz; other quizzes by category id when a
        // category state is present.
        if (NavigationDestination.isUserQuiz(navigationItem.getNavigationDestination())) {
            sourceProperties.put(context.getString(R.string.property_name_of_quiz), navigationItem.getName());

            Analytics.getInstance().trackEvent(R.string.event_continued_custom_quiz, sourceProperties);
        } else {
            if (categoryState != null) {
                sourceProperties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
            }

            Analytics.getInstance().trackEvent(R.string.event_continued_quiz, sourceProperties);
        }

        // Grouping quizzes have no category state, so the resume point is the first card whose
        // correct flag is null; with cards [answered, answered, unanswered] that is 2, and if
        // every card is answered it stays 0.
        if (categoryState == null) {
            // start at the first unanswered flashcard
            index = 0;
            for (FlashcardAsset flashcard : flashcards) {
                if (flashcard.getCorrect() == null) {
                    index = flashcards.indexOf(flashcard);
                    break;
                }
            }
        } else {
            // Category quizzes resume at the number stored in their category state.
            index = categoryState.getNumber();
        }

        if (randomize) {
            // The index above is taken before reordering.
            flashcards = orderFinishedFirst(flashcards);
        }

        // The meter starts with the card count and zero counters; only the index is set to the
        // resume point.
        ProgressMeterData progressMeterData = new ProgressMeterData(
                context, flashcards.size(), 0, 0, 0,
                0, 0, false,
                FlashcardStatus.getInstance(context).unanswered, null);
        progressMeterData.setIndex(index);

        FragmentFactory.setFragment((Activity)context, navigationItem, flashcards, progressMeterData);
    }

    /**
     * Counts a quiz's cards for its status line: {answered, correct, seconds}. A card counts as
     * answered once its stored status is not unanswered.
     */
    @NonNull
    public static long[] countAnswers(@NonNull Context context, @NonNull Collection<FlashcardAsset> flashcards) {
        // Layout: [0] answered cards, [1] correct answers among those, [2] seconds summed over all
        // cards, answered or not.
        long[] counts = new long[3];
        int unanswered = FlashcardStatus.getInstance(context).unanswered;
        for (FlashcardAsset flashcard : flashcards) {
            // A card with no stored state counts as unanswered.
            if (flashcard.getFlashcardState() != null && flashcard.getFlashcardState().getFlashcardStatusId() != unanswered) {
                counts[0]++;
                // A null correct flag counts as not correct.
                counts[1] += Boolean.TRUE.equals(flashcard.getCorrect()) ? 1 : 0;
            }
            counts[2] += flashcard.getTimeInSeconds();
        }
        return counts;
    }

    @NonNull
    public static String getQuizStatusText(@NonNull Context context,
                                           int status,
                                           int answered,
                                           int total,
                                           int correct,
                                           long totalSeconds) {
        String result = "";

        // A status of 0 is treated the same as not started.
        if (0 == status || CategoryStatus.getInstance(context).notStarted == status) {
            result = context.getString(R.string.not_started);
        } else if (CategoryStatus.getInstance(context).completed == status && total > 0) {
            Debug.v("time: %d", totalSeconds);

            // 3725 seconds splits into 1 hour, 2 minutes (125 of the last hour's seconds over 60)
            // and 5 seconds, shown as "1h 2m 5s".
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds % 3600) / 60;
            long hours = totalSeconds / 3600;

            // The hours part is left out when under one hour, giving for example "2m 5s".
            if (0 == hours) {
                result = Utils.format(
                        "%s - %d%%   %s - %dm %ds",
                        context.getString(R.string.score).toUpperCase(), Math.round((100F * (float) correct) / (float) total),
                        context.getString(R.string.time).toUpperCase(), minutes, seconds);
            } else {
                result = Utils.format(
                        "%s - %d%%   %s - %dh %dm %ds",
                        context.getString(R.string.score).toUpperCase(), Math.round((100F * (float) correct) / (float) total),
                        context.getString(R.string.time).toUpperCase(), hours, minutes, seconds);
            }
        } else if (CategoryStatus.getInstance(context).inProgress == status) {
            // The in-progress text shows answered out of total.
            result = Utils.format("%s - %d %s %d %s", context.getString(R.string.in_progress), answered, context.getString(R.string.of), total, context.getString(R.string.completed));
        }

        // Any other status gives the empty string.
        return result;
    }

    /**
     * Returns a new list with answered cards (non-null correct flag) first and unanswered after,
     * each group in its original order; [U1, A1, U2, A2] becomes [A1, A2, U1, U2].
     */
    private static ArrayList<FlashcardAsset> orderFinishedFirst(@NonNull ArrayList<FlashcardAsset> flashcards) {
        Debug.v(flashcards.size());

        ArrayList<FlashcardAsset> orderedCards = new ArrayList<>();

        int answered = 0;
        int size = flashcards.size();
        for (int i = 0; i < size; i++) {
            FlashcardAsset currentCard = flashcards.get(i);

            if (currentCard.getCorrect() != null) {
                // Inserting at the running answered count places each answered card after the
                // earlier ones and before all unanswered cards.
                orderedCards.add(answered, currentCard);
                answered++;
            } else {
                // The list holds exactly i cards here, so this appends to the end.
                orderedCards.add(i, currentCard);
            }
        }

        return orderedCards;
    }

    private static void resetQuiz(@NonNull Context context,
                                  @NonNull ArrayList<FlashcardAsset> flashcards,
                                  @Nullable CategoryState categoryState) {
        Debug.v();

        // One timestamp is shared by every card reset in this call.
        long timestamp = System.currentTimeMillis();

        if (categoryState != null) {
            // reset the category state
            AssetHelper.resetCategoryState(context, categoryState, true);
            AssetHelper.updateCategoryState(
                    context, categoryState, CategoryStatus.getInstance(context).inProgress, null, null);
        }

        // reset the flashcard states
        for (FlashcardAsset flashcardAsset : flashcards) {
            // Grouping quizzes have no category state, so only their cards are reset.
            AssetHelper.resetFlashcardState(context, flashcardAsset, true, true, timestamp);
        }
    }

    private static void restartedQuizSession(@NonNull Context context,
                                             @NonNull NavigationItemAsset navigationItem,
                                             @NonNull ArrayList<FlashcardAsset> flashcards,
                                             @Nullable CategoryState categoryState,
                                             boolean randomize) {
        Debug.v();

        HashMap<String, String> sourceProperties = new HashMap<>();
        if (categoryState != null) {
            sourceProperties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
        }

        // track restarted quiz
        Analytics.getInstance().trackEvent(R.string.event_restarted_quiz, sourceProperties);

        // Analytics records a restart and then the normal start flow runs, which tracks a start as
        // well and resets all states.
        startNewQuizSession(context, navigationItem, flashcards, categoryState, randomize);
    }

    private static void reviewQuizSession(@NonNull Context context,
                                          @NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItemAsset: %s", navigationItem);

        // copy the nav item and change it to the review navigation destination
        NavigationItemAsset menuItem = new NavigationItemAsset(navigationItem);
        // Grouping is checked before user quiz, and any other destination opens the standard quiz
        // review.
        menuItem.setNavigationDestination(NavigationDestination.isQuizGrouping(navigationItem.getNavigationDestination())
                ? "internal_quiz_grouping_review"
                : NavigationDestination.isUserQuiz(navigationItem.getNavigationDestination())
                ? "internal_custom_quiz_review"
                : "internal_quiz_review");

        FragmentFactory.setFragment((Activity)context, menuItem);
    }

    private static void showQuizCompletedProgressDialog(@NonNull Context context,
                                                        @NonNull NavigationItemAsset navigationItem,
                                                        @NonNull ArrayList<FlashcardAsset> flashcards,
                                                        @Nullable CategoryState categoryState,
                                                        boolean randomize) {
        Debug.v("COMPLETED");

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(R.string.start_over)
                .setPositiveButton(R.string.choice_start_over, (dialog, which) -> {
                    // Starting over resets every stored state before the quiz opens.
                    restartedQuizSession(context, navigationItem, flashcards, categoryState, randomize);

                    dialog.dismiss();
                })
                .setNeutralButton(R.string.review, (dialog, which) -> {
                    // Reviewing leaves the stored states as they are.
                    reviewQuizSession(context, navigationItem);

                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private static void showQuizInProgressDialog(@NonNull Context context,
                                                 @NonNull NavigationItemAsset navigationItem,
                                                 @NonNull ArrayList<FlashcardAsset> flashcards,
                                                 @Nullable CategoryState categoryState,
                                                 boolean randomize) {
        Debug.v("IN_PROGRESS");

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(R.string.continue_or_start_over)
                .setPositiveButton(R.string.choice_continue, (dialog, which) -> {
                    // Continuing keeps the stored answers and resumes at the saved index.
                    continueQuizSession(context, navigationItem, flashcards, categoryState, randomize);

                    dialog.dismiss();
                })
                .setNeutralButton(R.string.choice_start_over, (dialog, which) -> {
                    restartedQuizSession(context, navigationItem, flashcards, categoryState, randomize);

                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private static void startNewQuizSession(@NonNull Context context,
                                            @NonNull NavigationItemAsset navigationItem,
                                            @NonNull ArrayList<FlashcardAsset> flashcards,
                                            @Nullable CategoryState categoryState,
                                            boolean randomize) {
        Debug.v();

        // track started quiz
        HashMap<String, String> sourceProperties = new HashMap<>();
        if (categoryState != null) {
            sourceProperties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(categoryState.getCategoryId()));
        }

         Analytics.getInstance().trackEvent(R.string.event_started_quiz, sourceProperties);

        // randomize the order of the questions
        if (randomize) {
            // Shuffling runs before the reset, so the reset and the quiz screen both use the
            // shuffled order.
            flashcards = Utils.randomizeFlashcards(context, flashcards);
        }

        // reset the quiz state (includes the flashcard states)
        resetQuiz(context, flashcards, categoryState);

        // A new session opens with every counter at zero and the index left at its default.
        ProgressMeterData progressMeterData = new ProgressMeterData(
                context, flashcards.size(), 0, 0, 0,
                0, 0, false,
                FlashcardStatus.getInstance(context).unanswered, null);
        FragmentFactory.setFragment((Activity)context, navigationItem, flashcards, progressMeterData);
    }
}
