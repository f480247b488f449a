package com.qualadex.android.model;

/**
 * A record that shows as a picture from a URL (attachments and flashcard images).
 */
public interface Imagery {

    String getUrl();

    void setUrl(String url);

    /**
     * Whether the picture may be taken from the local copy of the URL when there is one.
     */
    boolean isLoadFromStorage();
}
