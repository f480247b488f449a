/*
 * Shows the purchase screen for a product's add-ons and extensions: a header with the product
 * name, a pager of HTML slides, and a two-tab pager of price cards with add-ons at index 0 and
 * extensions at index 1. The pricing object comes from the fragment arguments, and a loader turns
 * it into AddOnPricingData. Its add-on and extension lists fill the inherited purchase order list,
 * product info is requested, and updateView rebuilds the tabs both when the load finishes and
 * again when purchase info is ready. Each tab is an AddOnItemsFragment that receives the listener
 * set in onCreate when it attaches, so a card's button ends in onBuyButtonClick.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AddOnPricingLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;
import com.qualadex.android.ui.ContentWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * mView, mContext, the loader manager, the billing client and mPurchaseOrderAssets used below are
 * not declared here and are inherited.
 */
public class AddOnPricingFragment extends BaseUpgradeFragment {

    /**
     * Written by newInstance and read back in onCreate; both must use the same key.
     */
    private static final String KEY_ADD_ON_PRICING = "key_add_on_pricing";

    /**
     * The active tab index.
     *
     * Used to only track a tab selection event when the tab actually changes.
     */
    private int mActiveTabIndex = -1;

    /**
     * AddOn pricing object.
     */
    private AddOnPricing mAddOnPricing;

    /**
     * AddOn pricing data from the async loader.
     */
    private AddOnPricingLoader.AddOnPricingData mAddOnPricingData;

    /**
     * AddOn or extension on purchase selected listener that is called when an
     * add on or extension is selected. Passed to the add on and extension fragments.
     */
    private AddOnItemsFragment.OnPurchaseSelectedListener mOnPurchaseSelectedListener;

    /**
     * The tab index to open the fragment at.
     *
     * This is stored in the extra bundle for the navigation item.
     */
    private int mTabIndex = 0;

    /**
     * Used to track the dictionary properties across several events.
     */
    private HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * The tab selected listener registered on the package tabs by the last updateView call.
     */
    private TabLayout.OnTabSelectedListener mOnTabSelectedListener;

