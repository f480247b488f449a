package com.qualadex.android.viewholder;

/**
 * Lets a view holder ask its adapter to insert, remove, move or rebind rows.
 */
public interface ViewHolderAdapterNotifier {
    /** Rebinds every row. */
    void adapterDataSetChanged();

    /** Rebinds the row at {@code position}. */
    void adapterItemChanged(int position);

    /** A row was inserted at {@code position}. */
    void adapterItemInserted(int position);

    /** A row moved from {@code fromPosition} to {@code toPosition}. */
    void adapterItemMoved(int fromPosition, int toPosition);

    /** Rebinds {@code itemCount} rows from {@code positionStart}. */
    void adapterItemRangeChanged(int positionStart, int itemCount);

    /** {@code itemCount} rows were inserted at {@code positionStart}. */
    void adapterItemRangeInserted(int positionStart, int itemCount);

    /** {@code itemCount} rows were removed from {@code positionStart}. */
    void adapterItemRangeRemoved(int positionStart, int itemCount);

    /** The row at {@code position} was removed. */
    void adapterItemRemoved(int position);
}
