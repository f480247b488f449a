package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A deck of cards (a row of decks) of type "Standard", "Articles", "Episodes" or "Duration", with
 * its cards and the picture of its icon attachment once loaded.
 */
@Api(path = "decks")
@AssetType(type = "Deck")
public class DeckAsset extends BaseAsset {

    public static final Parcelable.Creator<DeckAsset> CREATOR = new Parcelable.Creator<DeckAsset>() {
        @Override
        public DeckAsset createFromParcel(Parcel source) {
            return new DeckAsset(source);
        }

        @Override
        public DeckAsset[] newArray(int size) {
            return new DeckAsset[size];
        }
    };

    @Expose private String title;
    @Expose private int icon_id;
    @Expose private String deck_type;

    /**
     * The large picture of the icon attachment, from the large_content_url column of the query.
     */
    private String largeContentUrl;
    private ArrayList<CardAsset> cards = new ArrayList<>();

    public DeckAsset() {
    }

    /**
     * Reads the decks columns the cursor holds, and large_content_url; missing columns keep their
     * defaults.
     */
    public DeckAsset(Cursor cursor) {
        super(cursor);
        int c;
        if ((c = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("icon_id")) != -1) {
            icon_id = cursor.getInt(c);
        }
        if ((c = cursor.getColumnIndex("deck_type")) != -1) {
            deck_type = cursor.getString(c);
        }
        if ((c = cursor.getColumnIndex("large_content_url")) != -1) {
            largeContentUrl = cursor.getString(c);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public DeckAsset(Parcel source) {
        super(source);
        title = source.readString();
        icon_id = source.readInt();
        deck_type = source.readString();
        largeContentUrl = source.readString();
        cards = source.createTypedArrayList(CardAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(icon_id);
        dest.writeString(deck_type);
        dest.writeString(largeContentUrl);
        dest.writeTypedList(cards);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("icon_id", icon_id);
        values.put("deck_type", deck_type);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Decks.CONTENT_URI;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeckType() {
        return deck_type;
    }

    public void setDeckType(String deckType) {
        this.deck_type = deckType;
    }

    public String getLargeContentUrl() {
        return largeContentUrl;
    }

    /**
     * The deck's cards in deck order; empty until they are loaded.
     */
    public ArrayList<CardAsset> getCards() {
        return cards;
    }

    public void setCards(ArrayList<CardAsset> cards) {
        this.cards = cards;
    }
}
