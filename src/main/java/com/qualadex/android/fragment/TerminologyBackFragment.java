/*
 * Back face of a terminology flashcard, showing the question in bold and the answer, with green,
 * yellow and red rating buttons. Each rating button calls flip with the matching status from the
 * shared FlashcardStatus instance. Other clicks, including taps on the question area, go to the
 * base class. On every resume it sends two update events to the base view logic in a fixed order.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;

public class TerminologyBackFragment extends BaseTerminologyFragment
{
    // region Public Methods
    public static TerminologyBackFragment newInstance(FlashcardAsset flashcard, CategoryAsset category)
    {
        Debug.v(flashcard);

        TerminologyBackFragment fragment = new TerminologyBackFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcard);
        args.putParcelable("key_category", category);
        fragment.setArguments(args);

        return fragment;
    }
    // endregion

    // region Inherited Methods
    @Override
    public void onResume()
    {
        super.onResume();

        Debug.v();

        // These run on every resume, not only on creation, and always in this order.
        updateView(101);
        updateView(0);
    }

    @Override
    public void onClick(View view)
    {
        Debug.v();

        int id = view.getId();

        switch (id)
        {
            // Each rating button passes false and its own status to flip; all three statuses come
            // from the one FlashcardStatus instance.
            case R.id.btn_green:
            {
                Debug.v("Click Green");
                flip(false, FlashcardStatus.getInstance(mContext).green);
                break;
            }
            case R.id.btn_yellow:
            {
                Debug.v("Click Yellow");
                flip(false, FlashcardStatus.getInstance(mContext).yellow);
                break;
            }
            case R.id.btn_red:
            {
                Debug.v("Click Red");
                flip(false, FlashcardStatus.getInstance(mContext).red);
                break;
            }
            default:
            {
                // Ids not handled here, including the question container, are passed to the base
                // class.
                super.onClick(view);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);

        // Camera distance scales with screen density so a 3D rotation of the card keeps the same
        // perspective across screens; at density 3.0 it is 12000.
        mView.setCameraDistance(mContext.getResources().getDisplayMetrics().density * 4000.0F);

        mQuestionContainer = mView.findViewById(R.id.question_container);

        mQuestionView = mView.findViewById(R.id.question);
        mQuestionView.setTextTypeFace(Typeface.BOLD);

        mAnswerView = mView.findViewById(R.id.answer);

        // The container's clicks reach the default branch of onClick and so are handled by the
        // base class.
        mQuestionContainer.setOnClickListener(this);

        // Tags
        renderTagButtons();

        setMinimumCardHeight();

        return mView;
    }

    @Override
    public void updateView(final int event)
    {
        // Only adds logging; all update work happens in the base class.
        super.updateView(event);

        Debug.v(event);
    }
    // endregion
}
