package com.qualadex.android.adapter;

/**
 * A view holder that fills its views from the data its adapter holds.
 */
interface ViewHolderBinder {
    /** Shows the holder's row. */
    void bind();
}
