/*
 * Shows one quiz grouping as a row: its title, a status line built from its flashcard answers, and
 * a lock when it is not purchased. bindAsset tallies the answered and correct cards and the total
 * seconds. It then maps the grouping's state to a CategoryStatus progress value and passes both to
 * QuizUtils for the status text. Tapping opens the grouping when purchased and shows the upgrade
 * screen otherwise.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;

public class QuizListItem extends BaseViewHolder {

    private final TextView mCategoryTitle;
    private final TextView mCategoryStatus;
    private final ImageView mLock;
    private final ProgressMeter mProgressBar;

    public QuizListItem(
            @NonNull Context context,
            @NonNull ViewGroup parent) {

        this(LayoutInflater.from(context).inflate(
                R.layout.category_row,
                parent,
                false));
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        Debug.v();
        QuizGroupingAsset quizGroupingAsset = (QuizGroupingAsset)asset;

        // calculate number answered and number correct
        int questionsAnswered = 0;
        int numberCorrect = 0;
        long secondsTaken = 0;

        // A null correct flag counts toward neither total, but its time still adds to
        // secondsTaken. Example: answers true, false and null taking 10, 20 and 0 seconds give 2
        // answered, 1 correct and 30 seconds.
        ArrayList<FlashcardAsset> flashcardAssets = quizGroupingAsset.getFlashcardAssets();
        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            Boolean correct = flashcardAsset.getCorrect();
            if (correct != null) {
                if (correct) {
                    numberCorrect++;
                }
                questionsAnswered++;
            }

            long answerTime = flashcardAsset.getTimeInSeconds();
            secondsTaken += answerTime;
        }

        Debug.v("categoryNumber: %d", questionsAnswered);

        int state = quizGroupingAsset.getState();
        Debug.v("state: %d", state);

        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        // States the switch does not list keep this not-started default. States 0 and 1 map to it
        // explicitly.
        int categoryProgress = categoryStatus.notStarted;

        switch (state) {
            case 0:
            case 1:
                categoryProgress = categoryStatus.notStarted;
                break;

            case 2:
                categoryProgress = categoryStatus.inProgress;
                break;

            case 4:
                categoryProgress = categoryStatus.completed;
                break;
        }

        String categoryTitle = quizGroupingAsset.getName();
        // The total passed in is every flashcard in the grouping, answered or not.
        String categoryStatusString = QuizUtils.getQuizStatusText(
                context,
                categoryProgress,
                questionsAnswered,
                flashcardAssets.size(),
                numberCorrect,
                secondsTaken);

        // The title is set as the content description on both the row and the title view, so
        // accessibility services read it.
        itemView.setContentDescription(categoryTitle);
        mCategoryTitle.setText(categoryTitle);
        mCategoryTitle.setContentDescription(categoryTitle);
        mCategoryStatus.setText(categoryStatusString);
        mLock.setVisibility(quizGroupingAsset.isPurchased() ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(view -> {
            if (quizGroupingAsset.isPurchased()) {
                Utils.openGrouping(context, quizGroupingAsset);
            } else {
                FragmentFactory.showUpgradeScreen(context, null, null);
            }
        });
    }

    private QuizListItem(@NonNull View itemView) {
        super(itemView);

        Debug.v();
        mCategoryTitle = itemView.findViewById(R.id.category);
        mCategoryStatus = itemView.findViewById(R.id.status);
        mLock = itemView.findViewById(R.id.btn_lock);
        mProgressBar = itemView.findViewById(R.id.bar);

        // The progress meter is hidden as soon as the holder is built, and bindAsset does not
        // touch it.
        mProgressBar.setVisibility(View.GONE);
    }
}
