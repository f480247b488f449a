package com.qualadex.android.model;

/**
 * A record that user states (bookmarks, notes, highlights) attach to, by id and type.
 */
public interface Syncable {

    int getId();

    /**
     * The type name that the states store beside the id, e.g. "Topic".
     */
    String getType();

    /**
     * Whether the user can highlight the record's text.
     */
    boolean isHighlightable();
}
