/*
 * Builds one slide per entry of the preferred_po_modal_slides string array when constructed, and
 * shows each slide as a single TextView page. No method changes the list afterwards, so the page
 * count is fixed for the adapter's life. getModalAtPosition lets a host read the slide at a page
 * index without going out of bounds.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.model.PreferredPoModalSlide;

import java.util.ArrayList;

/**
 * The benefit slides of the preferred purchase order screen, one page each, read from the
 * string array {@code preferred_po_modal_slides}.
 */
public class PreferredPoModalSlidesAdapter extends RecyclerView.Adapter<PreferredPoModalSlidesAdapter.SlideHolder> {

    private final Context mContext;
    private final ArrayList<PreferredPoModalSlide> mSlides = new ArrayList<>();

    public PreferredPoModalSlidesAdapter(@NonNull Context context) {
        mContext = context;
        // The array's order is the page order; an empty array gives no pages and a count of 0.
        for (String line : context.getResources().getStringArray(R.array.preferred_po_modal_slides)) {
            PreferredPoModalSlide slide = new PreferredPoModalSlide();
            slide.line1 = line;
            mSlides.add(slide);
        }
    }

    /**
     * The slide at the position, or null when there is none.
     */
    @Nullable
    public PreferredPoModalSlide getModalAtPosition(int position) {
        // With three slides, positions 0 to 2 give a slide, while -1 or 3 give null instead of
        // throwing.
        return position >= 0 && position < mSlides.size() ? mSlides.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mSlides.size();
    }

    @NonNull
    @Override
    public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must itself be a TextView, since it is cast directly; a root of any
        // other type throws ClassCastException here.
        return new SlideHolder((TextView) LayoutInflater.from(mContext).inflate(R.layout.item_preferred_po_modal_slide, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
        holder.line1.setText(mSlides.get(position).line1);
    }

    /**
     * The page's root view doubles as its line1 text view.
     */
    static class SlideHolder extends RecyclerView.ViewHolder {

        final TextView line1;

        SlideHolder(@NonNull TextView itemView) {
            super(itemView);
            line1 = itemView;
        }
    }
}
