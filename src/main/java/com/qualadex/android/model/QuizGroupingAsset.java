package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A grouping of type "Quiz", with its flashcards and the user's states on them once loaded.
 */
public class QuizGroupingAsset extends GroupingAsset {

    public static final Parcelable.Creator<QuizGroupingAsset> CREATOR = new Parcelable.Creator<QuizGroupingAsset>() {
        @Override
        public QuizGroupingAsset createFromParcel(Parcel source) {
            return new QuizGroupingAsset(source);
        }

        @Override
        public QuizGroupingAsset[] newArray(int size) {
            return new QuizGroupingAsset[size];
        }
    };

    private ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    /**
     * A quiz grouping with the columns, state and ownership of the given grouping and no
     * flashcards yet.
     */
    public QuizGroupingAsset(GroupingAsset groupingAsset) {
        super(groupingAsset);
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public QuizGroupingAsset(Parcel source) {
        super(source);
        flashcardAssets = source.createTypedArrayList(FlashcardAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(flashcardAssets);
    }

    /**
     * The quiz's flashcards in quiz order; empty until they are loaded.
     */
    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    public void setFlashcardAssets(ArrayList<FlashcardAsset> flashcardAssets) {
        this.flashcardAssets = flashcardAssets;
    }
}
