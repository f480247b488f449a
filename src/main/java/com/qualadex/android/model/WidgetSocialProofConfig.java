/*
 * Carries the text, attachment id and sharing fields of a social-proof widget, and moves them
 * between Android components as a Parcel. The nine @Expose fields are set from JSON through Gson,
 * while bgImageUrl is set only in code. writeToParcel and the private Parcel constructor must
 * handle the same ten fields in the same order, and CREATOR is the only route into that
 * constructor.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetSocialProofConfig extends Asset {
    @Expose
    public String social_proof_header;
    @Expose
    public String social_proof_title;
    @Expose
    public String social_proof_description;
    @Expose
    public int social_proof_attachment_id;
    @Expose
    public String social_proof_share_text;
    @Expose
    public String social_proof_share_title;
    @Expose
    public String social_proof_share_description;
    @Expose
    public String social_proof_share_url;
    @Expose
    public String social_proof_share_sc;

    public String bgImageUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Objects.hash accepts null members, so instances with unset strings still hash without error.
     */
    @Override
    public int hashCode() {
        return Objects.hash(social_proof_header, social_proof_title, social_proof_description,
                social_proof_attachment_id, social_proof_share_text, social_proof_share_title,
                social_proof_share_description, social_proof_share_url, social_proof_share_sc, bgImageUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel keeps no field names, so this sequence of nine strings, one int and then
        // bgImageUrl must match the reads in the constructor exactly.
        dest.writeString(social_proof_header);
        dest.writeString(social_proof_title);
        dest.writeString(social_proof_description);
        dest.writeInt(social_proof_attachment_id);
        dest.writeString(social_proof_share_text);
        dest.writeString(social_proof_share_title);
        dest.writeString(social_proof_share_description);
        dest.writeString(social_proof_share_url);
        dest.writeString(social_proof_share_sc);
        dest.writeString(bgImageUrl);
    }

    /**
     * Reads values back in the order writeToParcel wrote them; reordering either side would shift
     * every later value into the wrong field.
     */
    private WidgetSocialProofConfig(Parcel parcel) {
        social_proof_header = parcel.readString();
        social_proof_title = parcel.readString();
        social_proof_description = parcel.readString();
        social_proof_attachment_id = parcel.readInt();
        social_proof_share_text = parcel.readString();
        social_proof_share_title = parcel.readString();
        social_proof_share_description = parcel.readString();
        social_proof_share_url = parcel.readString();
        social_proof_share_sc = parcel.readString();

        bgImageUrl = parcel.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<WidgetSocialProofConfig> CREATOR = new Creator<WidgetSocialProofConfig>() {
        @Override
        public WidgetSocialProofConfig createFromParcel(Parcel in) {
            return new WidgetSocialProofConfig(in);
        }

        @Override
        public WidgetSocialProofConfig[] newArray(int size) {
            return new WidgetSocialProofConfig[size];
        }
    };
}
