/*
 * Holds one purchase_receipts row and converts it between a Cursor row, a Parcel and
 * ContentValues. Unlike the BaseAsset models, it extends Asset, has no @Api path and declares its
 * own long _id, so each conversion lists every field itself. PurchaseOrderAsset builds one from
 * its own cursor row when the receipt join matched, and carries it inside its parcel. Setters fill
 * in a receipt built in code before getContentValues turns it into values for getDatabaseUri.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's proof of a purchase (a row of purchase_receipts): the order bought, the store's
 * receipt and the window in which it grants access. Times are epoch milliseconds; an expires_at of
 * 0 never expires.
 */
public class PurchaseReceiptAsset extends Asset {

    /**
     * Rebuilds receipts through the protected Parcel constructor; PurchaseOrderAsset's
     * readParcelable reaches it through this field.
     */
    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel source) {
            return new PurchaseReceiptAsset(source);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    /**
     * The local row id; never written, the table assigns it.
     */
    private long _id;

    @Expose
    private int purchase_order_id;

    @Expose
    private String platform;

    @Expose
    private String platform_receipt;

    @Expose
    private String payment_method;

    @Expose
    private double purchased_price;

    @Expose
    private String purchased_currency;

    @Expose
    private long purchased_at;

    @Expose
    private long mobile_created_at;

    @Expose
    private int user_id;

    /**
     * Stored, parceled and read like the other booleans, but this class gives it no accessor.
     */
    @Expose
    private boolean synced;

    @Expose
    private boolean trial_mode;

    @Expose
    private long starts_at;

    @Expose
    private long expires_at;

    @Expose
    private String subscription_data;

    @Expose
    private boolean auto_renew;

    public PurchaseReceiptAsset() {
    }

    /**
     * Looks up each column by its bare name, so it works on a plain purchase_receipts query and on
     * a PurchaseOrderAsset join row alike. A column the cursor lacks keeps its default of 0, false
     * or null. There is no superclass read, unlike the BaseAsset models.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        int column;
        if ((column = cursor.getColumnIndex("_id")) != -1) {
            _id = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("purchase_order_id")) != -1) {
            purchase_order_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("platform")) != -1) {
            platform = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("platform_receipt")) != -1) {
            platform_receipt = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("payment_method")) != -1) {
            payment_method = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("purchased_price")) != -1) {
            purchased_price = cursor.getDouble(column);
        }
        if ((column = cursor.getColumnIndex("purchased_currency")) != -1) {
            purchased_currency = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("purchased_at")) != -1) {
            purchased_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("mobile_created_at")) != -1) {
            mobile_created_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("user_id")) != -1) {
            user_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("synced")) != -1) {
            synced = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("trial_mode")) != -1) {
            trial_mode = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("starts_at")) != -1) {
            starts_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("expires_at")) != -1) {
            expires_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("subscription_data")) != -1) {
            subscription_data = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("auto_renew")) != -1) {
            // Booleans are stored as integers; any non-zero value reads back as true.
            auto_renew = cursor.getInt(column) != 0;
        }
    }

    /**
     * Must mirror writeToParcel field for field. Each boolean travels as one byte, 1 for true and
     * 0 for false.
     */
    protected PurchaseReceiptAsset(Parcel source) {
        _id = source.readLong();
        purchase_order_id = source.readInt();
        platform = source.readString();
        platform_receipt = source.readString();
        payment_method = source.readString();
        purchased_price = source.readDouble();
        purchased_currency = source.readString();
        purchased_at = source.readLong();
        mobile_created_at = source.readLong();
        user_id = source.readInt();
        synced = source.readByte() != 0;
        trial_mode = source.readByte() != 0;
        starts_at = source.readLong();
        expires_at = source.readLong();
        subscription_data = source.readString();
        auto_renew = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(purchase_order_id);
        dest.writeString(platform);
        dest.writeString(platform_receipt);
        dest.writeString(payment_method);
        dest.writeDouble(purchased_price);
        dest.writeString(purchased_currency);
        dest.writeLong(purchased_at);
        dest.writeLong(mobile_created_at);
        dest.writeInt(user_id);
        dest.writeByte(synced ? (byte) 1 : (byte) 0);
        dest.writeByte(trial_mode ? (byte) 1 : (byte) 0);
        dest.writeLong(starts_at);
        dest.writeLong(expires_at);
        dest.writeString(subscription_data);
        dest.writeByte(auto_renew ? (byte) 1 : (byte) 0);
    }

    /**
     * The stored columns; the provider fills in user_id with the active user on insert.
     */
    public ContentValues getContentValues() {
        // _id is left out so that an insert lets the table assign it. Booleans go in as Boolean
        // values, which the cursor constructor later reads as integers.
        ContentValues values = new ContentValues();
        values.put("purchase_order_id", purchase_order_id);
        values.put("platform", platform);
        values.put("platform_receipt", platform_receipt);
        values.put("payment_method", payment_method);
        values.put("purchased_price", purchased_price);
        values.put("purchased_currency", purchased_currency);
        values.put("purchased_at", purchased_at);
        values.put("mobile_created_at", mobile_created_at);
        values.put("synced", synced);
        values.put("trial_mode", trial_mode);
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        values.put("subscription_data", subscription_data);
        values.put("auto_renew", auto_renew);
        return values;
    }

    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    /**
     * Links the receipt to an order by that order's id; getContentValues writes it as
     * purchase_order_id.
     */
    public void setPurchaseOrderId(int purchaseOrderId) {
        this.purchase_order_id = purchaseOrderId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The store's order id.
     */
    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public void setPlatformReceipt(String platformReceipt) {
        this.platform_receipt = platformReceipt;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.payment_method = paymentMethod;
    }

    /**
     * Price and currency have setters only; they come back only through the cursor and the parcel.
     */
    public void setPurchasedPrice(double purchasedPrice) {
        this.purchased_price = purchasedPrice;
    }

    public void setPurchasedCurrency(String purchasedCurrency) {
        this.purchased_currency = purchasedCurrency;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public void setPurchasedAt(long purchasedAt) {
        this.purchased_at = purchasedAt;
    }

    /**
     * starts_at has no getter, but getContentValues, the parcel and toString all carry it.
     */
    public void setStartsAt(long startsAt) {
        this.starts_at = startsAt;
    }

    /**
     * Returned raw. Callers must treat 0 as open-ended before comparing it with the current time,
     * or a receipt without an end date looks long expired.
     */
    public long getExpiresAt() {
        return expires_at;
    }

    public void setExpiresAt(long expiresAt) {
        this.expires_at = expiresAt;
    }

    /**
     * The store's purchase token.
     */
    public String getSubscriptionData() {
        return subscription_data;
    }

    public void setSubscriptionData(String subscriptionData) {
        this.subscription_data = subscriptionData;
    }

    /**
     * Whether the receipt grants a free trial rather than a paid purchase.
     */
    public boolean isTrialMode() {
        return trial_mode;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }

    @Override
    public String toString() {
        // Shows only the order id, platform, trial flag and time window.
        // PurchaseOrderAsset.toString embeds this text.
        return "PurchaseReceiptAsset{purchase_order_id=" + purchase_order_id + ", platform=" + platform
                + ", trial_mode=" + trial_mode + ", starts_at=" + starts_at + ", expires_at=" + expires_at + "}";
    }
}
