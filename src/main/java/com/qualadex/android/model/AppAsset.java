/*
 * Maps the app row between a Cursor, ContentValues and Parcels. The cursor constructor also reads
 * the purchase order type name and theme CSS that PROJECTION aliases from joined tables. Those two
 * values are parcelled but never written back, since getContentValues puts only the app's own
 * columns. subscriptionTrialPeriod lives only in memory and in parcels, set through its setter.
 * The Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The app's configuration (the single row of table app): product name and links, the kind of
 * purchase orders it sells and its content theme. {@link App#getInstance} caches it.
 */
@Api(path = "app")
public class AppAsset extends BaseAsset {

    /**
     * The app columns plus the names its type and theme ids point at. The provider's app query
     * joins purchase_order_types and themes.
     */
    public static final String[] PROJECTION = {
            "app.id",
            "app.name",
            "app.product_name",
            "app.product_email",
            "app.product_phone",
            "app.product_website",
            "app.google_play_link",
            "app.facebook_link",
            "app.twitter_link",
            "app.default_trial_duration",
            "app.last_forced_mobile_data_reset_at",
            "app.purchase_order_type_id",
            "app.theme_id",
            "purchase_order_types.name AS purchase_order_type_name",
            "themes.content_css AS theme_content_css"
    };

    /**
     * Rebuilds the configuration through the Parcel constructor, keeping the joined names and the
     * trial period.
     */
    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {
        @Override
        public AppAsset createFromParcel(Parcel source) {
            return new AppAsset(source);
        }

        @Override
        public AppAsset[] newArray(int size) {
            return new AppAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String product_name;

    @Expose
    private String product_email;

    @Expose
    private String product_phone;

    @Expose
    private String product_website;

    @Expose
    private String google_play_link;

    @Expose
    private String facebook_link;

    @Expose
    private String twitter_link;

    @Expose
    private int default_trial_duration;

    @Expose
    private long last_forced_mobile_data_reset_at;

    /**
     * Resolved to a name through the join in PROJECTION, which fills purchaseOrderTypeName.
     */
    @Expose
    private int purchase_order_type_id;

    /**
     * Resolved through the join in PROJECTION, which fills themeContentCss.
     */
    @Expose
    private int theme_id;

    /**
     * Both are set only from a cursor holding the aliased columns PROJECTION defines; otherwise
     * they stay null.
     */
    private String purchaseOrderTypeName;
    private String themeContentCss;
    /**
     * The longest free trial, in days, among the subscriptions the store offers; set once billing
     * answered, never stored.
     */
    private int subscriptionTrialPeriod;

    /**
     * Also the fallback App.getInstance uses when there is no app row, so every field keeps its
     * default there.
     */
    public AppAsset() {
        super();
    }

    public AppAsset(Cursor cursor) {
        super(cursor);
        int column;
        // Each column is looked up by bare name; an absent column leaves its field at the default.
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("product_name")) != -1) {
            product_name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("product_email")) != -1) {
            product_email = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("product_phone")) != -1) {
            product_phone = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("product_website")) != -1) {
            product_website = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("google_play_link")) != -1) {
            google_play_link = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("facebook_link")) != -1) {
            facebook_link = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("twitter_link")) != -1) {
            twitter_link = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("default_trial_duration")) != -1) {
            default_trial_duration = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("last_forced_mobile_data_reset_at")) != -1) {
            // Read as a long, since epoch milliseconds do not fit in an int.
            last_forced_mobile_data_reset_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("purchase_order_type_id")) != -1) {
            purchase_order_type_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("theme_id")) != -1) {
            theme_id = cursor.getInt(column);
        }
        // These names come from the AS clauses in PROJECTION, not from the app table.
        if ((column = cursor.getColumnIndex("purchase_order_type_name")) != -1) {
            purchaseOrderTypeName = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("theme_content_css")) != -1) {
            themeContentCss = cursor.getString(column);
        }
    }

    public AppAsset(Parcel source) {
        // Reads mirror writeToParcel one for one, with the base fields first.
        super(source);
        name = source.readString();
        product_name = source.readString();
        product_email = source.readString();
        product_phone = source.readString();
        product_website = source.readString();
        google_play_link = source.readString();
        facebook_link = source.readString();
        twitter_link = source.readString();
        default_trial_duration = source.readInt();
        last_forced_mobile_data_reset_at = source.readLong();
        purchase_order_type_id = source.readInt();
        theme_id = source.readInt();
        purchaseOrderTypeName = source.readString();
        themeContentCss = source.readString();
        // Read last because writeToParcel writes it last.
        subscriptionTrialPeriod = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(product_name);
        dest.writeString(product_email);
        dest.writeString(product_phone);
        dest.writeString(product_website);
        dest.writeString(google_play_link);
        dest.writeString(facebook_link);
        dest.writeString(twitter_link);
        dest.writeInt(default_trial_duration);
        dest.writeLong(last_forced_mobile_data_reset_at);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(theme_id);
        dest.writeString(purchaseOrderTypeName);
        dest.writeString(themeContentCss);
        dest.writeInt(subscriptionTrialPeriod);
    }

    @Override
    public ContentValues getContentValues() {
        // Base values first, then the app's own columns.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("product_phone", product_phone);
        values.put("product_website", product_website);
        values.put("google_play_link", google_play_link);
        values.put("facebook_link", facebook_link);
        values.put("twitter_link", twitter_link);
        values.put("default_trial_duration", default_trial_duration);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("theme_id", theme_id);
        // The joined names and the trial period are left out because they are not columns of the
        // app table.
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    public String getProductName() {
        return product_name;
    }

    /**
     * The address of the product's support.
     */
    public String getProductEmail() {
        return product_email;
    }

    /**
     * When the server last asked every device to reset its local data (epoch ms); 0 never.
     */
    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    public int getPurchaseOrderTypeId() {
        return purchase_order_type_id;
    }

    /**
     * The kind of purchase orders the app sells, e.g. "Subscription" or "Tiered Pricing".
     */
    public String getPurchaseOrderTypeName() {
        return purchaseOrderTypeName;
    }

    /**
     * The CSS that styles HTML content; null without a theme.
     */
    public String getThemeContentCss() {
        return themeContentCss;
    }

    /**
     * 0 until setSubscriptionTrialPeriod is called; a parcelled copy keeps the value set.
     */
    public int getSubscriptionTrialPeriod() {
        return subscriptionTrialPeriod;
    }

    public void setSubscriptionTrialPeriod(int subscriptionTrialPeriod) {
        this.subscriptionTrialPeriod = subscriptionTrialPeriod;
    }

    @NonNull
    @Override
    public String toString() {
        // App.getInstance logs this string through Debug.v when it caches the configuration.
        return "AppAsset{id=" + id + ", product_name=" + product_name + ", purchase_order_type=" + purchaseOrderTypeName + "}";
    }
}
