/*
 * Shows the cards of one carousel row, read once at construction from the row item's extras list
 * "extra_cards", each as wide as 2/5 of the display. Binding fills each card's title, description
 * and lock. A tap opens the card's screen through FragmentFactory when it is purchased, and
 * otherwise the upgrade screen. updateAdapter recomputes the width and rebinds every card, so a
 * host calls it when the display width changes.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The cards of one carousel row: the items in the row item's extras "extra_cards", each opening
 * its screen, or the upgrade screen when locked. Cards are two fifths of the screen wide.
 */
public class WidgetCarouselCardsAdapter extends RecyclerView.Adapter<WidgetCarouselCardsAdapter.CardViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final ArrayList<NavigationItemAsset> mCards;
    private int mCardWidth;

    public WidgetCarouselCardsAdapter(@NonNull Context context, @NonNull LayoutInflater layoutInflater,
                                      @NonNull NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mLayoutInflater = layoutInflater;
        // A missing key gives null, so the adapter falls back to an empty list and shows no cards.
        ArrayList<NavigationItemAsset> cards = navigationItemAsset.getExtraBundle().getParcelableArrayList("extra_cards");
        mCards = cards != null ? cards : new ArrayList<>();
        mCardWidth = getCardWidth();
    }

    /**
     * Sizes the cards again for the current screen width, e.g. after a rotation.
     */
    public void updateAdapter() {
        mCardWidth = getCardWidth();
        notifyDataSetChanged();
    }

    private int getCardWidth() {
        // Multiplying before dividing keeps the integer result close to 2/5: a 1080-pixel display
        // gives 1080 * 2 / 5 = 432, and 1081 gives 2162 / 5 = 432 after truncation.
        return mContext.getResources().getDisplayMetrics().widthPixels * 2 / 5;
    }

    private void onCardClick(@NonNull NavigationItemAsset card) {
        if (card.isPurchased()) {
            // The adapter's context must be an Activity here, as it is cast for FragmentFactory.
            FragmentFactory.setFragment((Activity) mContext, card);
        } else {
            FragmentFactory.showUpgradeScreen(mContext);
        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        NavigationItemAsset card = mCards.get(position);
        // The width is set on every bind, which is how updateAdapter's new width reaches card
        // views that already exist.
        holder.itemView.getLayoutParams().width = mCardWidth;
        holder.title.setText(card.getName());
        holder.description.setText(card.getExtraString());
        // An empty or null description is hidden so it takes no space; the text is set first in
        // either case.
        holder.description.setVisibility(TextUtils.isEmpty(card.getExtraString()) ? View.GONE : View.VISIBLE);
        // The lock shows on exactly the cards that onCardClick sends to the upgrade screen.
        holder.lock.setVisibility(card.isPurchased() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> onCardClick(card));
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    /**
     * Looks up the three views once per created card, so binding does no view searches.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final View lock;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            lock = itemView.findViewById(R.id.lock_icon);
        }
    }
}
