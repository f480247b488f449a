/*
 * Lists the purchase orders of the app's order type as cards, each with a store price and a buy
 * button. onCreate loads the orders and moves the handed-in one to the front. onCreateView draws
 * the cards before any prices are known, and onPurchaseInfoReady draws them again after checking
 * active subscriptions. updateView rebuilds every card from mPurchaseOrderAssets, and a buy click
 * tracks the choice and passes the order to onBuyButtonClick.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * Lists the app's purchase orders that are offered on mobile, each with its store price and a buy
 * button; the order handed in (e.g. the preferred one) comes first.
 */
public class SubscriptionOptionsFragment extends BaseUpgradeFragment {

    /**
     * @param purchaseOrderAsset the order to list first, or null
     */
    public static SubscriptionOptionsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // A null order is stored as is and then skipped in onCreate.
        args.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrderAsset);
        SubscriptionOptionsFragment fragment = new SubscriptionOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled before the billing connection answers, which then asks the store for the prices.
        mPurchaseOrderAssets.addAll(AssetHelper.loadAllPurchaseOrders(mContext.getContentResolver(), getPurchaseOrderTypeName(), true, true));
        PurchaseOrderAsset purchaseOrderAsset = requireArguments().getParcelable(ARGS_PURCHASE_ORDER);
        if (purchaseOrderAsset != null) {
            // remove drops an equal entry so the order isn't listed twice, and then it goes to
            // index 0. E.g. orders A, B, C with B handed in become B, A, C.
            mPurchaseOrderAssets.remove(purchaseOrderAsset);
            mPurchaseOrderAssets.add(0, purchaseOrderAsset);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription_options, container, false);
        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        setupLegalViews();
        // Drawn now with no prices, so each card reads not available, with its button disabled
        // until the store answers.
        updateView(0);
        return mView;
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        return App.getInstance(mContext).getPurchaseOrderTypeName();
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // The answer can arrive after the fragment has left its activity, and then there is
        // nothing to draw.
        if (!isAdded()) {
            return;
        }
        checkActiveSubscriptions();
        updateView(0);
        Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen);
    }

    /**
     * One card per order: its name, its price (with the billing period and free trial of a
     * subscription) and a buy button, enabled once the store gives a price and while the user
     * does not hold the order.
     */
    @Override
    public void updateView(int reason) {
        if (mView == null) {
            return;
        }
        ViewGroup cardsHolder = mView.findViewById(R.id.cards_holder);
        // Rebuilt from scratch on every call, so a redraw doesn't add a second set of cards.
        cardsHolder.removeAllViews();
        // One flag for the whole list: the type name decides whether prices carry a billing period
        // and a trial.
        boolean subscription = BillingClient.SkuType.SUBS.equals(PurchaseHelper.getBillingType(getPurchaseOrderTypeName()));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
            View card = inflater.inflate(R.layout.item_addon_card, cardsHolder, false);
            ((TextView) card.findViewById(R.id.name)).setText(purchaseOrderAsset.getName());

            SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
            // A card counts as priced only when the store gave a non-empty price text; otherwise
            // the price view keeps its layout text.
            boolean priced = skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice());
            if (priced) {
                String price = subscription ? SubscriptionHelper.getSubscriptionPeriodText(mContext, skuDetails) : skuDetails.getPrice();
                // A trial text, when present, goes on a second line under the price; a one-time
                // purchase never has one.
                String trial = subscription ? SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, skuDetails) : null;
                ((TextView) card.findViewById(R.id.price)).setText(trial != null ? price + "\n" + trial : price);
            }

            Button button = card.findViewById(R.id.button);
            boolean owned = purchaseOrderAsset.getPurchaseReceipt() != null;
            // E.g. priced and not held gives purchase, enabled; a receipt gives current plan,
            // disabled; no price gives not available, disabled.
            button.setText(owned ? R.string.current_plan : (priced ? R.string.purchase : R.string.not_available));
            button.setEnabled(priced && !owned);
            button.setOnClickListener(view -> {
                trackSelectedPurchaseOrder(purchaseOrderAsset);
                onBuyButtonClick(purchaseOrderAsset);
            });
            cardsHolder.addView(card);
        }
    }
}
