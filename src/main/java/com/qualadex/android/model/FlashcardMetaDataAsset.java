package com.qualadex.android.model;

import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * How all users answered a flashcard, as the server reports it: the number of answers, the number
 * answered correctly and the share of answers that chose each answer. The server keeps it at the
 * path of {@link Api}, under the flashcard's id.
 */
@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset {

    public int num_answered;

    public int num_answered_correctly;

    public ArrayList<AnswerStat> answer_stats = new ArrayList<>();

    /**
     * The percentage of answers that chose one answer.
     */
    public static class AnswerStat {

        public int answer_id;

        public int percentage;
    }
}
