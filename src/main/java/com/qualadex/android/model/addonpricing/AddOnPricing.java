/*
 * Models an add-on product offer: an active flag, product name, purchase order id, dashboard ids,
 * slide strings and two banner configurations. The object is passed between Android components as
 * a Parcel, and the two AddOnPricingBanner values are nested inside it. writeToParcel and the
 * protected constructor must keep the same field order.
 */
package com.qualadex.android.model.addonpricing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class AddOnPricing implements Parcelable {

    public boolean active;
    public String product_name;
    public int purchase_order_id;
    public int[] bannerable_dashboard_ids;
    public String[] slides;
    public AddOnPricingBanner banner_expired;
    public AddOnPricingBanner banner_extend;

    /**
     * Creates an instance whose fields keep their Java defaults: false, 0 and null.
     */
    public AddOnPricing() {
    }

    /**
     * Arrays.toString is used because printing an array directly shows only its identity; it
     * prints "null" for a null array.
     */
    @Override
    public String toString() {
        return "AddOnPricing{" +
                "active=" + active +
                ", product_name='" + product_name + '\'' +
                ", purchase_order_id=" + purchase_order_id +
                ", bannerable_dashboard_ids=" + Arrays.toString(bannerable_dashboard_ids) +
                ", slides=" + Arrays.toString(slides) +
                ", banner_expired=" + banner_expired +
                ", banner_extend=" + banner_extend +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Older Parcel APIs have no boolean writer, so the flag is written as 1 or 0 and read back
        // as true for any nonzero byte.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.product_name);
        dest.writeInt(this.purchase_order_id);
        // A null array is written as length -1, and createIntArray and createStringArray return
        // null for it, so null arrays survive the round trip.
        dest.writeIntArray(this.bannerable_dashboard_ids);
        dest.writeStringArray(this.slides);
        // Each banner is written with its class name, which is why the constructor reads it with
        // AddOnPricingBanner's class loader; a null banner reads back as null.
        dest.writeParcelable(this.banner_expired, flags);
        dest.writeParcelable(this.banner_extend, flags);
    }

    /**
     * This constructor is protected, so subclasses can call it; here it is used through CREATOR.
     */
    protected AddOnPricing(Parcel in) {
        this.active = in.readByte() != 0;
        this.product_name = in.readString();
        this.purchase_order_id = in.readInt();
        this.bannerable_dashboard_ids = in.createIntArray();
        this.slides = in.createStringArray();
        this.banner_expired = in.readParcelable(AddOnPricingBanner.class.getClassLoader());
        this.banner_extend = in.readParcelable(AddOnPricingBanner.class.getClassLoader());
    }

    public static final Creator<AddOnPricing> CREATOR = new Creator<AddOnPricing>() {
        @Override
        public AddOnPricing createFromParcel(Parcel source) {
            return new AddOnPricing(source);
        }

        @Override
        public AddOnPricing[] newArray(int size) {
            return new AddOnPricing[size];
        }
    };
}
