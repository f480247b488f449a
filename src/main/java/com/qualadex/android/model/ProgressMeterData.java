package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * What the progress meter of a flashcard or quiz session shows: the number of cards, the counts of
 * answered, correct and red, yellow and green marked cards, one status per card and the card
 * shown. It travels with the cards to the screen that shows them.
 */
public class ProgressMeterData extends Asset {

    public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel source) {
            return new ProgressMeterData(source);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };

    public int total;
    public int answered;
    public int correct;
    public int red;
    public int yellow;
    public int green;
    public boolean locked;

    /**
     * The flashcard status id of each card, in card order.
     */
    public int[] statuses;

    /**
     * The position of the card shown first.
     */
    public int index;

    /**
     * @param context  Not kept.
     * @param status   The status each card starts with when no statuses are given, e.g. the
     *                 unanswered status.
     * @param statuses The status of each card, or null to give every card the status.
     */
    public ProgressMeterData(Context context, int total, int answered, int correct, int red, int yellow, int green,
                             boolean locked, int status, @Nullable int[] statuses) {
        this.total = total;
        this.answered = answered;
        this.correct = correct;
        this.red = red;
        this.yellow = yellow;
        this.green = green;
        this.locked = locked;
        if (statuses == null) {
            statuses = new int[total];
            Arrays.fill(statuses, status);
        }
        this.statuses = statuses;
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    protected ProgressMeterData(Parcel source) {
        total = source.readInt();
        answered = source.readInt();
        correct = source.readInt();
        red = source.readInt();
        yellow = source.readInt();
        green = source.readInt();
        locked = source.readByte() != 0;
        statuses = source.createIntArray();
        index = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(answered);
        dest.writeInt(correct);
        dest.writeInt(red);
        dest.writeInt(yellow);
        dest.writeInt(green);
        dest.writeByte(locked ? (byte) 1 : (byte) 0);
        dest.writeIntArray(statuses);
        dest.writeInt(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
