/*
 * Describes a pricing banner by a day count, an action label and a text template, and serializes
 * these three values to a Parcel and back. The int is written first and then the two strings, and
 * the protected constructor reads them in that same order through CREATOR.
 */
package com.qualadex.android.model.addonpricing;

import android.os.Parcel;
import android.os.Parcelable;

public class AddOnPricingBanner implements Parcelable {

    public int banner_show_days;
    public String action_text;
    public String text_template;

    /**
     * Leaves banner_show_days at 0 and both strings null until they are assigned.
     */
    public AddOnPricingBanner() {
    }

    /**
     * The strings are wrapped in single quotes, so an empty string stays visible in the output and
     * a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "AddOnPricingBanner{" +
                "banner_show_days=" + banner_show_days +
                ", action_text='" + action_text + '\'' +
                ", text_template='" + text_template + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.banner_show_days);
        dest.writeString(this.action_text);
        dest.writeString(this.text_template);
    }

    /**
     * Any change to the write order in writeToParcel must be made here as well, or the strings
     * would be read into the int field and the reverse.
     */
    protected AddOnPricingBanner(Parcel in) {
        this.banner_show_days = in.readInt();
        this.action_text = in.readString();
        this.text_template = in.readString();
    }

    /**
     * AddOnPricing's constructor reaches this creator through readParcelable when it rebuilds its
     * banners.
     */
    public static final Creator<AddOnPricingBanner> CREATOR = new Creator<AddOnPricingBanner>() {
        @Override
        public AddOnPricingBanner createFromParcel(Parcel source) {
            return new AddOnPricingBanner(source);
        }

        @Override
        public AddOnPricingBanner[] newArray(int size) {
            return new AddOnPricingBanner[size];
        }
    };
}
