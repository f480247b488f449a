package com.qualadex.android.model;

/**
 * The flashcard share message, read with Gson from the product var flashcard_share_message. The
 * shared link is the url with the source code sc and the flashcard id.
 */
public class FlashcardShareData {

    public String url;

    public String sc;

    public String message_text;
}
