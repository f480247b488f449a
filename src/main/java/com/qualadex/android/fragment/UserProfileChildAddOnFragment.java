/*
 * Builds a profile sub-screen for one add-on. The first section is titled with the add-on's
 * product name and holds its expiration date plus an entry that opens the add-on upgrade screen.
 * The second section holds a customer-support email entry. newInstance stores the AddOnPricing in
 * the arguments, and onCreate reads it back. onCreateView and the item callbacks then depend on
 * that value. The expiration date comes from the stored purchase receipt matching the add-on's
 * purchase order id.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AddOnPricingHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

public class UserProfileChildAddOnFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the AddOnPricing parcelable and onCreate reads
     * it.
     */
    public static final String KEY_ADD_ON_PRICING = "key_add_on_pricing";

    /**
     * Stays null when the fragment has no arguments. onCreateView, getExpirationDate and the
     * support callback dereference it without a check.
     */
    private AddOnPricing mAddOnPricing;

    public static UserProfileChildAddOnFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull AddOnPricing addOnPricing) {
        Debug.v();
        UserProfileChildAddOnFragment fragment = new UserProfileChildAddOnFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The navigation item uses the literal key shared with the other fragments, and the
        // pricing uses KEY_ADD_ON_PRICING.
        extras.putParcelable(KEY_ADD_ON_PRICING, addOnPricing);
        fragment.setArguments(extras);
        return fragment;
    }

    // ---------------------------------------------------------------------------------------------
    // region Lifecycle Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle extras = getArguments();
        if (extras != null) {
            // Runs before onCreateView in the fragment lifecycle, so mAddOnPricing is set before
            // the sections are built.
            mAddOnPricing = extras.getParcelable(KEY_ADD_ON_PRICING);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();
        // Removes every menu item, including any added by super, so this screen shows no toolbar
        // actions.
        menu.clear();
    }

    @Override
    public void onClick(View view) {
        // Taps are handled by each item's ItemNotification, so this handler only logs.
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = layoutInflater.inflate(R.layout.fragment_user_profile_child_add_on, container, false);
        // Sections are appended to this container in the order they are added below.
        ViewGroup sectionContainer = (ViewGroup) mView.findViewById(R.id.sections);

        // Section
        ProfileSection section = new ProfileSection(mContext);
        section.setTitle(mAddOnPricing.product_name);

        // Section - Item (Expiration Date)
        ProfileSectionItem expirationDateItem = new ProfileSectionItem(mContext);
        expirationDateItem.setText(getString(R.string.user_profile_add_on_expiration_date));
        // The description is null when no purchase receipt is found for the add-on.
        expirationDateItem.setDescription(getExpirationDate());
        // The expiration item's handlers only log. Its trailing flags are all false, unlike the
        // true, true, false of the two other items; ProfileSectionItem defines their meaning.
        expirationDateItem.setNotification(new UserProfileFragment.ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, false, false, false);
        section.addItem(expirationDateItem);

        // Section - Item (Add-Ons)
        ProfileSectionItem addOnsItem = new ProfileSectionItem(mContext);
        addOnsItem.setText(getString(R.string.user_profile_add_on_add_ons));
        addOnsItem.setNotification(new UserProfileFragment.ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                // Opens the upgrade flow for this add-on.
                AddOnPricingHelper.openAddOnUpgradeScreen(mContext, mAddOnPricing, 0);
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(addOnsItem);

        // The first section is attached before the variable is reused for the second section.
        sectionContainer.addView(section);

        // Section
        section = new ProfileSection(mContext);

        // Section - Item (Customer Support)
        ProfileSectionItem customerSupportItem = new ProfileSectionItem(mContext);
        customerSupportItem.setText(getString(R.string.user_profile_add_on_customer_support));
        customerSupportItem.setNotification(new UserProfileFragment.ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem item) {
                Debug.v();
                // mContext must be an Activity. The subject joins the app's product name and the
                // add-on name with " - ".
                new Utils.SupportEmailIntentBuilder((Activity) mContext)
                        .setSubject(App.getInstance(mContext).getProductName() + " - " + mAddOnPricing.product_name)
                        .startIntent();
            }

            @Override
            public void onInfoSelected() {
                Debug.v();
            }
        }, true, true, false);
        section.addItem(customerSupportItem);

        sectionContainer.addView(section);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // The title is set on every resume, so it is restored whenever the screen comes back into
        // view.
        setToolbarTitle(getString(R.string.user_profile_add_ons));
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region Getter / Setter Methods
    // ---------------------------------------------------------------------------------------------

    @Nullable
    private String getExpirationDate() {
        Debug.v();
        String expirationDate = null;
        // The receipt is matched by the add-on's purchase order id. A null result leaves
        // expirationDate null.
        PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptAddOn(mContext, mAddOnPricing.purchase_order_id);
        if (purchaseReceiptAsset != null) {
            // getExpiresAt is formatted as a localized date with the year and without a time of
            // day.
            expirationDate = DateUtils.formatDateTime(
                    mContext,
                    purchaseReceiptAsset.getExpiresAt(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        return expirationDate;
    }

    // endregion
}
