/*
 * Models a purchasable order row and moves it between four forms: the Gson-exposed server fields,
 * a Cursor row built with PROJECTION or PROJECTION_JOIN_RECEIPT, a Parcel, and database writes.
 * Writing goes through createInsertDatabaseOperations. It takes the base operations and then, for
 * each link table, deletes the order's old links and inserts one row per id or feature. Reading
 * rebuilds only the category and attachment ids, from GROUP_CONCAT subqueries parsed by
 * toIntArray. It also reads the type name and, on a join row that has a receipt, a
 * PurchaseReceiptAsset from that same row. The SkuDetails, the receipt and the intro-pricing flag
 * are local state, set through setters or the parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;

/**
 * Something the user can buy (a row of purchase_orders): a subscription, a tier, an add-on, … with
 * the content it unlocks through the purchase_orders_* link tables. Rows read with
 * {@link #PROJECTION_JOIN_RECEIPT} also carry the user's receipt for it, if any.
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {

    /**
     * The purchase_orders columns, the order type's name and the linked category and attachment
     * ids. The FROM clause must hold purchase_orders.
     */
    public static final String[] PROJECTION = {
            "purchase_orders.id",
            "purchase_orders.app_id",
            "purchase_orders.name",
            "purchase_orders.description",
            "purchase_orders.google_product_id",
            "purchase_orders.amazon_product_id",
            "purchase_orders.sort_order",
            "purchase_orders.tagline",
            "purchase_orders.background_color_red",
            "purchase_orders.background_color_green",
            "purchase_orders.background_color_blue",
            "purchase_orders.background_color_alpha",
            "purchase_orders.number_of_questions",
            "purchase_orders.number_of_quizzes",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.parent_id",
            "purchase_orders.is_free",
            "purchase_orders.tagline_html",
            "purchase_orders.description_html",
            "purchase_orders.upgrade_image_url",
            "purchase_orders.show_on_mobile",
            "purchase_orders.user_classification",
            "purchase_orders.days_until_expiration",
            "(SELECT purchase_order_types.name FROM purchase_order_types"
                    + " WHERE purchase_order_types.id=purchase_orders.purchase_order_type_id) AS purchase_order_type_name",
            "(SELECT GROUP_CONCAT(purchase_orders_categories.category_id) FROM purchase_orders_categories"
                    + " WHERE purchase_orders_categories.purchase_order_id=purchase_orders.id) AS category_ids",
            "(SELECT GROUP_CONCAT(purchase_orders_attachments.attachment_id) FROM purchase_orders_attachments"
                    + " WHERE purchase_orders_attachments.purchase_order_id=purchase_orders.id) AS attachment_ids"
    };

    /**
     * {@link #PROJECTION} plus the purchase_receipts columns; the FROM clause must also hold
     * purchase_receipts (a left join leaves them NULL for an order without a receipt).
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = ArrayUtils.addAll(PROJECTION,
            "purchase_receipts._id",
            "purchase_receipts.purchase_order_id",
            "purchase_receipts.platform",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.payment_method",
            "purchase_receipts.purchased_price",
            "purchase_receipts.purchased_currency",
            "purchase_receipts.purchased_at",
            "purchase_receipts.mobile_created_at",
            "purchase_receipts.user_id",
            "purchase_receipts.synced",
            "purchase_receipts.trial_mode",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at",
            "purchase_receipts.subscription_data",
            "purchase_receipts.auto_renew");

    /**
     * Rebuilds orders through the Parcel constructor; newArray serves typed array reads.
     */
    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel source) {
            return new PurchaseOrderAsset(source);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    @Expose
    private int app_id;

    @Expose
    private String name;

    @Expose
    private String description;

    @Expose
    private String google_product_id;

    @Expose
    private String amazon_product_id;

    @Expose
    private int sort_order;

    @Expose
    private String tagline;

    @Expose
    private int background_color_red;

    @Expose
    private int background_color_green;

    @Expose
    private int background_color_blue;

    /**
     * A double, unlike the three int channels. The cursor, the parcel and ContentValues all carry
     * it as a double.
     */
    @Expose
    private double background_color_alpha;

    @Expose
    private int number_of_questions;

    @Expose
    private int number_of_quizzes;

    @Expose
    private int purchase_order_type_id;

    @Expose
    private int parent_id;

    /**
     * Stored as an integer column. The cursor constructor reads any non-zero value as true, and
     * show_on_mobile works the same way.
     */
    @Expose
    private boolean is_free;

    @Expose
    private String tagline_html;

    @Expose
    private String description_html;

    @Expose
    private String upgrade_image_url;

    @Expose
    private boolean show_on_mobile;

    @Expose
    private String user_classification;

    @Expose
    private int days_until_expiration;

    /**
     * The linked records, stored in the purchase_orders_* link tables. Queries fill the category
     * and attachment ids back in.
     */
    @Expose
    private int[] category_ids = new int[0];

    @Expose
    private int[] attachment_ids = new int[0];

    /**
     * Written to link tables on insert but not selected by PROJECTION. An order built from a
     * cursor therefore has these ids, the app dashboard ids and features all empty.
     */
    @Expose
    private int[] navigation_item_ids = new int[0];

    @Expose
    private int[] learning_module_ids = new int[0];

    @Expose
    private int[] app_dashboard_ids = new int[0];

    /**
     * Holds strings, unlike the id arrays. Each feature becomes one row in the features link
     * table.
     */
    @Expose
    private String[] features = new String[0];

    /**
     * Filled from the purchase_order_type_name subquery. It stays null when the cursor lacks that
     * column, which makes isAddOnPurchaseType return false.
     */
    private String purchaseOrderTypeName;
    /**
     * Built from a receipt join row or set by setPurchaseReceipt. getContentValues leaves it out;
     * the receipt is stored through its own class.
     */
    private PurchaseReceiptAsset purchaseReceipt;
    /**
     * Comes in through setSkuDetails and crosses a Parcel as its original JSON.
     */
    private SkuDetails skuDetails;
    /**
     * Set only by setHideIntroPricing; this class only stores and parcels it.
     */
    private boolean hideIntroPricing;

    public PurchaseOrderAsset() {
        super();
    }

    /**
     * Reads the columns present; a receipt is built when the row carries a purchase_receipts row.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("app_id")) != -1) {
            app_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("description")) != -1) {
            description = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("google_product_id")) != -1) {
            google_product_id = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("amazon_product_id")) != -1) {
            amazon_product_id = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("tagline")) != -1) {
            tagline = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("background_color_red")) != -1) {
            background_color_red = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("background_color_green")) != -1) {
            background_color_green = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("background_color_blue")) != -1) {
            background_color_blue = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("background_color_alpha")) != -1) {
            background_color_alpha = cursor.getDouble(column);
        }
        if ((column = cursor.getColumnIndex("number_of_questions")) != -1) {
            number_of_questions = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("number_of_quizzes")) != -1) {
            number_of_quizzes = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("purchase_order_type_id")) != -1) {
            purchase_order_type_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("parent_id")) != -1) {
            parent_id = cursor.getInt(column);
        }
        // Booleans come back as integers; any non-zero value reads as true.
        if ((column = cursor.getColumnIndex("is_free")) != -1) {
            is_free = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("tagline_html")) != -1) {
            tagline_html = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("description_html")) != -1) {
            description_html = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("upgrade_image_url")) != -1) {
            upgrade_image_url = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("show_on_mobile")) != -1) {
            show_on_mobile = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("user_classification")) != -1) {
            user_classification = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("days_until_expiration")) != -1) {
            days_until_expiration = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("purchase_order_type_name")) != -1) {
            purchaseOrderTypeName = cursor.getString(column);
        }
        // GROUP_CONCAT yields NULL for an order without links, which becomes an empty array. Links
        // to categories 3 and 7 come back as "3,7" and become {3, 7}.
        if ((column = cursor.getColumnIndex("category_ids")) != -1) {
            category_ids = toIntArray(cursor.getString(column));
        }
        if ((column = cursor.getColumnIndex("attachment_ids")) != -1) {
            attachment_ids = toIntArray(cursor.getString(column));
        }
        // On a PROJECTION_JOIN_RECEIPT row, _id is NULL when the left join found no receipt, so no
        // receipt is built. A plain PROJECTION row has no _id column at all. The receipt reads its
        // own columns from this same cursor position.
        if ((column = cursor.getColumnIndex("_id")) != -1 && !cursor.isNull(column)) {
            purchaseReceipt = new PurchaseReceiptAsset(cursor);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later value is read shifted.
     */
    public PurchaseOrderAsset(Parcel source) {
        super(source);
        app_id = source.readInt();
        name = source.readString();
        description = source.readString();
        google_product_id = source.readString();
        amazon_product_id = source.readString();
        sort_order = source.readInt();
        tagline = source.readString();
        background_color_red = source.readInt();
        background_color_green = source.readInt();
        background_color_blue = source.readInt();
        background_color_alpha = source.readDouble();
        number_of_questions = source.readInt();
        number_of_quizzes = source.readInt();
        purchase_order_type_id = source.readInt();
        parent_id = source.readInt();
        is_free = source.readByte() != 0;
        tagline_html = source.readString();
        description_html = source.readString();
        upgrade_image_url = source.readString();
        show_on_mobile = source.readByte() != 0;
        user_classification = source.readString();
        days_until_expiration = source.readInt();
        category_ids = source.createIntArray();
        attachment_ids = source.createIntArray();
        navigation_item_ids = source.createIntArray();
        learning_module_ids = source.createIntArray();
        app_dashboard_ids = source.createIntArray();
        features = source.createStringArray();
        purchaseOrderTypeName = source.readString();
        // Uses the receipt class's loader. A null written by writeParcelable reads back as null.
        purchaseReceipt = source.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
        // The store's details travel as the JSON they were parsed from.
        String skuJson = source.readString();
        // A null string means no details were set. Bad JSON goes to Debug.w and leaves skuDetails
        // null instead of failing the whole read.
        if (skuJson != null) {
            try {
                skuDetails = new SkuDetails(skuJson);
            } catch (JSONException e) {
                Debug.w(e);
            }
        }
        hideIntroPricing = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(app_id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(google_product_id);
        dest.writeString(amazon_product_id);
        dest.writeInt(sort_order);
        dest.writeString(tagline);
        dest.writeInt(background_color_red);
        dest.writeInt(background_color_green);
        dest.writeInt(background_color_blue);
        dest.writeDouble(background_color_alpha);
        dest.writeInt(number_of_questions);
        dest.writeInt(number_of_quizzes);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(parent_id);
        dest.writeByte(is_free ? (byte) 1 : (byte) 0);
        dest.writeString(tagline_html);
        dest.writeString(description_html);
        dest.writeString(upgrade_image_url);
        dest.writeByte(show_on_mobile ? (byte) 1 : (byte) 0);
        dest.writeString(user_classification);
        dest.writeInt(days_until_expiration);
        dest.writeIntArray(category_ids);
        dest.writeIntArray(attachment_ids);
        dest.writeIntArray(navigation_item_ids);
        dest.writeIntArray(learning_module_ids);
        dest.writeIntArray(app_dashboard_ids);
        dest.writeStringArray(features);
        dest.writeString(purchaseOrderTypeName);
        dest.writeParcelable(purchaseReceipt, flags);
        // Writes getOriginalJson so that the Parcel constructor can rebuild SkuDetails from it;
        // null stands for no details.
        dest.writeString(skuDetails != null ? skuDetails.getOriginalJson() : null);
        dest.writeByte(hideIntroPricing ? (byte) 1 : (byte) 0);
    }

    @Override
    public ContentValues getContentValues() {
        // Puts only the purchase_orders columns. The id arrays and features go to link tables in
        // createInsertDatabaseOperations, and the type name, receipt, SKU details and flag are not
        // stored by this method.
        ContentValues values = super.getContentValues();
        values.put("app_id", app_id);
        values.put("name", name);
        values.put("description", description);
        values.put("google_product_id", google_product_id);
        values.put("amazon_product_id", amazon_product_id);
        values.put("sort_order", sort_order);
        values.put("tagline", tagline);
        values.put("background_color_red", background_color_red);
        values.put("background_color_green", background_color_green);
        values.put("background_color_blue", background_color_blue);
        values.put("background_color_alpha", background_color_alpha);
        values.put("number_of_questions", number_of_questions);
        values.put("number_of_quizzes", number_of_quizzes);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("parent_id", parent_id);
        values.put("is_free", is_free);
        values.put("tagline_html", tagline_html);
        values.put("description_html", description_html);
        values.put("upgrade_image_url", upgrade_image_url);
        values.put("show_on_mobile", show_on_mobile);
        values.put("user_classification", user_classification);
        values.put("days_until_expiration", days_until_expiration);
        return values;
    }

    /**
     * Stores the row, then replaces its links: the old links of each table are deleted and one row
     * is inserted per linked id or feature.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The link operations are appended after the superclass's operations, so in list order
        // they run after them.
        ArrayList<ContentProviderOperation> cpos = super.createInsertDatabaseOperations();
        // ArrayUtils.toObject boxes each int array into Integer[], so every kind of link shares
        // the one Object[] parameter of addLinkOperations.
        addLinkOperations(cpos, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "category_id", ArrayUtils.toObject(category_ids));
        addLinkOperations(cpos, DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI, "attachment_id", ArrayUtils.toObject(attachment_ids));
        addLinkOperations(cpos, DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, "navigation_item_id", ArrayUtils.toObject(navigation_item_ids));
        addLinkOperations(cpos, DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI, "learning_module_id", ArrayUtils.toObject(learning_module_ids));
        // App dashboards use a dir URI built from this order's id instead of a table CONTENT_URI.
        // The delete still selects on purchase_order_id.
        addLinkOperations(cpos, DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(String.valueOf(id)), "app_dashboard_id", ArrayUtils.toObject(app_dashboard_ids));
        // features is already an array of String objects, so it needs no boxing.
        addLinkOperations(cpos, DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI, "feature", features);
        return cpos;
    }

    private void addLinkOperations(ArrayList<ContentProviderOperation> cpos, Uri uri, String column, Object[] linked) {
        // The delete and every insert for this table go to the URI as returned by
        // DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
        Uri syncUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);
        // The delete is added before the inserts, so the new links replace the old ones instead of
        // adding to them. An empty array adds only the delete, which clears that table for this
        // order. For example, category_ids {3, 7} gives one delete and two inserts.
        cpos.add(ContentProviderOperation.newDelete(syncUri)
                .withSelection("purchase_order_id=?", new String[]{String.valueOf(id)})
                .build());
        for (Object value : linked) {
            ContentValues values = new ContentValues();
            values.put("purchase_order_id", id);
            // Ids and features alike are put in their string form; Integer 3 becomes "3".
            values.put(column, String.valueOf(value));
            cpos.add(ContentProviderOperation.newInsert(syncUri).withValues(values).build());
        }
    }

    /**
     * Parses a GROUP_CONCAT list such as "3,7"; NULL gives an empty array.
     */
    private static int[] toIntArray(String list) {
        // Empty text also gives an empty array. Any piece that is not an integer, such as the
        // blank between the commas in "3,,7", makes parseInt throw NumberFormatException.
        return TextUtils.isEmpty(list) ? new int[0] : Arrays.stream(list.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only this object; the new name reaches the database through getContentValues on the
     * next insert.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The product id in Google Play.
     */
    public String getGoogleProductId() {
        return google_product_id;
    }

    /**
     * The order this one extends, e.g. the add-on an extension belongs to; 0 for none.
     */
    public int getParentId() {
        return parent_id;
    }

    public boolean isFree() {
        return is_free;
    }

    /**
     * How long a purchase of it lasts, for add-ons.
     */
    public int getDaysUntilExpiration() {
        return days_until_expiration;
    }

    /**
     * Returns the field itself, so changes the caller makes show up in later inserts and parcels;
     * getAttachmentIds works the same way.
     */
    public int[] getCategoryIds() {
        return category_ids;
    }

    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    /**
     * Whether the order is bought again and again for more days ("Add On" or "Extension" type).
     */
    public boolean isAddOnPurchaseType() {
        // The match is exact and case-sensitive. A null type name, as on an order not read through
        // PROJECTION, gives false.
        return "Add On".equals(purchaseOrderTypeName) || "Extension".equals(purchaseOrderTypeName);
    }

    /**
     * The user's receipt for the order, or null when the row carried none.
     */
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchaseReceipt;
    }

    /**
     * Changes only the object. The receipt reaches the database through its own getContentValues,
     * not through this order's insert.
     */
    public void setPurchaseReceipt(PurchaseReceiptAsset purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    /**
     * The store's details (price, periods), set once the billing client answered.
     */
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Once set, the details also survive parceling through their JSON.
     */
    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public boolean hideIntroPricing() {
        return hideIntroPricing;
    }

    public void setHideIntroPricing(boolean hideIntroPricing) {
        this.hideIntroPricing = hideIntroPricing;
    }

    @Override
    public String toString() {
        // Embeds the receipt's own toString, or "null" when there is none.
        return "PurchaseOrderAsset{id=" + id + ", name=" + name + ", type=" + purchaseOrderTypeName
                + ", receipt=" + purchaseReceipt + "}";
    }
}
