package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.OrderedResponseEntry;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for presenting the front face of flashcards
 */
public class FlashcardFrontAdapter extends FlashcardAdapter implements ItemTouchHelperAdapter {

    /**
     * Minimum heights of answer cells, keyed by adapter position
     */
    private SparseIntArray mMinAnswerCellHeights = new SparseIntArray();

    /**
     * Notified when the submit button state may have changed
     */
    private SubmitButtonStateCallback mSubmitButtonStateCallback;

    /**
     * Constructor.
     *
     * @param context the context to use
     *
     * @param submitButtonStateCallback an implementation of a submit button state callback.
     */
    public FlashcardFrontAdapter(@NonNull Context context,
                                 @NonNull SubmitButtonStateCallback submitButtonStateCallback) {
        // The superclass constructor runs first, so the callback is still unset for anything it
        // triggers; updateSubmitButtonState checks for null for that reason.
        super(context);
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    /**
     * Toggle the matrixHidden state of the answer
     *
     * @param holder answer cell view holder
     *
     * @param matrixGridSelection answer state
     *
     * @param questionPosition index of the sub-answer to select
     *
     * @param matrixHidden answer state
     *
     * @param matrixIsHidden answer state
     *
     * @param view view
     */
    private void toggleMatrixGridHidden(MultipleChoiceAnswerHolder holder, ArrayList matrixGridSelection,
                                        int questionPosition, ArrayList matrixHidden, boolean matrixIsHidden,
                                        View view) {
        // Positions are worked out from the tapped cell's current adapter position. This assumes
        // the cells of one matrix row sit at consecutive positions directly after the row's own
        // item.
        int adapterAnswerPosition = holder.getAdapterPosition();

        matrixGridSelection.set(questionPosition, false);
        // Hiding a cell also clears its selection, so this toggle never leaves a cell both hidden
        // and selected.
        matrixHidden.set(questionPosition, !matrixIsHidden);

        final int COLUMN = 1;

        // Refreshes the row item before the first cell. For example, a cell at position 7 with
        // questionPosition 2 refreshes position 4.
        notifyItemChanged(adapterAnswerPosition - questionPosition - COLUMN); // question answers
        notifyItemChanged(adapterAnswerPosition); // answers

        updateSubmitButtonState();
    }

    /**
     * Toggle the selection state of the answer
     *
     * @param holder answer cell view holder
     *
     * @param matrixGridSelection answer state
     *
     * @param questionPosition index of the sub-answer to select
     *
     * @param matrixHidden answer state
     *
     * @param view view
     */
    private void toggleMatrixGridSelected(MultipleChoiceAnswerHolder holder, ArrayList matrixGridSelection,
                                          int questionPosition, ArrayList matrixHidden, View view) {
        int adapterAnswerPosition = holder.getAdapterPosition();

        // When not SATA, every other selection in the row is cleared first. That includes the
        // tapped cell if it was already selected.
        if (!mIsSata) {
            for (int i = 0; i < matrixGridSelection.size(); i++) {
                if ((boolean) matrixGridSelection.get(i)) {
                    matrixGridSelection.set(i, false);

                    // Each cleared cell is found relative to the tapped one. With adapter position
                    // 7, questionPosition 2 and i 0, position 5 is refreshed.
                    notifyItemChanged(adapterAnswerPosition - (questionPosition - i));
                }
            }
        }

        // Because the loop has already cleared it, a tap on the selected cell of a non-SATA row
        // leaves it selected. Only SATA rows toggle it off.
        matrixGridSelection.set(questionPosition, !(boolean) matrixGridSelection.get(questionPosition));

        // Selecting a cell always unhides it.
        matrixHidden.set(questionPosition, false);

        final int COLUMN = 1;

        notifyItemChanged(adapterAnswerPosition - questionPosition - COLUMN); // question answers
        notifyItemChanged(adapterAnswerPosition); // answers

        updateSubmitButtonState();
    }

    /**
     * Toggle the hidden state of the answer
     *
     * @param answerAsset answer state
     *
     * @param answerHidden answer state
     *
     * @param answerPosition index of the sub-answer to select
     *
     * @param view view
     */
    private void toggleAnswerHidden(AnswerAsset answerAsset, boolean answerHidden, int answerPosition,
                                    View view) {
        // A hidden answer cannot stay selected.
        answerAsset.setSelected(false);
        answerAsset.setHidden(!answerHidden);

        notifyItemChanged(answerPosition); // answers

        updateSubmitButtonState();
    }

    /**
     * Toggle the selection state of the answer
     *
     * @param firstMultipleChoicePosition first multiple choice answer position in the list
     *
     * @param answerAsset the answer object selected by the user
     *
     * @param adapterAnswerPosition adapter position of the answer cell
     *
     * @param holder answer cell view holder
     *
     * @param view the view
     */
    private void selectMultipleChoiceAnswer(int firstMultipleChoicePosition, AnswerAsset answerAsset,
                                            int adapterAnswerPosition, MultipleChoiceAnswerHolder holder,
                                            View view) {
        // Clear other selected answers if this is not a SATA question
        if (!mIsSata) {
            // Single-answer questions clear every other selection. The row position is the first
            // multiple choice position plus the answer's list index.
            for (AnswerAsset aAnswerAsset : mFlashcardAsset.getAnswers()) {
                if (aAnswerAsset.isSelected()) {
                    aAnswerAsset.setSelected(false);

                    // Update view
                    notifyItemChanged(firstMultipleChoicePosition + mFlashcardAsset.getAnswers().indexOf(aAnswerAsset));
                }
            }
        }

        // As with the matrix grid, a non-SATA tap on the selected answer leaves it selected,
        // because the loop above cleared it first.
        answerAsset.setSelected(!answerAsset.isSelected());
        answerAsset.setHidden(false);

        // The height is recorded before the rebind. renderMultipleChoiceAnswers applies it as a
        // minimum height, so the cell is never drawn shorter than it was when tapped.
        mMinAnswerCellHeights.put(adapterAnswerPosition, holder.itemView.getHeight());

        // Update view
        notifyItemChanged(adapterAnswerPosition);

        updateSubmitButtonState();
    }

    /**
     * Configure the hotspot state.
     *
     * @param view image view position
     *
     * @param hotspotAsset Hotspot asset
     *
     * @param maxWidth Maximum width of the image to display
     *
     * @param x x-position of hotspot
     *
     * @param y y-position of hotspot
     */
    private void setImageHotspot(@NonNull View view, @NonNull HotspotAsset hotspotAsset, int maxWidth, int x, int y) {
        Debug.v("x: %d, y: %d", x, y);

        int size = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

        // Show the view and set the position

        view.setVisibility(View.VISIBLE);

        // Centres the target on the touch point. With a 48 px target, a tap at (100, 80) places
        // its corner at (76, 56).
        int halfSize = size / 2;

        view.setX(x - halfSize);
        view.setY(y - halfSize);

        view.setContentDescription(x + "," + y);

        // Converts view pixels to image pixels. An image 1000 wide shown at 500 gives ratio 2, so
        // (100, 80) is stored as (200, 160). Fractions are truncated by the int cast.
        float ratio = (float) hotspotAsset.getWidth() / maxWidth;

        // Update state

        HotspotEntry hotspotEntry = new HotspotEntry((int) (x * ratio), (int) (y * ratio));

        Debug.v("hotspotEntry: %s", hotspotEntry);

        // Without a flashcard state the target still moves, but the position is not stored.
        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(hotspotEntry.toString());
        }

        // Enable the submit button

        updateSubmitButtonState();
    }

