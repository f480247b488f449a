package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A question card (a row of flashcards) of one of the question types ("Multiple Choice", "Single
 * Correct SATA", "Matrix Grid", "Blank Text Completion", "Numeric Entry", "Fractional Numeric
 * Entry", "Ordered Response", "Hotspot", terminology cards), with what the card screens show
 * beside it: its answers, case, images, attachments, associated assets and exhibits, the category
 * it is shown in and the user's state on it.
 */
@Api(path = "flashcards")
@AssetType(type = "Flashcard")
public class FlashcardAsset extends BaseAsset {

    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel source) {
            return new FlashcardAsset(source);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    @Expose private int v2_flashcard_id;
    @Expose private String question;
    @Expose private String rationale;
    @Expose private int case_id;
    @Expose private int case_order;
    @Expose private String question_type;
    @Expose private int blank_text_columns;
    @Expose private int seconds_per_question_delta;

    /**
     * The column headers of a matrix grid, stored as a JSON array; the first one heads the answer
     * column and the others are the options.
     */
    @Expose private ArrayList<String> matrix_grid_column_headers = new ArrayList<>();

    /**
     * The category the card is shown in, from the category_id column of the query.
     */
    private int categoryId;
    private ArrayList<AnswerAsset> answers = new ArrayList<>();
    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();
    private ArrayList<ImageAsset> images = new ArrayList<>();
    private CaseAsset caseAsset;
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
    private ArrayList<TopicAsset> exhibitTopics;
    private String exhibitButtonText;
    private FlashcardState flashcardState;

    public FlashcardAsset() {
    }

    /**
     * Reads the flashcards columns the cursor holds, and category_id; missing columns keep their
     * defaults.
     */
    public FlashcardAsset(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("v2_flashcard_id")) != -1) {
            v2_flashcard_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("question")) != -1) {
            question = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("rationale")) != -1) {
            rationale = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("case_id")) != -1) {
            case_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("case_order")) != -1) {
            case_order = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("question_type")) != -1) {
            question_type = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("blank_text_columns")) != -1) {
            blank_text_columns = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("seconds_per_question_delta")) != -1) {
            seconds_per_question_delta = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("matrix_grid_column_headers")) != -1 && !cursor.isNull(c)) {
            matrix_grid_column_headers = new Gson().fromJson(cursor.getString(c), new TypeToken<ArrayList<String>>() {}.getType());
        }
        if ((c = cursor.getColumnIndex("category_id")) != -1) {
            categoryId = cursor.getInt(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public FlashcardAsset(Parcel source) {
        super(source);
        v2_flashcard_id = source.readInt();
        question = source.readString();
        rationale = source.readString();
        case_id = source.readInt();
        case_order = source.readInt();
        question_type = source.readString();
        blank_text_columns = source.readInt();
        seconds_per_question_delta = source.readInt();
        matrix_grid_column_headers = source.createStringArrayList();
        categoryId = source.readInt();
        answers = source.createTypedArrayList(AnswerAsset.CREATOR);
        attachments = source.createTypedArrayList(AttachmentAsset.CREATOR);
        images = source.createTypedArrayList(ImageAsset.CREATOR);
        caseAsset = source.readParcelable(CaseAsset.class.getClassLoader());
        source.readList(assetAssociables, FlashcardAsset.class.getClassLoader());
        exhibitTopics = source.createTypedArrayList(TopicAsset.CREATOR);
        exhibitButtonText = source.readString();
        flashcardState = source.readParcelable(FlashcardState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(v2_flashcard_id);
        dest.writeString(question);
        dest.writeString(rationale);
        dest.writeInt(case_id);
        dest.writeInt(case_order);
        dest.writeString(question_type);
        dest.writeInt(blank_text_columns);
        dest.writeInt(seconds_per_question_delta);
        dest.writeStringList(matrix_grid_column_headers);
        dest.writeInt(categoryId);
        dest.writeTypedList(answers);
        dest.writeTypedList(attachments);
        dest.writeTypedList(images);
        dest.writeParcelable(caseAsset, flags);
        dest.writeList(assetAssociables);
        dest.writeTypedList(exhibitTopics);
        dest.writeString(exhibitButtonText);
        dest.writeParcelable(flashcardState, flags);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("v2_flashcard_id", v2_flashcard_id);
        values.put("question", question);
        values.put("rationale", rationale);
        values.put("case_id", case_id);
        values.put("case_order", case_order);
        values.put("question_type", question_type);
        values.put("blank_text_columns", blank_text_columns);
        values.put("seconds_per_question_delta", seconds_per_question_delta);
        values.put("matrix_grid_column_headers", new Gson().toJson(matrix_grid_column_headers));
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    /**
     * The question as HTML.
     */
    public String getQuestion() {
        return question;
    }

    /**
     * The explanation shown after answering, as HTML; null or empty when there is none.
     */
    public String getRationale() {
        return rationale;
    }

    public String getQuestionType() {
        return question_type;
    }

    /**
     * The answers per row of a blank text completion card.
     */
    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    public ArrayList<String> getMatrixGridColumnHeaders() {
        return matrix_grid_column_headers;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The answers in their display order; an ordered response card reorders this same list.
     */
    public ArrayList<AnswerAsset> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    /**
     * The id of the card's case, 0 when it has none.
     */
    public int getCaseId() {
        return case_id;
    }

    /**
     * The case of the card, or null when it has none.
     */
    @Nullable
    public CaseAsset getCase() {
        return caseAsset;
    }

    public void setCase(CaseAsset caseAsset) {
        this.caseAsset = caseAsset;
    }

    /**
     * The assets linked to the question and the rationale through asset associations.
     */
    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    /**
     * The topics shown as exhibits of the question, or null when it has none.
     */
    @Nullable
    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics) {
        this.exhibitTopics = exhibitTopics;
    }

    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    public void setExhibitButtonText(String exhibitButtonText) {
        this.exhibitButtonText = exhibitButtonText;
    }

    /**
     * The user's state on the card in its category, or null when none is loaded.
     */
    @Nullable
    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    /**
     * Whether the user's last answer was correct; null when the card is not answered.
     */
    @Nullable
    public Boolean getCorrect() {
        return flashcardState != null ? flashcardState.getCorrect() : null;
    }

    /**
     * The seconds the user took to answer; 0 when the card is not answered.
     */
    public long getTimeInSeconds() {
        return flashcardState != null ? flashcardState.getTimeInSeconds() : 0;
    }
}
