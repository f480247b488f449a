/*
 * Builds the question side of a card and lets the user reorder answers by dragging. The view is
 * built around a FlashcardFrontAdapter that gets this fragment as its submit-state callback. An
 * ItemTouchHelper on the list allows vertical drags only for answer rows of an "Ordered Response"
 * question, and passes each move, drag start and drag end to the adapter. On every resume the
 * submit control's enabled state is worked out again from the card's saved raw answer and its
 * answers' selections.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.model.AnswerAsset;

/**
 * The question side of a flashcard: the user answers, and submit (enabled once there is an
 * answer) turns the card over. Ordered responses are sorted by dragging.
 */
public class FlashcardFrontFragment extends BaseFlashcardFragment implements SubmitButtonStateCallback {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is kept in a local as well as the base field, so the drag callbacks below
        // can call its FlashcardFrontAdapter methods without a cast.
        FlashcardFrontAdapter adapter = new FlashcardFrontAdapter(mContext, this);
        mFlashcardAdapter = adapter;
        createView(inflater, container);
        // Drag flags are up and down and swipe flags are 0, so rows never swipe and onSwiped stays
        // empty.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public int getDragDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Rows that are not ordered answers, and all rows of other question types, return
                // 0 and cannot be picked up.
                return isOrderedResponse(viewHolder) ? super.getDragDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Refusing a target that is not an ordered answer row keeps a dragged answer from
                // passing other row types; false leaves both positions unchanged.
                if (!isOrderedResponse(target)) {
                    return false;
                }
                adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // This callback also fires with a null holder in the idle state when a drag ends,
                // so only the start of a drag reaches the adapter; the end is handled in
                // clearView.
                if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    adapter.onItemSelected(viewHolder);
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // super restores the row's default drawing first, then the adapter gets its own
                // end-of-drag call.
                super.clearView(recyclerView, viewHolder);
                adapter.onClearView(viewHolder);
            }
        }).attachToRecyclerView(mRecyclerView);
        return mView;
    }

    private boolean isOrderedResponse(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Both checks must hold, and the question type is compared exactly and case-sensitively,
        // so a card with another or a null type never allows dragging.
        return viewHolder.getItemViewType() == FlashcardAdapter.TYPE_ANSWER && "Ordered Response".equals(mFlashcardAsset.getQuestionType());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView(101);
        updateView(102);
        // This runs after the two updates, so on return to the card the submit control matches the
        // stored answer.
        updateSubmitButtonState();
    }

    /**
     * Submit is enabled once an answer is selected, a matrix option chosen or an answer entered.
     */
    @Override
    public void updateSubmitButtonState() {
        // The flags are ORed together, so once any source is true it stays true. For example, an
        // empty raw answer gives false, a second answer with isSelected true makes it true, and a
        // later unselected answer cannot clear it. No state, no raw answer and no selections leave
        // it disabled.
        boolean answered = mFlashcardAsset.getFlashcardState() != null && !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData());
        for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
            answered |= answerAsset.isSelected() || (answerAsset.getMatrixGridSelected() != null && answerAsset.getMatrixGridSelected().contains(true));
        }
        mView.findViewById(R.id.lbl_flip).setEnabled(answered);
    }
}
