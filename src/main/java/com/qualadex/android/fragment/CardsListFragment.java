/*
 * Builds the card list for one deck. newInstance stores the navigation item in the arguments, and
 * onCreateView sets up a recycler view whose adapter starts without a deck. Each onResume queries
 * the deck row and then that deck's cards through the content resolver, and hands the filled deck
 * to the adapter. The title is the deck's title, or the item's name when no deck row is found, and
 * mTitle is assigned before super.onResume() is called.
 */
package com.qualadex.android.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A deck (the navigation item's resource) as a list of its cards, in deck order, each with the
 * user's progress; a card opens what it points at.
 */
public class CardsListFragment extends BaseFragment {

    /**
     * Created in onCreateView, so onResume depends on the view having been created first.
     */
    private CardsAdapter mCardsAdapter;

    public static CardsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.plain_recycler_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with no deck; rows appear only once onResume calls updateData.
        mCardsAdapter = new CardsAdapter(mContext, mNavigationItemAsset, null, null);
        recyclerView.setAdapter(mCardsAdapter);
        mView = recyclerView;
        return mView;
    }

    /**
     * Reloads on every resume, so progress made on a card shows on return.
     */
    @Override
    public void onResume() {
        // Both queries run synchronously on every resume, before the base class's onResume.
        DeckAsset deckAsset = loadDeck();
        mTitle = deckAsset != null ? deckAsset.getTitle() : mNavigationItemAsset.getName();
        super.onResume();
        // With no deck the adapter is left alone, so rows from an earlier load stay on screen.
        if (deckAsset != null) {
            mCardsAdapter.updateData(deckAsset);
        }
    }

    /**
     * The deck with its cards and the user's states on them; null when there is no such deck.
     */
    @Nullable
    private DeckAsset loadDeck() {
        ContentResolver contentResolver = mContext.getContentResolver();
        // The resource id as a string serves both as the deck URI segment and as the selection
        // argument for the cards query.
        String deckId = String.valueOf(mNavigationItemAsset.getResourceId());
        DeckAsset deckAsset = null;
        // The projection adds the attachment's large content URL to the deck columns; only the
        // first row is read, even if the URI matches more.
        Cursor cursor = contentResolver.query(DatabaseContract.Decks.buildDeckUri(deckId), new String[]{"decks.*", "attachments.large_content_url"},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                deckAsset = new DeckAsset(cursor);
            }
            cursor.close();
        }
        // Cards are queried only for a found deck. A null cursor still leaves the deck with an
        // empty card list rather than none, and rows come in ascending sort_order.
        if (deckAsset != null) {
            ArrayList<CardAsset> cardAssets = new ArrayList<>();
            // The projection is built for the active user, which is how each card row carries that
            // user's state.
            cursor = contentResolver.query(DatabaseContract.Cards.CONTENT_URI, CardAsset.getProjection(UserHelper.getActiveUser(mContext)),
                    "cards.deck_id=?", new String[]{deckId}, "cards.sort_order ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cardAssets.add(new CardAsset(cursor));
                }
                cursor.close();
            }
            deckAsset.setCards(cardAssets);
        }
        Debug.v("deck: %s", deckAsset);
        return deckAsset;
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
