package com.qualadex.android.model;

/**
 * A search result the user opened, kept in the recent searches so it can be opened again: the
 * record's id, its title and the destination that opens it.
 */
public class SavedSearch {

    public int id;
    public String name;
    public int categoryId;
    public String assetDestination;
    public String extraString;

    public SavedSearch(int id) {
        this.id = id;
    }

    public SavedSearch(int id, String name, String assetDestination) {
        this.id = id;
        this.name = name;
        this.assetDestination = assetDestination;
    }
}
