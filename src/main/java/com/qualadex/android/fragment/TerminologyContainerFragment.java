package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * One page of a terminology pager: the term, turned over to its definition, which the user rates
 * green, yellow or red; the rating is stored and the pager moves on.
 */
public class TerminologyContainerFragment extends QuestionContainerFragment {

    public static TerminologyContainerFragment newInstance(int position, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FlashcardAsset flashcardAsset,
                                                           boolean hasPrevious, boolean hasNext) {
        TerminologyContainerFragment fragment = new TerminologyContainerFragment();
        fragment.setArguments(createArguments(position, navigationItemAsset, flashcardAsset, hasPrevious, hasNext));
        return fragment;
    }

    @NonNull
    @Override
    Fragment createPage(boolean back) {
        if (back) {
            return TerminologyBackFragment.newInstance(mFlashcardAsset, mCategoryAsset);
        }
        Fragment page = new TerminologyFrontFragment();
        page.setArguments(SuperFlashcardFragment.createArguments(mFlashcardAsset, mCategoryAsset, false, false));
        return page;
    }

    /**
     * Shows the definition or the term; with a rating, stores it first and moves to the next page.
     *
     * @param flashcardStatusId the rating's flashcard status, 0 for none
     */
    void flip(boolean showBack, int flashcardStatusId) {
        if (flashcardStatusId != 0) {
            mFlashcardAsset.getFlashcardState().setFlashcardStatusId(flashcardStatusId);
            AssetHelper.saveFlashcardState(mContext, mFlashcardAsset);
            StudyGoalHelper.checkStudyGoalCompletedForToday(mContext);
        }
        showPage(showBack);
        if (flashcardStatusId != 0) {
            nextModel();
        }
    }

    /**
     * The term side: tapping the card turns it over.
     */
    public static class TerminologyFrontFragment extends BaseTerminologyFragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);
            mView.findViewById(R.id.know_buttons).setVisibility(View.GONE);
            mQuestionContainer = mView.findViewById(R.id.question_container);
            mQuestionContainer.setOnClickListener(this);
            mQuestionView = mView.findViewById(R.id.question);
            mQuestionView.setTextTypeFace(Typeface.BOLD);
            mAnswerView = mView.findViewById(R.id.answer);
            mAnswerView.setVisibility(View.GONE);
            setMinimumCardHeight();
            return mView;
        }

        @Override
        public void onResume() {
            super.onResume();
            updateView(101);
        }

        @Override
        public void onClick(View view) {
            flip(true, 0);
        }
    }
}
