package com.qualadex.android.viewholder;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A view holder that shows one asset handed to it by its adapter.
 */
public interface ViewHolderBinder {
    /** Shows {@code asset} in the holder's views. */
    <T> void bindAsset(@NonNull Context context, @NonNull T asset);
}
