/*
 * Carries the splash loader's outcome to the splash activity: the upgrade flag, a message, an
 * account result code and an optional questionnaire navigation item, and can pass through a Parcel
 * or print itself as JSON.
 */
package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Basic Results class to be returned back by the loader to the splash activity results.
 */
public class SplashLoaderResults implements Parcelable {
    public boolean showUpgrade;
    public String message;
    public int userAccountResultCode;
    public NavigationItemAsset questionnaireNavigationItem;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        // Gson writes every field, the nested navigation item included, which gives readable log
        // output.
        return new Gson().toJson(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt((byte) (this.showUpgrade ? 1 : 0));
        out.writeString(this.message);
        out.writeInt(this.userAccountResultCode);
        out.writeParcelable(this.questionnaireNavigationItem, flags);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SplashLoaderResults> CREATOR = new Parcelable.Creator<SplashLoaderResults>() {
        public SplashLoaderResults createFromParcel(Parcel in) {
            return new SplashLoaderResults(in);
        }

        public SplashLoaderResults[] newArray(int size) {
            return new SplashLoaderResults[size];
        }
    };

    public SplashLoaderResults() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing one order without the other
     * misaligns every later field.
     */
    private SplashLoaderResults(Parcel in) {
        this.showUpgrade = in.readByte() != 0;
        this.message = in.readString();
        this.userAccountResultCode = in.readInt();
        // The item's own class loader is passed so its Parcelable creator can be found.
        this.questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }
}
