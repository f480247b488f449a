package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HKHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple {@link FlexboxLayout} to inflate associations for
 * a given Asset, such as {@link AttachmentAsset}s. Supports Humankit
 * {@link AttachmentAsset} types as inline views.
 */
public class AssetAssociationFlexboxLayout extends FlexboxLayout {

    /**
     * Public interface to notify when an {@link AssetAssociable} button in
     * an AssetAssociationFlexboxLayout is clicked.
     */
    public interface AssetAssociableClickedListener {
        /**
         * Called only after the click's own navigation has been started, so the listener sees a
         * click that has already opened something. The argument is the same item the button was
         * built for.
         */
        void onAssetAssociableClicked(@NonNull AssetAssociable assetAssociable);
    }

    /**
     * The main constructor.
     *
     * @param context Context in which this class is inflated in.
     */
    public AssetAssociationFlexboxLayout(Context context) {
        super(context);

        Debug.v();
    }

    /*
     * Must be defined or else runtime exception to use this class.
     */
    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Debug.v();
    }

    /*
     * Must be defined or else runtime exception to use this class.
     */
    public AssetAssociationFlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Debug.v();
    }

    /**
     * A shared handler for an {@link AssetAssociable} clicked for ones of the
     * {@link AttachmentAsset} types.
     *
     * @param assetAssociable Clicked {@link AssetAssociable}.
     * @param listener Registered {@link AssetAssociableClickedListener}. May be null.
     */
    private void onMediaAttachmentClicked(@NonNull AssetAssociable assetAssociable,
                                          @Nullable AssetAssociableClickedListener listener,
                                          @NonNull View view) {
        /*
         * We need to open the attachment.
         */
        MediaHelper.startMediaAttachments(getContext(), (AttachmentAsset) assetAssociable, null);

        /*
         * Notify whoever registered if we have a listener.
         */
        if (listener != null) {
            // Runs after MediaHelper has been handed the attachment, so a listener cannot stop the
            // attachment from opening.
            listener.onAssetAssociableClicked(assetAssociable);
        }
    }

    /**
     * Method to show the upgrade screen for a locked Humankit attachment.
     */
    private void showLockedUpgradeScreen(@NonNull AssetAssociable assetAssociable, @NonNull View view) {
        /*
         * Open up the upgrade screen.
         */
        FragmentFactory.showUpgradeScreen(
                getContext(),
                getContext().getString(R.string.property_upgrade_screen_source_locked_humankit),
                String.valueOf(assetAssociable.getAssetId()));
    }

    /**
     * A shared handler for an {@link AssetAssociable} clicked.
     *
     * @param assetAssociable Clicked {@link AssetAssociable}.
     * @param listener Registered {@link AssetAssociableClickedListener}. May be null.
     */
    private void onAssetAssociationClicked(@NonNull AssetAssociable assetAssociable,
                                           @Nullable AssetAssociableClickedListener listener,
                                           @NonNull View view) {
        /*
         * This is a "button_after" button, so we need to open the appropriate
         * fragment.
         */
        Utils.openAssetAssociation(getContext(), assetAssociable);

        /*
         * Notify whoever registered if we have a listener.
         */
        if (listener != null) {
            // Runs after Utils.openAssetAssociation, the same order as the media handler.
            listener.onAssetAssociableClicked(assetAssociable);
        }
    }

    /**
     * Given an array of {@link AssetAssociable}s and an associationContext,
     * sort properly by AssetAssociationOrder, which dynamically inflates the layout
     * with the properly displayed buttons. This method will also automatically detect
     * which {@link AssetAssociable}s are Humankit {@link AttachmentAsset}s and show
     * them as an inline view.
     *
     * @param assetAssociations Array of {@link AssetAssociable}s.
     * @param associationContext Context for which {@link AssetAssociable}s should be associated.
     * @param assetSectionId AssetSection id for these {@link AssetAssociable}s.
     * @param listener Optional {@link AssetAssociableClickedListener} to pass
     * certain information when the button for an {@link AssetAssociable}
     * is clicked.
     */
    public void setAssociations(@NonNull ArrayList<AssetAssociable> assetAssociations,
                                @NonNull String associationContext,
                                int assetSectionId,
                                @Nullable final AssetAssociableClickedListener listener) {
        Debug.v();

        /*
         * Remove all views that are currently there.
         */
        removeAllViews();

        /*
         * First we need to filter out the Asset Associables not in this context.
         */
        ArrayList<AssetAssociable> filteredAssetAssociations = new ArrayList<>();
        // Only items whose A-context matches associationContext ignoring case are kept. An empty
        // or fully filtered list leaves no children, and the layout ends up GONE.
        for (AssetAssociable assetAssociable : assetAssociations) {
            // Listing null among the search strings lets a null display type match, so items with
            // no display type count as "button_after". A null A-context never matches because
            // associationContext is non-null.
            if (associationContext.equalsIgnoreCase(assetAssociable.getAssetAssociationAssetAContext()) &&
                    StringUtils.equalsAnyIgnoreCase(assetAssociable.getAssetAssociationDisplayType(), null,
                            "button_after")) {
                filteredAssetAssociations.add(assetAssociable);
            }
        }

        /*
         * Next, sort the Asset Associables by Asset Association Order.
         */
        Collections.sort(filteredAssetAssociations,
                (a1, a2) -> Integer.compare(a1.getAssetAssociationOrder(), a2.getAssetAssociationOrder()));

        /*
         * Do a simple loop over the items and inflate the buttons for each Asset Associable.
         */
        for (final AssetAssociable assetAssociable : filteredAssetAssociations) {

            // Items arrive in ascending association order. Collections.sort is stable, so items
            // with equal orders keep their input order.
            Debug.v("assetAssociable: %s", assetAssociable);

            /*
             * There's a lot of branching here, but it's really just simple
             * logic to decide whether or not to do an inline view or simple button.
             * Humankit requires it's own inline view, while other "button_after"
             * calls only require a simple button inflated.
             */
            if (assetAssociable instanceof AttachmentAsset &&
                    MediaHelper.isMediaTypeHumankit(((AttachmentAsset) assetAssociable).getContentContentType())) {
                // Humankit attachments never reach the plain-button code below. When Humankit is
                // unavailable, nothing at all is added for them.
                Debug.v("humankitAttachment: %s", assetAssociable);

                /*
                 * This is a Humankit attachment, which is shown as an inline view
                 * only when Humankit is available.
                 */
                if (HKHelper.getInstance().isHKAvailable()) {
                    // Inflated without attaching, so the single addView below adds it once, and
                    // only after the lock overlay has been configured.
                    View view = LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.asset_association_humankit, this, false);

                    View previewHolderView = view.findViewById(R.id.image_preview_holder);
                    previewHolderView.setVisibility(View.VISIBLE);

                    /*
                     * Set the onClick Listener.
                     */
                    previewHolderView.setOnClickListener(v -> onMediaAttachmentClicked(assetAssociable, listener, v));

                    /*
                     * This is for easily set the text for associations.
                     */
                    TextView textView =
                            previewHolderView.findViewById(R.id.button_interact);
                    // The text view is looked up inside the preview holder, not the whole inflated
                    // view, so the id must live under image_preview_holder.
                    textView.setText(assetAssociable.getAssetAssociationButtonText());

                    /*
                     * We need to set the image thumbnail for HumanKit.
                     */
                    AttachmentAsset attachmentAsset =
                            (AttachmentAsset) assetAssociable;
                    String thumbnailUrl =
                            attachmentAsset.getContentMetaAsHumankit().getContentThumbnailUrl();

                    /*
                     * Load the image.
                     */
                    ImageView imageView =
                            previewHolderView.findViewById(R.id.image);
                    // The bundled thumbnail is set first so it stays visible when the URL is null
                    // or empty. When a URL exists, Picasso keeps it as the placeholder until the
                    // image loads.
                    imageView.setImageResource(R.drawable.media_humankit_thumb);
                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        Picasso
                                .get()
                                .load(thumbnailUrl)
                                .placeholder(R.drawable.media_humankit_thumb)
                                .into(imageView);
                    }

                    /*
                     * The attachment is locked unless it has been purchased.
                     */
                    AttachmentAsset asset = (AttachmentAsset) assetAssociable;
                    // Any attachment whose getId() is absent from the purchased ids is locked. The
                    // upgrade screen below receives getAssetId() instead.
                    boolean locked = !PurchaseOrderHelper
                            .getInstance(getContext())
                            .getPurchaseData()
                            .purchasedAttachmentsIds
                            .contains(asset.getId());
                    Debug.v("locked: %b", locked);
                    // Unlocked attachments get no overlay setup here. Their preview tap still
                    // opens the attachment.
                    if (locked) {

                        /*
                         * This is locked, so we need to show an overlay.
                         */
                        View overlayLockView = view.findViewById(R.id.humankit_overlay_lock);
                        overlayLockView.setVisibility(View.VISIBLE);

                        /*
                         * Set the values based on the app.
                         */
                        TextView overlayLockTitleTextView = overlayLockView.findViewById(R.id.card_overlay_lock_title);
                        overlayLockTitleTextView.setText(R.string.model_locked);

                        TextView overlayLockMessageTextView = overlayLockView.findViewById(R.id.card_overlay_lock_message);
                        overlayLockMessageTextView.setText(R.string.access_models_when_you_purchase_subscription_access);

                        Button overlayLockButton = overlayLockView.findViewById(R.id.card_overlay_lock_button);
                        // A trial period above zero shows the trial label. Zero or a negative
                        // value shows the subscribe label.
                        overlayLockButton.setText(
                                App
                                        .getInstance(getContext())
                                        .getSubscriptionTrialPeriod() > 0 ?
                                        R.string.start_trial_now :
                                        R.string.subscribe_now);

                        /*
                         * Handle the overlay lock button clicked.
                         */
                        overlayLockButton.setOnClickListener(v -> showLockedUpgradeScreen(assetAssociable, v));
                        // Reuses the upgrade-source string as the accessibility description of the
                        // lock button.
                        overlayLockButton.setContentDescription(getContext().getString(R.string.property_upgrade_screen_source_locked_humankit));
                    }

                    /*
                     * Add the inline view.
                     */
                    addView(view);
                }

                // Skips the plain button for every Humankit item, whether or not an inline view
                // was added.
                continue;
            } else if (assetAssociable instanceof AttachmentAsset &&
                    MediaHelper.isAttachmentMediaTypeAudioVideo((AttachmentAsset) assetAssociable)) {
                /*
                 * This is a AUDIO/VIDEO attachment, which we need to set the AssetSection id on.
                 */
                AttachmentAsset attachmentAsset =
                        (AttachmentAsset) assetAssociable;

                /*
                 * Add asset section information to the source properties for the attachment.
                 */
                HashMap<String, String> properties = attachmentAsset.getSourceProperties();

                /*
                 * Save reference to assetSectionId and assetSectionType in the Properties.
                 */
                properties.put(getContext().getString(R.string.property_av_resource_id), String.valueOf(assetSectionId));
                // put replaces any earlier values for these two keys, so rebuilding with another
                // section id overwrites the previous one. Audio/video items then fall through and
                // still get a plain button.
                properties.put(getContext().getString(R.string.property_av_resource_type), getContext().getString(R.string.value_asset_association));
            }

            /*
             * This is just a normal button type.
             */
            View view = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.asset_association_button, this, false);

            // Every non-Humankit item, audio/video included, gets this button. Its click goes
            // through Utils.openAssetAssociation, not MediaHelper.
            Button button = view.findViewById(R.id.button);
            button.setText(assetAssociable.getAssetAssociationButtonText());
            button.setOnClickListener(v -> onAssetAssociationClicked(assetAssociable, listener, v));

            // Children are added in sorted order. Visibility is decided from the child count after
            // the loop.
            addView(view);
        }

        /*
         * Set the visibility based on the number of children.
         */
        setVisibility(getChildCount() == 0 ? GONE : VISIBLE);
    }
}
