package com.qualadex.android;

/**
 * Told when the answer on a flashcard's front changes, so the submit button can follow whether
 * there is an answer to submit.
 */
public interface SubmitButtonStateCallback {

    /**
     * Re-evaluates the submit button for the current answer.
     */
    void updateSubmitButtonState();
}
