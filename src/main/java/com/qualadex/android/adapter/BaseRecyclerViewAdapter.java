/*
 * Base class for adapters whose rows may contain ContentWebView instances. It forwards
 * ViewHolderAdapterNotifier calls to the matching RecyclerView notify methods. When the adapter is
 * detached, it destroys the web views inside every holder it still tracks. Subclasses fill
 * mWeakReferenceViewHolders, and the weak references let collected holders drop out without being
 * kept alive by this list.
 */
package com.qualadex.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.viewholder.ViewHolderAdapterNotifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewHolderAdapterNotifier {
    /**
     * Entries whose holder has been garbage-collected read as null and are skipped during cleanup.
     */
    ArrayList<WeakReference<RecyclerView.ViewHolder>> mWeakReferenceViewHolders = new ArrayList<>();

    private void cleanUpView(@NonNull View view) {
        Debug.v();
        // ContentWebView is checked before ViewGroup, so a web view is destroyed and its own
        // children are not searched.
        if (view instanceof ContentWebView) {
            ((ContentWebView)view).destroy();
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                // Recursive call.
                cleanUpView(viewGroup.getChildAt(index));
            }
        }
    }

    /**
     * These forwards let a view holder request adapter updates through the notifier interface
     * without knowing the adapter's type.
     */
    @Override
    public void adapterDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void adapterItemChanged(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void adapterItemInserted(int position) {
        notifyItemInserted(position);
    }

    @Override
    public void adapterItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void adapterItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void adapterItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void adapterItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void adapterItemRemoved(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        Debug.v();

        // Every entry is removed, live or not, so the list is empty after detaching and no holder
        // is cleaned twice.
        Iterator<WeakReference<RecyclerView.ViewHolder>> iterator = mWeakReferenceViewHolders.iterator();
        while (iterator.hasNext()) {
            WeakReference<RecyclerView.ViewHolder> weakReferenceViewHolder = iterator.next();
            RecyclerView.ViewHolder viewHolder = weakReferenceViewHolder.get();
            if (viewHolder != null) {
                // Destroy any created web views so the memory can be dealloc'd.
                cleanUpView(viewHolder.itemView);
            }

            iterator.remove();
        }

        // The superclass is told only after every tracked holder has been processed.
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