    /**
     * The navigation item is stored under a literal key that this class never reads itself, while
     * mNavigationItemAsset is used from onCreate onward.
     */
    public static AddOnPricingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                   @NonNull AddOnPricing addOnPricing) {
        Debug.v();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(KEY_ADD_ON_PRICING, addOnPricing);
        AddOnPricingFragment fragment = new AddOnPricingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only positions 0 and 1 produce an event. Before the event is sent, the purchase-screen
     * property is written into the navigation item's extra bundle, so the bundle extras copied
     * into the event already name the tab. Example: moving from tab 0 to tab 1 sets
     * mActiveTabIndex to 1, stores value_extension and sends event_viewed_extensions_tab. A second
     * onTabSelected for index 1 returns at the equality check.
     */
    private void trackTabSelected(@NonNull TabLayout.Tab tab) {
        Debug.v();

        int index = tab.getPosition();
        if (mActiveTabIndex == index) {
            return;
        }
        mActiveTabIndex = index;

        // Zero means no event; the default case leaves it at zero, so unknown positions only
        // update mActiveTabIndex.
        int eventResId = 0;
        switch (index) {
            case 0:
                eventResId = R.string.event_viewed_add_on_tab;
                // The value stays in the shared extra bundle after this call, so later reads of
                // the bundle see the last tab viewed.
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen),
                        getString(R.string.value_add_on));
                break;

            case 1:
                eventResId = R.string.event_viewed_extensions_tab;
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen),
                        getString(R.string.value_extension));
                break;

            default:
                break;
        }

        if (eventResId != 0) {
            // Built fresh on each call, unlike mAnalyticsProperties, which is filled once in
            // onCreate and so does not pick up the purchase-screen property written above.
            HashMap<String, String> properties = new HashMap<>();
            Utils.addBundleExtras(mNavigationItemAsset, properties);
            Analytics.getInstance().trackEvent(eventResId, properties);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses loader id 0 with no arguments. onCreateLoader builds an AddOnPricingLoader from
        // mAddOnPricing, and onLoadFinished receives its result. If a loader with this id already
        // exists, initLoader reuses it rather than creating a new one.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Debug.v("childFragment: %s", childFragment);

        // Other child types pass through untouched. Each AddOnItemsFragment gets whatever listener
        // this fragment holds at the moment it attaches.
        if (childFragment instanceof AddOnItemsFragment) {
            AddOnItemsFragment addOnItemsFragment = (AddOnItemsFragment) childFragment;
            addOnItemsFragment.setOnPurchaseSelectedListener(mOnPurchaseSelectedListener);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // All click handling, including the close button wired in onCreateView, is left to the
        // superclass.
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            // newInstance always supplies the pricing object, and onCreateView and onCreateLoader
            // both rely on it.
            mAddOnPricing = args.getParcelable(KEY_ADD_ON_PRICING);
        }

        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        // getInt yields 0 when the key is absent, so the screen opens on the add-ons tab unless
        // the navigation item asks for another.
        mTabIndex = bundle.getInt("extra_bundle_add_on_tab_index");

        Debug.v("mTabIndex: %d, mAddOnPricing: %s", mTabIndex, mAddOnPricing);

        // Track properties for several events.
        Utils.addBundleExtras(mNavigationItemAsset, mAnalyticsProperties);

        // A selected add-on or extension is bought here.
        setOnPurchaseSelectedListener(this::onBuyButtonClick);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        // The loader's result reaches onLoadFinished as an Object and is cast there to
        // AddOnPricingData.
        return new AddOnPricingLoader(mContext, mAddOnPricing);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_addon_pricing, container, false);

        // Set actionbar.
        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView productNameTextView = mView.findViewById(R.id.product_name);
        productNameTextView.setText(mContext.getString(R.string.addon_packages_title, mAddOnPricing.product_name));

        // Set slides.
        ViewPager2 slides = mView.findViewById(R.id.slides);
        // A null slides array gives the adapter zero items, so the pager and indicator stay empty.
        AddOnSlidesAdapter addOnSlidesAdapter = new AddOnSlidesAdapter(mContext, mAddOnPricing.slides);
        TabLayout indicator = mView.findViewById(R.id.page_indicator);
        slides.setAdapter(addOnSlidesAdapter);
        // The tab configurator does nothing, so the TabLayout serves only as a page indicator with
        // one unlabeled tab per slide.
        new TabLayoutMediator(indicator, slides, (tab, position) -> { }).attach();

        return mView;
    }

    @Override
    public void onLoadFinished(@NotNull Loader loader, Object data) {
        Debug.v();
        mAddOnPricingData = (AddOnPricingLoader.AddOnPricingData) data;

        // The list is cleared first so that a repeated delivery does not duplicate entries.
        // Add-ons are placed ahead of extensions.
        mPurchaseOrderAssets.clear();
        mPurchaseOrderAssets.addAll(mAddOnPricingData.addOns);
        mPurchaseOrderAssets.addAll(mAddOnPricingData.extensions);

        // Product info is requested only when billing is ready. The tabs are drawn now either way,
        // so cards without SkuDetails show no price and a disabled button until
        // onPurchaseInfoReady redraws them.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        // The id argument is not read by updateView.
        updateView(0);
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        // The purchase info callback can arrive after this fragment is detached. Returning early
        // avoids touching views and resources and also skips the analytics event.
        if (!isAdded()) {
            return;
        }

        updateView(0);

        // Sent each time purchase info becomes ready, with the properties snapshotted in onCreate.
        Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, mAnalyticsProperties);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    /**
     * Sets a listener for when a purchase is selected.
     *
     * @param purchaseSelectedListener The on purchase selected listener.
     */
    public void setOnPurchaseSelectedListener(@Nullable AddOnItemsFragment.OnPurchaseSelectedListener purchaseSelectedListener) {
        Debug.v();
        // Children pick this up only when they attach, so a child that is already attached keeps
        // the listener it was given earlier.
        mOnPurchaseSelectedListener = purchaseSelectedListener;
    }

    @Override
    public void updateView(int viewId) {
        Debug.v();

        // Do nothing if there's nothing to update yet.
        if (mPurchaseOrderAssets == null || mPurchaseOrderAssets.size() <= 0) {
            return;
        }

        // Set packages.
        TabLayout tabs = mView.findViewById(R.id.tabs);
        // The previous call's listener is removed before setup and preselection, so neither of
        // them produces a tab event and listeners do not pile up across repeated calls.
        if (mOnTabSelectedListener != null) {
            tabs.removeOnTabSelectedListener(mOnTabSelectedListener);
        }
        ViewPager packages = mView.findViewById(R.id.packages);
        // A new adapter on every call recreates the pages, so the cards pick up SkuDetails that
        // have arrived since the last build. The child fragment manager makes the pages children
        // of this fragment, which routes them through onAttachFragment.
        packages.setAdapter(new PackagesAdapter(mContext, mChildFragmentManager, mAddOnPricing, mAddOnPricingData));
        tabs.setupWithViewPager(packages);
        // Example: an mTabIndex of 1 selects the extensions tab. An index outside 0 to 1 gives
        // null from getTabAt, leaving the tab that setupWithViewPager chose.
        TabLayout.Tab selectedTab = tabs.getTabAt(mTabIndex);
        if (selectedTab != null) {
            selectedTab.select();
        }
        // Registered after the preselection, so the initial tab is not tracked. Each call replaces
        // the listener from the previous call, and the mActiveTabIndex check keeps a single tab
        // change to a single event.
        mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Debug.v();
                trackTabSelected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        };
        tabs.addOnTabSelectedListener(mOnTabSelectedListener);
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Fixed type name handed to the superclass for this screen's purchase orders.
        return "Tiered Pricing";
    }

    /**
     * One page of the package pager. Its position picks the list shown, 0 for add-ons and 1 for
     * extensions, and the cards are built once in onCreateView from the data in its arguments.
     */
    public static class AddOnItemsFragment extends Fragment {
        private static final String ARGS_POSITION = "args_position";
        private static final String ARGS_ADD_ON_PRICING = "args_add_on_pricing";
        private static final String ARGS_ADD_ON_PRICING_DATA = "args_add_on_pricing_data";

        private int mPosition;
        private AddOnPricing mAddOnPricing;
        private AddOnPricingLoader.AddOnPricingData mAddOnPricingData;

        /**
         * Purchase selected listener that is called when a purchase is selected.
         *
         * @see #dispatchPurchaseSelected(PurchaseOrderAsset, View)
         */
        private OnPurchaseSelectedListener mOnPurchaseSelectedListener;

        public interface OnPurchaseSelectedListener {

            /**
             * Dispatches a listener event when a purchase is selected.
             *
             * @param purchaseOrderAsset The purchase order asset.
             */
            void onPurchaseSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset);
        }

        /**
         * All inputs go into the arguments, so the state pager can recreate the page from them.
         */
        public static AddOnItemsFragment newInstance(int position, @NonNull AddOnPricing addOnPricing, @NonNull AddOnPricingLoader.AddOnPricingData addOnPricingData) {
            Debug.v();
            Bundle args = new Bundle();
            args.putInt(ARGS_POSITION, position);
            args.putParcelable(ARGS_ADD_ON_PRICING_DATA, addOnPricingData);
            args.putParcelable(ARGS_ADD_ON_PRICING, addOnPricing);
            AddOnItemsFragment fragment = new AddOnItemsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            Debug.v();
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing position reads as 0, which shows the add-ons list.
                mPosition = bundle.getInt(ARGS_POSITION);
                mAddOnPricing = bundle.getParcelable(ARGS_ADD_ON_PRICING);
                mAddOnPricingData = bundle.getParcelable(ARGS_ADD_ON_PRICING_DATA);
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Debug.v();

            // Inflate the view
            View view = inflater.inflate(R.layout.fragment_addon_items, container, false);

            // Show purchase an add on info on extensions tab if there is no active add on
            if (mPosition == 1 && mAddOnPricingData.purchaseReceiptAsset == null) {
                TextView infoTextView = view.findViewById(R.id.info);
                infoTextView.setText(Html.fromHtml(getString(R.string.addon_requires_addon_purchase, mAddOnPricing.product_name), Html.FROM_HTML_MODE_LEGACY));
            }

            // Get the holder and list of add ons or extensions
            ViewGroup cardsHolder = view.findViewById(R.id.cards_holder);
            // A position other than 0 or 1 keeps this empty list, so no cards are added.
            ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
            switch (mPosition) {
                case 0:
                    // Purchase an add on
                    purchaseOrderAssets = mAddOnPricingData.addOns;
                    break;

                case 1:
                    // Purchase an extension
                    // Note: Even though this might not be available, the information is still displayed.
                    purchaseOrderAssets = mAddOnPricingData.extensions;
                    break;
            }

            for(PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
                // Inflate and add the card
                View card = inflater.inflate(R.layout.item_addon_card, cardsHolder, false);

                // Set name and validity
                TextView nameTextView = card.findViewById(R.id.name);
                switch (mPosition) {
                    case 0:
                        // Add On - Purchase
                        nameTextView.setText(getString(R.string.addon_x_day_access, purchaseOrderAsset.getDaysUntilExpiration()));
                        break;

                    case 1:
                        // Extension - Purchase
                        nameTextView.setText(getString(R.string.addon_x_day_extension, purchaseOrderAsset.getDaysUntilExpiration()));
                        break;
                }

                // Set the price info if available
                SkuDetails skuDetails = purchaseOrderAsset.getSkuDetails();
                Debug.v("skuDetails: %s", skuDetails);
                if (skuDetails != null) {
                    TextView priceTextView = card.findViewById(R.id.price);
                    priceTextView.setText(skuDetails.getPrice());
                }

                // Set the button enabled/disabled state
                Button button = card.findViewById(R.id.button);
                // The button is enabled only when the price is positive and, on the extensions
                // tab, only when a purchase receipt exists. Example: an extension at 2,990,000
                // micros with no receipt is disabled at 0.3 alpha, while an add-on at the same
                // price is enabled whether or not a receipt exists.
                if (skuDetails != null && skuDetails.getPriceAmountMicros() > 0 &&
                        (mAddOnPricingData.purchaseReceiptAsset != null || mPosition != 1)) {
                    // Enable the button
                    button.setEnabled(true);
                    button.setAlpha(1f);
                } else {
                    // Disable the button if there is no price or we can't do an extension because the user
                    // doesn't have an active add on.
                    button.setEnabled(false);
                    button.setAlpha(0.3f);
                }

                // The listener is set on disabled buttons too, but a disabled view does not
                // perform clicks. The lambda captures this card's asset.
                button.setOnClickListener(view1 -> {
                    dispatchPurchaseSelected(purchaseOrderAsset, view1);
                });

                // Add the view to the parent view
                cardsHolder.addView(card);
            }

            return view;
        }

        /**
         * Calls the purchase selected listener callback.
         *
         * @param purchaseOrderAsset The purchase order asset.
         * @param view               The view of the action that triggered the purchase.
         */
        private void dispatchPurchaseSelected(PurchaseOrderAsset purchaseOrderAsset, View view) {
            Debug.v("onPurchaseSelectedListener: %s", mOnPurchaseSelectedListener);

            // With no listener attached, the click is dropped.
            if (mOnPurchaseSelectedListener != null) {
                mOnPurchaseSelectedListener.onPurchaseSelected(purchaseOrderAsset);
            }
        }

        /**
         * Sets a listener for when a purchase is selected.
         *
         * @param purchaseSelectedListener The on purchase selected listener.
         */
        public void setOnPurchaseSelectedListener(@Nullable OnPurchaseSelectedListener purchaseSelectedListener) {
            Debug.v();
            mOnPurchaseSelectedListener = purchaseSelectedListener;
        }
    }

    /**
     * A fixed pair of pages built by AddOnItemsFragment. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * resumes only the visible page, while the neighbouring page is only started.
     */
    private static class PackagesAdapter extends FragmentStatePagerAdapter {
        Context mContext;
        AddOnPricing mAddOnPricing;
        AddOnPricingLoader.AddOnPricingData mAddOnPricingData;

        public PackagesAdapter(@NonNull Context context,
                               @NonNull FragmentManager fragmentManager,
                               @NonNull AddOnPricing addOnPricing,
                               @NonNull AddOnPricingLoader.AddOnPricingData addOnPricingData) {
            super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mContext = context;
            mAddOnPricing = addOnPricing;
            mAddOnPricingData = addOnPricingData;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            // A new page is created with the adapter's pricing and data each time the pager asks
            // for one; pages the adapter restores from saved state skip this call.
            return AddOnItemsFragment.newInstance(position, mAddOnPricing, mAddOnPricingData);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return mContext.getString(R.string.addon_packages);

                case 1:
                    return mContext.getString(R.string.addon_extensions);

                default:
                    // Unreachable while getCount returns 2; it is kept so any other position gets
                    // no title.
                    return null;
            }
        }
    }

    /**
     * Supplies one page per slide string, each rendered in a ContentWebView.
     */
    private static class AddOnSlidesAdapter extends RecyclerView.Adapter<AddOnSlidesAdapter.SlideHolder> {
        Context mContext;
        String[] mSlides;

        public AddOnSlidesAdapter(@NonNull Context context, @Nullable String[] slides) {
            mContext = context;
            mSlides = slides;
        }

        @Override
        public int getItemCount() {
            return mSlides != null ? mSlides.length : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull SlideHolder holder, int position) {
            // getItemCount returns 0 for a null array, so this index is always in range.
            String slide = mSlides[position];
            holder.contentWebView.setContent(null, slide);
        }

        @NonNull
        @Override
        public SlideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SlideHolder(LayoutInflater.from(mContext).inflate(R.layout.addon_slide_item, parent, false));
        }

        private static class SlideHolder extends RecyclerView.ViewHolder {
            ContentWebView contentWebView;

            public SlideHolder(@NonNull View itemView) {
                super(itemView);
                // The holder looks the view up once, and onBindViewHolder reuses it for every
                // slide bound to this holder.
                contentWebView = itemView.findViewById(R.id.content_web_view);
            }
        }
    }
}
