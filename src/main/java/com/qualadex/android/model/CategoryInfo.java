package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A category as a category list shows it: with its type, its subcategories, its unanswered
 * counts and the purchase order that offers it when it is not owned.
 */
public class CategoryInfo extends CategoryAsset {

    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            return new CategoryInfo(source);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    /**
     * Never null; empty for a category without subcategories.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();

    /**
     * Unanswered items in the owned part of the category, and in all of it.
     */
    public int unansweredPurchased;
    public int unansweredTotal;

    private CategoryTypeAsset categoryType;
    private PurchaseOrderAsset purchaseOrder;

    public CategoryInfo() {
    }

    public CategoryInfo(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public CategoryInfo(Parcel source) {
        super(source);
        source.readList(subcategoryInfos, CategoryInfo.class.getClassLoader());
        unansweredPurchased = source.readInt();
        unansweredTotal = source.readInt();
        categoryType = source.readParcelable(CategoryTypeAsset.class.getClassLoader());
        purchaseOrder = source.readParcelable(PurchaseOrderAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(subcategoryInfos);
        dest.writeInt(unansweredPurchased);
        dest.writeInt(unansweredTotal);
        dest.writeParcelable(categoryType, flags);
        dest.writeParcelable(purchaseOrder, flags);
    }

    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * The first purchase order that offers the category, set when the category is not owned.
     */
    public void setPurchaseOrder(PurchaseOrderAsset purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }
}
