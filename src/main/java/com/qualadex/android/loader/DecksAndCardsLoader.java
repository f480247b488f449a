/*
 * Loads the decks linked to a dashboard widget through a join URI, in the link's sort_order. It
 * then runs one cards query per deck, in cards.sort_order, and attaches the results to each deck.
 * The card projection depends on the active user, and every start forces a fresh load. A widget
 * with n decks costs 1 + n queries, e.g. 4 decks make 5.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.WidgetBaseFragment;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Loads the decks of a dashboard widget in their order, each with its cards in deck order.
 */
public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {

    private final DashboardWidgetAsset mDashboardWidgetAsset;

    /**
     * @param args holds the widget under {@link WidgetBaseFragment#ARGS_DASHBOARD_WIDGET}
     */
    public DecksAndCardsLoader(@NonNull Context context, @NonNull Bundle args) {
        super(context);
        // Read once, at construction. A missing widget only fails later, when loadInBackground
        // calls getId.
        mDashboardWidgetAsset = args.getParcelable(WidgetBaseFragment.ARGS_DASHBOARD_WIDGET);
    }

    @Override
    protected void onStartLoading() {
        // Reloads on every start and keeps no cached result, so the data is queried anew each
        // time.
        forceLoad();
    }

    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        Context context = getContext();
        ArrayList<DeckAsset> deckAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.DashboardWidgetsDecks.buildDecksUri(String.valueOf(mDashboardWidgetAsset.getId())),
                new String[]{"decks.*", "attachments.large_content_url"}, null, null, "dashboard_widgets_decks.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                deckAssets.add(new DeckAsset(cursor));
            }
            cursor.close();
        }
        // Built once, outside the loop, because every deck's cards are read for the same active
        // user.
        String[] projection = CardAsset.getProjection(UserHelper.getActiveUser(context));
        for (DeckAsset deckAsset : deckAssets) {
            ArrayList<CardAsset> cards = new ArrayList<>();
            // Filters by deck id, so each card query returns only that deck's cards.
            cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI, projection, "cards.deck_id=?",
                    new String[]{String.valueOf(deckAsset.getId())}, "cards.sort_order ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cards.add(new CardAsset(cursor));
                }
                cursor.close();
            }
            // Each deck gets a list, even an empty one, so a deck with no cards has an empty list
            // rather than none.
            deckAsset.setCards(cards);
        }
        return deckAssets;
    }
}