    /**
     * Configure the answer hidden state
     *
     * @param holder Answer view state
     *
     * @param answerHidden Whether the answer should be hidden
     */
    private void setupAnswerHiddenState(@NonNull MultipleChoiceAnswerHolder holder, boolean answerHidden) {
        if (answerHidden) {
            holder.itemView.setActivated(false);

            holder.answerView.setTextAlpha(0.6f);

            holder.answerHideView.setRotation(45.0f);
            holder.answerHideView.setContentDescription(mContext.getString(R.string.answer_hidden));
        } else {
            holder.itemView.setActivated(true);

            holder.answerView.setTextAlpha(1.0f);

            holder.answerHideView.setRotation(0.0f);
            holder.answerHideView.setContentDescription(null);
        }
    }

    /**
     * Handles dragging the hotspot target over the hotspot image.
     *
     * @param holder hotspot view holder
     *
     * @param hotspotAsset Hotspot asset
     *
     * @param maxWidth Maximum width of the image to display
     *
     * @param v the view receiving the drag event
     *
     * @param event the drag event
     *
     * @return always true
     */
    private boolean onHotspotDrag(HotSpotHolder holder, HotspotAsset hotspotAsset, int maxWidth, View v,
                                  DragEvent event) {
        Debug.v();

        switch (event.getAction()) {
            // Returning true at DRAG_STARTED is what makes this view receive the later DROP event.
            // The local state is the target view passed to startDrag, which is hidden while its
            // shadow is dragged.
            case DragEvent.ACTION_DRAG_STARTED:
                Debug.v("drag started");
                ((View)event.getLocalState()).setVisibility(View.INVISIBLE);
                break;
            case DragEvent.ACTION_DROP:
                Debug.v("drag drop");
                ((View)event.getLocalState()).setVisibility(View.VISIBLE);
                {
                    // The coordinates are relative to the image view receiving the drop, matching
                    // the tap coordinates used by onHotspotTouch.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    setImageHotspot(holder.hotspotTarget, hotspotAsset, maxWidth, x, y);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Shows the target again even when the drop lands outside the image, since no DROP
                // reaches this listener then. The default branch only breaks.
                Debug.v("drag ended");
                ((View)event.getLocalState()).setVisibility(View.VISIBLE);
            default:
                break;
        }

        return true;
    }

    /**
     * Handles taps on the hotspot image.
     *
     * @param gestureDetector detector used to recognize taps
     *
     * @param holder hotspot view holder
     *
     * @param hotspotAsset Hotspot asset
     *
     * @param maxWidth Maximum width of the image to display
     *
     * @param v the touched view
     *
     * @param event the touch event
     *
     * @return always true
     */
    private boolean onHotspotTouch(GestureDetector gestureDetector, HotSpotHolder holder, HotspotAsset hotspotAsset,
                                   int maxWidth, View v, MotionEvent event) {
        // Process taps

        if (gestureDetector.onTouchEvent(event)) {
            Debug.v();

            // Update the view and state

            setImageHotspot(holder.hotspotTarget, hotspotAsset, maxWidth, (int) event.getX(), (int) event.getY());
        }

        // Every event is consumed, including ACTION_DOWN. That keeps the rest of the gesture
        // coming here so the detector can recognise a completed tap.
        return true;
    }

    // ItemTouchHelperAdapter

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        // Only an OrderedResponseAnswerHolder is expected here; any other holder type throws
        // ClassCastException.
        OrderedResponseAnswerHolder holder = (OrderedResponseAnswerHolder) viewHolder;

        // Drops the raised elevation set in onItemSelected once the drag ends.
        holder.answerHolder.setElevation(0.0f);
    }

