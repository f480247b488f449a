/*
 * Base for the discussion and list row holders: it keeps an optional notifier that subclasses use
 * to report rows they insert, remove or change. Each subclass fills its views through bindAsset.
 */
package com.qualadex.android.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

    ViewHolderAdapterNotifier mViewHolderAdapterNotifier;

    public BaseViewHolder(@NonNull View itemView) {
        this(itemView, null);
    }

    public BaseViewHolder(@NonNull View itemView, @Nullable ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        super(itemView);
        mViewHolderAdapterNotifier = viewHolderAdapterNotifier;
    }
}
