/*
 * Lists the attachments of the category named by the navigation item's resource id, grouped by
 * purchase order. Each onResume rebuilds the rows and replaces the adapter's data. Attachments are
 * loaded first. Then, for each purchase order of the purchase data's type, the still-unclaimed
 * attachments that order contains are moved under a header row. Whatever no order claimed follows
 * last, without a header. A row is marked owned when its id is in the purchased attachment ids.
 */
package com.qualadex.android.fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The media library of a category (the navigation item's resource): its visible attachments, each
 * under the first purchase order that holds it, locked when the user does not own it.
 */
public class AttachmentsListFragment extends BaseFragment {

    /**
     * Created in onCreateView and fed new rows on every resume.
     */
    private AttachmentsAdapter mAttachmentsAdapter;

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        AttachmentsListFragment fragment = new AttachmentsListFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.plain_recycler_view, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAttachmentsAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);
        recyclerView.setAdapter(mAttachmentsAdapter);
        mView = recyclerView;
        mTitle = mNavigationItemAsset.getName();
        return mView;
    }

    /**
     * Reloads on every resume, so playback progress, bookmarks and purchases made meanwhile show.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This relies on onCreateView having run before onResume, so the adapter exists.
        mAttachmentsAdapter.updateData(loadAttachmentHolders());
    }

    /**
     * A header per purchase order (of the app's type, in order) followed by the rows of the
     * category's attachments it holds first; attachments in no order come last, without a header.
     */
    @NonNull
    private ArrayList<AttachmentsAdapter.AttachmentHolder> loadAttachmentHolders() {
        ContentResolver contentResolver = mContext.getContentResolver();
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
        // Ids of the category's attachments; any id whose attachment fails to load is skipped
        // below.
        for (int attachmentId : AssetHelper.loadCategoryAssetIds(contentResolver, mNavigationItemAsset.getResourceId(), "Attachment")) {
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(contentResolver, attachmentId);
            if (attachmentAsset != null) {
                attachmentAssets.add(attachmentAsset);
            }
        }
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(mContext).getPurchaseData();
        ArrayList<AttachmentsAdapter.AttachmentHolder> attachmentHolders = new ArrayList<>();
        // Example: orders A holding {1,2} and B holding {2,3}, with attachments 1 to 4, give
        // header A, 1, 2, header B, 3, then 4.
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadAllPurchaseOrders(contentResolver, purchaseData.purchaseOrderTypeName, true, false)) {
            // The header is added only for an order that claims at least one attachment, so orders
            // without matches get no header.
            boolean headerAdded = false;
            Iterator<AttachmentAsset> iterator = attachmentAssets.iterator();
            while (iterator.hasNext()) {
                AttachmentAsset attachmentAsset = iterator.next();
                // ArrayUtils.contains returns false for a null array, so an order without
                // attachment ids claims nothing.
                if (ArrayUtils.contains(purchaseOrderAsset.getAttachmentIds(), attachmentAsset.getId())) {
                    if (!headerAdded) {
                        attachmentHolders.add(createHolder(null, purchaseOrderAsset, false));
                        headerAdded = true;
                    }
                    attachmentHolders.add(createHolder(attachmentAsset, purchaseOrderAsset,
                            purchaseData.purchasedAttachmentsIds.contains(attachmentAsset.getId())));
                    // Removing through the iterator avoids a concurrent modification error, and it
                    // also limits each attachment to the first order that holds it.
                    iterator.remove();
                }
            }
        }
        // These are the attachments no order claimed; they have no order and no header.
        for (AttachmentAsset attachmentAsset : attachmentAssets) {
            attachmentHolders.add(createHolder(attachmentAsset, null, purchaseData.purchasedAttachmentsIds.contains(attachmentAsset.getId())));
        }
        Debug.v("rows: %d", attachmentHolders.size());
        return attachmentHolders;
    }

    @NonNull
    private static AttachmentsAdapter.AttachmentHolder createHolder(@Nullable AttachmentAsset attachmentAsset,
                                                                    @Nullable PurchaseOrderAsset purchaseOrderAsset, boolean owned) {
        // A null attachment marks a header row, which is always created with owned set to false.
        AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
        attachmentHolder.attachmentAsset = attachmentAsset;
        attachmentHolder.purchaseOrderAsset = purchaseOrderAsset;
        attachmentHolder.owned = owned;
        return attachmentHolder;
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