    @Override
    public void onItemDismiss(int position, RecyclerView rv, CoordinatorLayout layout) {
        // NO OP
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                // Adapter position p holds answer index p - 1. Moving from 2 to 4 swaps indices
                // (1,2) then (2,3), carrying the answer from index 1 to 3. The upward branch
                // mirrors this.
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mFlashcardAsset.getAnswers(), i - 1, i - 2);
            }
        }

        // The new order is written as the current answer after every single move.
        OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(mFlashcardAsset.getAnswers());
        if (mFlashcardAsset.getFlashcardState() != null) {
            mFlashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
        }

        // The list is already reordered at this point, so the adapter reports a move instead of
        // rebinding.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        OrderedResponseAnswerHolder holder = (OrderedResponseAnswerHolder) viewHolder;

        holder.answerHolder.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.default_elevation));
    }

    // Abstract Methods

    @Override
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);

        // Requires at least one answer; an empty list throws IndexOutOfBoundsException.
        AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();

        holder.userAnswerNumerator.setContentDescription(answerNumericEntry.getNumerator());
        holder.userAnswerDenominator.setContentDescription(answerNumericEntry.getDenominator());
    }

    @Override
    void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset,
                                 int matrixAnswerPosition) {
        Debug.v();

        final ArrayList<Boolean> matrixGridSelection = answerAsset.getMatrixGridSelected();
        final ArrayList<Boolean> matrixHidden = answerAsset.getMatrixGridHidden();

        if (matrixGridSelection == null || matrixHidden == null) {
            return;
        }

        // matrixAnswerPosition must be a valid index into the hidden list.
        final boolean matrixGridHidden = matrixHidden.get(matrixAnswerPosition);

        setupAnswerHiddenState(holder, matrixGridHidden);

        // The hidden flag is captured at bind time. Each toggle calls notifyItemChanged, which
        // rebinds the cell, so the next tap sees the new value.
        holder.answerHideView.setOnClickListener(v -> toggleMatrixGridHidden(holder, matrixGridSelection, matrixAnswerPosition, matrixHidden, matrixGridHidden, v));
        holder.itemView.setOnClickListener(v -> toggleMatrixGridSelected(holder, matrixGridSelection, matrixAnswerPosition, matrixHidden, v));
    }

    @Override
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset,
                                     int adapterAnswerPosition, int firstMultipleChoicePosition) {
        Debug.v();

        final boolean answerHidden = answerAsset.isHidden();

        setupAnswerHiddenState(holder, answerHidden);

        // Positions never tapped have no stored height and get 0, meaning no minimum.
        holder.itemView.setMinimumHeight(mMinAnswerCellHeights.get(adapterAnswerPosition, 0));

        holder.answerHideView.setOnClickListener(v -> toggleAnswerHidden(answerAsset, answerHidden, adapterAnswerPosition, v));
        holder.itemView.setOnClickListener(v -> selectMultipleChoiceAnswer(firstMultipleChoicePosition, answerAsset, adapterAnswerPosition, holder, v));
    }

    @Override
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerNumericEntry) {
        Debug.v();

        holder.userAnswerLabel.setVisibility(View.GONE);
        holder.userAnswerStatus.setVisibility(View.GONE);

        if (answerNumericEntry != null) {
            holder.userAnswer.setContentDescription(answerNumericEntry.getNumeric());
        }
    }

    @Override
    void renderOrderedResponseAnswers(@NonNull ImageView dragHandle, int position, int answerItemOffset) {
        dragHandle.setImageResource(R.drawable.icon_reorder);
    }

    @Override
    void renderQuestion(@NonNull QuestionHolder holder) {
        Debug.v();

        String description = "";

        if (mIsSata) {
            description = "sata";
        }

        // Three answers without SATA give "3::" followed by the question type. With SATA the text
        // starts with "sata".
        description += mFlashcardAsset.getAnswers().size() + "::" + mFlashcardAsset.getQuestionType();

        holder.questionContainer.setContentDescription(description);

        holder.question.setContentDescription(mFlashcardAsset.getId() + "::" + mFlashcardAsset.getQuestion());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int maxWidth) {
        Debug.v();

        final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                Debug.v();

                // NO OP

                return true;
            }
        });

        holder.hotspotImage.setOnDragListener((v, event) -> onHotspotDrag(holder, hotspotAsset, maxWidth, v, event));
        holder.hotspotTarget.setOnTouchListener((v, event) -> {
            Debug.v();

            // A drag starts on ACTION_DOWN. The view's tag must be a String, used as both clip
            // label and text; other events are left unconsumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData.Item item = new ClipData.Item((String) (v.getTag()));
                ClipData dragData = new ClipData(((String) v.getTag()), new String[]{"text/plain"}, item);
                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v);

                // Passing the target view as local state lets onHotspotDrag hide and show it.
                v.startDrag(dragData, dragShadow, v, 0);

                return true;
            } else {
                return false;
            }
        });
        holder.hotspotImage.setOnTouchListener((v, event) -> onHotspotTouch(gestureDetector, holder, hotspotAsset, maxWidth, v, event));

        // Restore hotspot position
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        if (flashcardState != null && flashcardState.getRawAnswerData() != null) {
            HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();

            // Determine the image scaling ratio
            float ratio = (float) maxWidth / hotspotAsset.getWidth();

            // Convert the hotspot position to the screen position
            int x = (int) (hotspotEntry.getX() * ratio);
            int y = (int) (hotspotEntry.getY() * ratio);

            // Restoring goes through setImageHotspot, which refreshes the submit button. The
            // stored entry is put back afterwards so it keeps its original image coordinates.
            String rawAnswerData = flashcardState.getRawAnswerData();
            setImageHotspot(holder.hotspotTarget, hotspotAsset, maxWidth, x, y);
            flashcardState.setRawAnswerData(rawAnswerData);
        }
    }

    // Overrides

    @Override
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        super.updateFlashcard(flashcardAsset);

        // Record the initial answer order as the current answer
        if ("Ordered Response".equals(flashcardAsset.getQuestionType())) {
            // Stores the starting order, so a card submitted without any drag still has an answer.
            OrderedResponseEntry orderedResponseEntry = new OrderedResponseEntry(flashcardAsset.getAnswers());
            if (flashcardAsset.getFlashcardState() != null) {
                flashcardAsset.getFlashcardState().setRawAnswerData(orderedResponseEntry.toString());
            }
        }
    }

    // Protected Methods

    @Override
    void updateSubmitButtonState() {
        // The callback is declared non-null, but it is unset while the superclass constructor
        // runs.
        if (mSubmitButtonStateCallback != null) {
            mSubmitButtonStateCallback.updateSubmitButtonState();
        }
    }

}
