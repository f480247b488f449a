package com.qualadex.android.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * One of the maker's other apps, as the content sync stores it (table cross_sells, keyed by _id):
 * its title, the link that opens it and its images.
 */
@Api(path = "cross_sells")
public class CrossSellAsset extends BaseAsset {

    @Expose
    private String title;

    @Expose
    private String cta_link;

    @Expose
    private String app_icon_url;

    @Expose
    private String app_promotional_image_url;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("cta_link", cta_link);
        values.put("app_icon_url", app_icon_url);
        values.put("app_promotional_image_url", app_promotional_image_url);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CrossSells.CONTENT_URI;
    }
}
