/*
 * Carries one answer row between a Cursor, the ContentValues written to the answers table, and
 * Parcels, and holds the choice state a flashcard screen changes. The stored columns are read per
 * column from a cursor and written back by getContentValues. The selected, hidden and expanded
 * flags and the two matrix grid lists only travel in parcels and are never stored. When read from
 * a cursor, both matrix grid lists are sized from matrix_grid_correct, so all three line up index
 * for index.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An answer of a flashcard (a row of answers), with the user's choices on it while the card is
 * answered: selected, hidden (struck out) and, for a matrix grid row, expanded and the column
 * options chosen.
 */
@Api(path = "answers")
@AssetType(type = "Answer")
public class AnswerAsset extends BaseAsset {

    /**
     * Rebuilds answers through the Parcel constructor, so parcelled answers keep their choice
     * state as well as their columns.
     */
    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
        @Override
        public AnswerAsset createFromParcel(Parcel source) {
            return new AnswerAsset(source);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    /**
     * The flashcard this answer belongs to.
     */
    @Expose private int flashcard_id;
    @Expose private int v2_answer_id;
    @Expose private String text;
    @Expose private String raw_content;
    @Expose private boolean correct;
    @Expose private int sort_order;
    @Expose private String raw_rationale;
    @Expose private int correct_order;
    /**
     * WidgetRecommendedQueueLoader reads this column straight from the answers table to find the
     * item an answer recommends.
     */
    @Expose private int navigation_item_id;

    /**
     * One flag per matrix grid column option (the column headers after the first), stored as a
     * JSON array such as [false,true,false]; null for other question types.
     */
    @Expose private ArrayList<Boolean> matrix_grid_correct;

    private boolean selected;
    private boolean hidden;
    private boolean expanded;
    /**
     * Both lists hold one flag per column option, at the same index as matrix_grid_correct; they
     * are null when that list is null.
     */
    private ArrayList<Boolean> matrixGridSelected;
    private ArrayList<Boolean> matrixGridHidden;

    public AnswerAsset() {
    }

    /**
     * Reads the answers columns the cursor holds; missing columns keep their defaults. A matrix
     * grid answer starts with no option selected or hidden.
     */
    public AnswerAsset(Cursor cursor) {
        super(cursor);
        int c;
        // Each column is optional, so a cursor with a partial projection still builds an answer
        // and leaves the rest at defaults.
        if ((c = cursor.getColumnIndex("flashcard_id")) != -1) {
            flashcard_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("v2_answer_id")) != -1) {
            v2_answer_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("text")) != -1) {
            text = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("raw_content")) != -1) {
            raw_content = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("correct")) != -1) {
            // The column holds an integer; any non-zero value reads as true.
            correct = cursor.getInt(c) != 0;
        }
        if ((c = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("raw_rationale")) != -1) {
            raw_rationale = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("correct_order")) != -1) {
            correct_order = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("navigation_item_id")) != -1) {
            navigation_item_id = cursor.getInt(c);
        }
        // A null column is skipped rather than handed to Gson, so matrix_grid_correct stays null
        // for non-matrix answers.
        if ((c = cursor.getColumnIndex("matrix_grid_correct")) != -1 && !cursor.isNull(c)) {
            matrix_grid_correct = new Gson().fromJson(cursor.getString(c), new TypeToken<ArrayList<Boolean>>() {}.getType());
        }
        // Example: a stored [false,true,false] gives selected and hidden lists of three false
        // each, one per option.
        if (matrix_grid_correct != null) {
            matrixGridSelected = new ArrayList<>(Collections.nCopies(matrix_grid_correct.size(), false));
            matrixGridHidden = new ArrayList<>(Collections.nCopies(matrix_grid_correct.size(), false));
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    @SuppressWarnings("unchecked")
    public AnswerAsset(Parcel source) {
        super(source);
        // Every read follows the write order in writeToParcel exactly; reordering either side
        // shifts every later field.
        flashcard_id = source.readInt();
        v2_answer_id = source.readInt();
        text = source.readString();
        raw_content = source.readString();
        correct = source.readByte() != 0;
        sort_order = source.readInt();
        raw_rationale = source.readString();
        correct_order = source.readInt();
        navigation_item_id = source.readInt();
        // A null list written by writeSerializable reads back as null, so non-matrix answers stay
        // null here.
        matrix_grid_correct = (ArrayList<Boolean>) source.readSerializable();
        selected = source.readByte() != 0;
        hidden = source.readByte() != 0;
        expanded = source.readByte() != 0;
        matrixGridSelected = (ArrayList<Boolean>) source.readSerializable();
        matrixGridHidden = (ArrayList<Boolean>) source.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the Parcel constructor, which calls super before
        // reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(v2_answer_id);
        dest.writeString(text);
        dest.writeString(raw_content);
        // Booleans travel as one byte, 1 for true and 0 for false, read back with != 0.
        dest.writeByte(correct ? (byte) 1 : (byte) 0);
        dest.writeInt(sort_order);
        dest.writeString(raw_rationale);
        dest.writeInt(correct_order);
        dest.writeInt(navigation_item_id);
        dest.writeSerializable(matrix_grid_correct);
        // The choice state is parcelled so a rebuilt answer keeps what the user selected, struck
        // out and expanded.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
        dest.writeByte(expanded ? (byte) 1 : (byte) 0);
        dest.writeSerializable(matrixGridSelected);
        dest.writeSerializable(matrixGridHidden);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("v2_answer_id", v2_answer_id);
        values.put("text", text);
        values.put("raw_content", raw_content);
        values.put("correct", correct);
        values.put("sort_order", sort_order);
        values.put("raw_rationale", raw_rationale);
        values.put("correct_order", correct_order);
        values.put("navigation_item_id", navigation_item_id);
        // Written as the same JSON array text the cursor constructor parses; a null list stores a
        // null column.
        values.put("matrix_grid_correct", matrix_grid_correct != null ? new Gson().toJson(matrix_grid_correct) : null);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    /**
     * The answer as plain text.
     */
    public String getText() {
        return text;
    }

    /**
     * The answer as HTML.
     */
    public String getRawContent() {
        return raw_content;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public boolean getCorrect() {
        return correct;
    }

    /**
     * The answer's place among the card's answers as they are first shown.
     */
    public int getSortOrder() {
        return sort_order;
    }

    /**
     * The answer's place, from 1, in the right order of an ordered response flashcard.
     */
    public int getCorrectOrder() {
        return correct_order;
    }

    public ArrayList<Boolean> getMatrixGridCorrect() {
        return matrix_grid_correct;
    }

    /**
     * Null for non-matrix answers; entry i is the user's choice on column option i.
     */
    public ArrayList<Boolean> getMatrixGridSelected() {
        return matrixGridSelected;
    }

    public ArrayList<Boolean> getMatrixGridHidden() {
        return matrixGridHidden;
    }

    /**
     * The answer's text read as a numeric entry, for numeric entry flashcards.
     */
    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        // Parses on every call, so changes to the result are not kept.
        return AnswerNumericEntry.parse(text);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
