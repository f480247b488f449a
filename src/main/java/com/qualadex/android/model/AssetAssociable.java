package com.qualadex.android.model;

/**
 * A record that can be linked to another through an asset association, with the association's
 * button text, order, context and display type.
 */
public interface AssetAssociable {

    int getAssetId();

    String getAssetAssociationAssetAContext();

    String getAssetAssociationButtonText();

    void setAssetAssociationButtonText(String buttonText);

    /**
     * How the link is shown, e.g. "button_after" or "embed_before"; null when unset.
     */
    String getAssetAssociationDisplayType();

    int getAssetAssociationOrder();

    void setAssetAssociationOrder(int order);
}
