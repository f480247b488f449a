package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A stretch of text the user highlighted (a row of highlights): the text, which occurrence of it
 * in its section, and the section, i.e. the element's data-highlightable-id. The page script
 * (highlighter.js) hands highlights over as JSON objects with the same field names, e.g.
 * {"highlight_text":"heart","occurrence":2,"section_id":"content"}, plus js_error_code when it
 * could not make one (100: the selection spans several sections).
 */
public class HighlightState {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose
    private String highlight_text;
    @Expose
    private int occurrence;
    @Expose
    private String section_id;
    @Expose(serialize = false)
    private int js_error_code;

    private HighlightState() {
    }

    /**
     * A highlight the user makes of this occurrence (counted from 1) of the text in the section.
     */
    public HighlightState(@NonNull String highlightText, int occurrence, @NonNull String sectionId) {
        highlight_text = highlightText;
        this.occurrence = occurrence;
        section_id = sectionId;
    }

    /**
     * Reads the highlights columns the cursor holds; missing columns are skipped.
     */
    public HighlightState(Cursor cursor) {
        int columnIndex;

        if ((columnIndex = cursor.getColumnIndex("highlight_text")) != -1) {
            highlight_text = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("occurrence")) != -1) {
            occurrence = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("section_id")) != -1) {
            section_id = cursor.getString(columnIndex);
        }
    }

    /**
     * Reads a highlight from the page script's JSON, which may come wrapped in a JSON string as
     * evaluateJavascript returns a string result.
     *
     * @return the highlight, or null when the text holds no JSON object
     */
    @Nullable
    public static HighlightState fromHighlighterJson(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JsonElement element = JsonParser.parseString(json);
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            element = JsonParser.parseString(element.getAsString());
        }
        return element.isJsonObject() ? GSON.fromJson(element, HighlightState.class) : null;
    }

    /**
     * The highlights as the JSON array the page script restores them from.
     */
    @NonNull
    public static String toHighlighterJson(@NonNull ArrayList<HighlightState> highlightStates) {
        return GSON.toJson(highlightStates);
    }

    /**
     * The text, occurrence and section columns; the record, deletion and user are added by the
     * caller and the provider.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("highlight_text", highlight_text);
        contentValues.put("occurrence", occurrence);
        contentValues.put("section_id", section_id);
        return contentValues;
    }

    public String getHighlightText() {
        return highlight_text;
    }

    /**
     * Which occurrence of the text in its section is highlighted, counted from 1.
     */
    public int getOccurrence() {
        return occurrence;
    }

    /**
     * The section's data-highlightable-id.
     */
    public String getSectionId() {
        return section_id;
    }

    /**
     * 0 when the page script made the highlight; otherwise its error code.
     */
    public int getJsErrorCode() {
        return js_error_code;
    }

    @NonNull
    @Override
    public String toString() {
        return "HighlightState{" + section_id + ": '" + highlight_text + "' #" + occurrence + ", error=" + js_error_code + "}";
    }
}
