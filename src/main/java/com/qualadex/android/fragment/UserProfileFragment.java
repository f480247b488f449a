/*
 * Builds the account screen from three ProfileSection groups (account, membership and sign-out)
 * and rebuilds them from scratch on every resume. updateView reads the active user, the current
 * subscription and the add-on pricing config, adds one ProfileSectionItem per row, and keeps the
 * selectable rows in fields. Every tap reaches onProfileItemSelected through the single
 * mItemNotification listener. That method compares the tapped item by reference against those
 * fields and opens a screen, the store's subscription page, or signs out. The fields therefore
 * only ever match items from the latest rebuild.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AddOnPricingHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

/**
 * The signed-in user's profile: the account (e-mail, password change, important dates), the
 * membership (the current subscription or the way to one, and the add-on when add-on pricing is
 * on) and signing out.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * Hears taps on a {@link ProfileSectionItem}.
     */
    public interface ItemNotification {

        void onItemSelected(@NonNull ProfileSectionItem item);

        void onInfoSelected();
    }

    /**
     * Rows kept only so onProfileItemSelected can tell them apart by reference; each rebuild
     * replaces all of them.
     */
    private ProfileSectionItem mChangePasswordItem;
    private ProfileSectionItem mImportantDatesItem;
    private ProfileSectionItem mMembershipItem;
    /**
     * Null when add-on pricing is inactive; the tapped item is non-null, so it never matches then.
     */
    private ProfileSectionItem mAddOnItem;
    private ProfileSectionItem mSignOutItem;
    /**
     * The subscription found at the last rebuild; null turns the membership row into the
     * become-a-member offer.
     */
    private PurchaseOrderAsset mSubscribedPurchaseOrder;
    private AddOnPricing mAddOnPricing;

    /**
     * One listener shared by every row; an info tap only logs.
     */
    private final ItemNotification mItemNotification = new ItemNotification() {
        @Override
        public void onItemSelected(@NonNull ProfileSectionItem item) {
            onProfileItemSelected(item);
        }

        @Override
        public void onInfoSelected() {
            Debug.v();
        }
    };

    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        mTitle = getString(R.string.account);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each return, e.g. after a purchase or a password change.
        updateView(0);
    }

    @Override
    public void updateView(int reason) {
        ViewGroup sections = mView.findViewById(R.id.sections);
        // Old rows are cleared first; without this, each resume would append another copy of every
        // section.
        sections.removeAllViews();

        // Can be null, in which case the e-mail row shows no description.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        ProfileSection account = new ProfileSection(mContext);
        account.setTitle(getString(R.string.account));
        // The e-mail row passes false as selectable and keeps no reference, so even a tap on it
        // would match no branch in onProfileItemSelected.
        addItem(account, getString(R.string.email), userAsset != null ? userAsset.getEmail() : null, false);
        mChangePasswordItem = addItem(account, getString(R.string.change_password), null, true);
        mImportantDatesItem = addItem(account, getString(R.string.important_dates), null, true);
        sections.addView(account);

        ProfileSection membership = new ProfileSection(mContext);
        membership.setTitle(getString(R.string.membership));
        mSubscribedPurchaseOrder = SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext);
        // With a subscription, the row shows the order's name and the expiry text taken from its
        // receipt; without one, it offers membership.
        mMembershipItem = mSubscribedPurchaseOrder != null
                ? addItem(membership, mSubscribedPurchaseOrder.getName(), SubscriptionHelper.getExpiresAtString(mContext, mSubscribedPurchaseOrder.getPurchaseReceipt()), true)
                : addItem(membership, getString(R.string.become_a_member), null, true);
        // Kept in a field so the add-on screen gets the same config that decided whether the row
        // exists.
        mAddOnPricing = AddOnPricingHelper.getAddOnPricingConfig(mContext);
        mAddOnItem = AddOnPricingHelper.isAddOnPricingActive(mContext, mAddOnPricing) ? addItem(membership, mAddOnPricing.product_name, null, true) : null;
        sections.addView(membership);

        ProfileSection signOut = new ProfileSection(mContext);
        mSignOutItem = addItem(signOut, getString(R.string.sign_out), null, true);
        sections.addView(signOut);
    }

    @NonNull
    private ProfileSectionItem addItem(@NonNull ProfileSection section, String text, @Nullable String description, boolean selectable) {
        // Every row gets the shared listener, and both of its flags follow selectable.
        ProfileSectionItem item = new ProfileSectionItem(mContext);
        item.setText(text);
        item.setDescription(description);
        item.setNotification(mItemNotification, selectable, selectable, false);
        section.addItem(item);
        return item;
    }

    private void onProfileItemSelected(@NonNull ProfileSectionItem item) {
        Debug.v();
        // Matching is by reference, so the order of these checks only matters if two fields ever
        // hold the same item.
        if (item == mChangePasswordItem) {
            // A copy of this screen's navigation item with only its extra int changed to 104;
            // FragmentFactory builds and commits whatever fragment that item maps to.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            navigationItemAsset.setExtraInt(104);
            FragmentFactory.commitFragment(getParentFragmentManager(), FragmentFactory.getFragment(requireActivity(), navigationItemAsset));
        } else if (item == mImportantDatesItem) {
            // A fresh item rather than a copy: only the destination exam_date and the row's title
            // are set.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("exam_date");
            navigationItemAsset.setName(getString(R.string.important_dates));
            FragmentFactory.commitFragment(getParentFragmentManager(), FragmentFactory.getFragment(requireActivity(), navigationItemAsset));
        } else if (item == mMembershipItem) {
            // Subscribers go to the store's manage screen for their product id; anyone else goes
            // to the upgrade screen.
            if (mSubscribedPurchaseOrder != null) {
                SubscriptionHelper.openManageSubscriptionScreen(mContext, mSubscribedPurchaseOrder.getGoogleProductId());
            } else {
                FragmentFactory.showUpgradeScreen(mContext);
            }
        } else if (item == mAddOnItem) {
            // Passes on the pricing config read at the last rebuild.
            FragmentFactory.commitFragment(getParentFragmentManager(), UserProfileChildAddOnFragment.newInstance(mNavigationItemAsset, mAddOnPricing));
        } else if (item == mSignOutItem) {
            // Nobody is signed in now: the app starts over, and the splash asks for a sign-in.
            UserHelper.setActiveUser(mContext, 0);
            UserUtils.resetActivity(requireActivity(), false);
        }
    }
}
