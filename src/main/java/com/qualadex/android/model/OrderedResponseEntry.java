package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The order the user put the answers of an ordered response flashcard in, saved as raw answer
 * data: the answer ids in that order as a JSON array, e.g. [12,10,11].
 */
public class OrderedResponseEntry {

    private final ArrayList<Integer> mAnswerIds = new ArrayList<>();

    /**
     * @param answers The answers in the order the user arranged them.
     */
    public OrderedResponseEntry(@NonNull ArrayList<AnswerAsset> answers) {
        for (AnswerAsset answer : answers) {
            mAnswerIds.add(answer.getId());
        }
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(mAnswerIds);
    }
}
