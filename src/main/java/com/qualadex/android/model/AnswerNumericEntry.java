package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

/**
 * A numeric answer: a number with an optional unit, or a fraction. Its JSON form, e.g.
 * {"numeric":"12.5","unit":"mL"} or {"numerator":"3","denominator":"4"}, is both the text of a
 * numeric entry flashcard's answer and the raw answer data the user's entry is saved as.
 */
public class AnswerNumericEntry {

    private String numeric;
    private String unit;
    private String numerator;
    private String denominator;

    public AnswerNumericEntry() {
    }

    /**
     * Reads the JSON form written by {@link #toString()}; null or empty text gives an empty entry.
     */
    @NonNull
    public static AnswerNumericEntry parse(@Nullable String json) {
        AnswerNumericEntry entry = new Gson().fromJson(json, AnswerNumericEntry.class);
        return entry != null ? entry : new AnswerNumericEntry();
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public String getUnit() {
        return unit;
    }

    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public String getDenominator() {
        return denominator;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    /**
     * Whether the number reads as a decimal number.
     */
    public boolean hasValidNumericEntryData() {
        return isNumber(numeric);
    }

    /**
     * Whether both the numerator and the denominator read as numbers.
     */
    public boolean hasValidFractionalEntryData() {
        return isNumber(numerator) && isNumber(denominator);
    }

    private static boolean isNumber(@Nullable String text) {
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The JSON form, without the parts that are not set.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
