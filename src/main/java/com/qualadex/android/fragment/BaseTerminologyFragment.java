package com.qualadex.android.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A side of a terminology card: the term (question) and its definition (the first answer, or the
 * rationale of a card without answers). Tapping the card or rating it goes to the
 * {@link TerminologyContainerFragment} it is in.
 */
public abstract class BaseTerminologyFragment extends SuperFlashcardFragment {

    protected View mQuestionContainer;

    protected ContentSmartView mQuestionView;

    protected ContentSmartView mAnswerView;

    /**
     * Turns the card to the definition or the term, with a rating to store (0 for none).
     */
    void flip(boolean showBack, int flashcardStatusId) {
        Debug.v("showBack: %b, status: %d", showBack, flashcardStatusId);
        Fragment parent = getParentFragment();
        if (parent instanceof TerminologyContainerFragment) {
            ((TerminologyContainerFragment) parent).flip(showBack, flashcardStatusId);
        }
    }

    /**
     * Lets the green, yellow and red rating buttons reach {@link #onClick(View)}.
     */
    void renderTagButtons() {
        for (int id : new int[]{R.id.btn_green, R.id.btn_yellow, R.id.btn_red}) {
            View button = mView.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * Keeps the card at least half the screen high.
     */
    void setMinimumCardHeight() {
        mQuestionContainer.setMinimumHeight(mContext.getResources().getDisplayMetrics().heightPixels / 2);
    }

    /**
     * A tap on the card turns it back to the term.
     */
    @Override
    public void onClick(View view) {
        if (view == mQuestionContainer) {
            flip(false, 0);
        }
    }

    @Override
    public void updateView(int id) {
        if (id == 101 && mFlashcardAsset != null) {
            mQuestionView.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
            mAnswerView.setContent(mFlashcardAsset, mFlashcardAsset.getAnswers().isEmpty()
                    ? mFlashcardAsset.getRationale() : mFlashcardAsset.getAnswers().get(0).getRawContent());
        }
    }
}
