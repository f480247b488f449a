package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * A page showing one side of a flashcard: the card and its category come in the arguments
 * ("key_flashcard", "key_category"). Views refresh through updateView: 101 the flashcard, 102 the
 * category.
 */
public abstract class SuperFlashcardFragment extends BaseFragment {

    protected FlashcardAsset mFlashcardAsset;

    protected CategoryAsset mCategoryAsset;

    /**
     * The arguments of a page for the card in its category.
     */
    static Bundle createArguments(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset, boolean hasPrevious, boolean hasNext) {
        Bundle args = new Bundle();
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        args.putBoolean("key_nav_previous", hasPrevious);
        args.putBoolean("key_nav_next", hasNext);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mFlashcardAsset = args.getParcelable("key_flashcard");
            mCategoryAsset = args.getParcelable("key_category");
        }
    }
}
