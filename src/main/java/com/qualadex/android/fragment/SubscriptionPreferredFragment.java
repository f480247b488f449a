/*
 * Shows a single subscription offer as a paywall screen: a title, an auto-advancing carousel of
 * benefit slides, a price description and a start button. The purchase order passed to newInstance
 * is the only asset the base upgrade class prices. Once pricing arrives in onPurchaseInfoReady,
 * the description is built from trial, introductory or regular pricing and the button is enabled.
 * Carousel motion comes from a one-shot Timer task that is rescheduled each time the list comes to
 * rest, so auto-scroll and user swipes share one loop. A shared map of analytics properties is
 * filled in onCreate, amended as pricing and slides are seen, and sent with the tracked events.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SubscriptionPreferredFragment extends BaseUpgradeFragment
{
    // region Fields
    private static final long AUTO_SCROLL_DELAY = 5000;
    /**
     * Properties attached to this screen's analytics events; a later put under the same key
     * overwrites an earlier one, as happens with the screen type and the viewed benefit
     * description.
     */
    private HashMap<String, String> mAnalyticsProperties = new HashMap<>();
    private GravitySnapRecyclerView mRecyclerView;
    /**
     * The pending auto-scroll task, replaced on each restart, since a cancelled TimerTask cannot
     * be scheduled again.
     */
    private TimerTask                   mTimerTask;
    private Button mStartButton;
    /**
     * One background timer thread serves the fragment's whole life and is cancelled in onDestroy.
     */
    private Timer                       mTimer = new Timer();
    private TextView                    mSubscriptionDetails;
    private PurchaseOrderAsset mPurchaseOrder;
    // endregion

    // region Public Methods
    public static SubscriptionPreferredFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                            @NonNull PurchaseOrderAsset purchaseOrderAsset)
    {
        Debug.v();

        Bundle args = new Bundle();
        // The purchase order key must match the one onCreate reads back; the navigation item uses
        // the same key as the other fragment factories here.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_purchase_order", purchaseOrderAsset);

        SubscriptionPreferredFragment fragment = new SubscriptionPreferredFragment();
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region Fragment LifeCycle Methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null)
        {
            mPurchaseOrder = args.getParcelable("args_purchase_order");

            // Without a purchase order nothing is added for pricing, onPurchaseInfoReady does
            // nothing, and the start button stays disabled.
            if (mPurchaseOrder != null)
            {
                // Add PurchaseOrder as the only asset we display in this fragment
                mPurchaseOrderAssets.add(mPurchaseOrder);

                // Custom analytics properties
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrder.getId()));
                mAnalyticsProperties.put(getString(R.string.property_purchase_order_name), mPurchaseOrder.getName());
            }
        }

        // Default screen type; setupUIWithSubscriptionDetails replaces it with the trial or
        // intro-pricing value when one of those applies.
        mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_purchase));

        Utils.addBundleExtras(mNavigationItemAsset, mAnalyticsProperties);

        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        if (UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(upgradeStatus.status))
        {
            // Remaining trial time is expiry minus now, in System.currentTimeMillis units, so an
            // order expiring one day from now gives 86400000; it becomes negative once expiry has
            // passed.
            long winnerMillis = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
            mAnalyticsProperties.put(getString(R.string.property_time_left_in_trial), String.valueOf(winnerMillis));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_subscription_preferred, container, false);

        mView.findViewById(R.id.btn_close).setOnClickListener(this);
        mView.findViewById(R.id.more_options).setOnClickListener(this);

        // The title comes from a product variable, with the become-a-member string passed as its
        // default.
        String title = AssetHelper.loadProductVar(mContext, getString(R.string.mastery_preferred_po_title), getString(R.string.become_a_member));
        ((TextView) mView.findViewById(R.id.title)).setText(title);

        mSubscriptionDetails = mView.findViewById(R.id.subscription_details);

        // Set up the slides RecyclerView
        mRecyclerView = mView.findViewById(R.id.slides);
        mRecyclerView.setAdapter(new PreferredPoModalSlidesAdapter(mContext));
        // Scroll state drives the carousel loop: any motion, whether a user drag or the timer's
        // own smooth scroll, cancels the pending task, and coming to rest schedules the next
        // advance and records which slide is showing.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state)
            {
                super.onScrollStateChanged(recyclerView, state);

                switch (state)
                {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        stopAutoScrollTimer();
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE:
                        startAutoScrollTimer();
                        benefitsModalAnalytics();
                        break;
                }
            }
        });

        mStartButton = mView.findViewById(R.id.start_btn);
        // Stays disabled until onPurchaseInfoReady has a price to show.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        setupLegalViews();

        // Prices are requested here only when billing is already connected; until
        // onPurchaseInfoReady runs, the button stays disabled.
        if (mBillingClient.isReady())
        {
            getProductInfos();
        }

        return mView;
    }

    /**
     * Records the benefit on the snapped slide, both in the navigation item's extra bundle and as
     * the description property of a viewed-benefit event. It does nothing when no slide is
     * snapped. A null slide still sends the event, with a null description.
     */
    private void benefitsModalAnalytics()
    {
        if (mRecyclerView != null && mRecyclerView.getCurrentSnappedPosition() != RecyclerView.NO_POSITION)
        {
            PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
            if (adapter != null)
            {
                PreferredPoModalSlide slide = adapter.getModalAtPosition(mRecyclerView.getCurrentSnappedPosition());

                String benefitViewedText = null;
                if (slide != null)
                {
                    benefitViewedText = slide.line1;
                }

                mNavigationItemAsset.getExtraBundle().putString(mRecyclerView.getContext().getString(R.string.property_benefit_viewed), benefitViewedText);

                mAnalyticsProperties.put(mRecyclerView.getContext().getString(R.string.property_description), benefitViewedText);
                Analytics.getInstance().trackEvent(R.string.event_viewed_benefit, mAnalyticsProperties);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Auto-advance stops while the screen is paused; onResume starts it again.
        stopAutoScrollTimer();
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the Timer discards any scheduled task and ends its thread, and the timer
        // cannot schedule anything afterwards.
        mTimer.cancel();

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Debug.v();

        // Each resume starts a fresh countdown, undoing the stop done in onPause.
        startAutoScrollTimer();

        // Posted so the snapped position is read on a later main-thread pass, after pending
        // layout, rather than before the list has placed its slides.
        mRecyclerView.post(this::benefitsModalAnalytics);
    }
    // endregion

    // region Inherited Methods
    @Override
    protected void onPurchaseInfoReady()
    {
        Debug.v();

        // Billing callbacks can arrive after the fragment is detached, when getString and the
        // views can no longer be used.
        if (isAdded())
        {
            if (mPurchaseOrder != null)
            {
                // Update button text
                SkuDetails skuDetails = mPurchaseOrder.getSkuDetails();
                // A missing SkuDetails or an empty price leaves the button reading not-available
                // and still disabled.
                if (skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice()))
                {
                    SubscriptionHelper.Details subDetails = new SubscriptionHelper.Details(mContext, skuDetails);
                    setupUIWithSubscriptionDetails(subDetails);
                }
                else
                {
                    mStartButton.setText(getString(R.string.not_available));
                }

                // Tracked after the UI setup so that the screen type property already reflects
                // trial or intro pricing.
                Analytics.getInstance().trackEvent(R.string.event_viewed_preferred_subscription_screen, mAnalyticsProperties);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        Debug.v(view.getId());
        switch (view.getId())
        {
            case R.id.btn_close:
            {
                Analytics.getInstance().trackEvent(R.string.event_dismissed_preferred_subscription_screen, mAnalyticsProperties);
                // Break rather than return, so the base class onClick also handles the close
                // button.
                break;
            }

            case R.id.more_options:
            {
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_more_options));
                FragmentFactory.commitFragment(getParentFragmentManager(), SubscriptionOptionsFragment.newInstance(mNavigationItemAsset, mPurchaseOrder));

                Analytics.getInstance().trackEvent(R.string.event_viewed_membership_options, mAnalyticsProperties);
                // Returns so the base class onClick is skipped for this button, as it is for the
                // start button.
                return;
            }

            case R.id.start_btn:
            {
                mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_preferred));
                onBuyButtonClick(mPurchaseOrder, SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext));

                Analytics.getInstance().trackEvent(R.string.event_selected_start_subscription, mAnalyticsProperties);
                return;
            }
        }

        super.onClick(view);
    }

    @Override
    protected String getPurchaseOrderTypeName()
    {
        return "Subscription";
    }
    // endregion

    // region Private Methods
    private void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details)
    {
        // Intro pricing counts only when the order does not hide it and the store supplied an
        // intro period.
        boolean hasIntroPrice = (!mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null);

        // Only one description is shown: a trial takes precedence over intro pricing, which takes
        // precedence over the plain price.
        if (details.trialPeriod != 0) // trial text
        {
            StringBuilder sb = new StringBuilder(getString(R.string.x_days_free, details.trialPeriod)).append(" ");

            String introString;
            if (!mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null)
            {
                // With introPriceCycles of 3 and a period of month, the per-period part becomes
                // "/month"; with a single cycle it is empty.
                introString = getString(
                        R.string.then_x_per_y_for_first_x_period_and_a_per_b_after_first_x_period,
                        details.skuDetails.getIntroductoryPrice(),
                        details.introPriceCycles > 1 ? "/" + details.introPricePeriod : "",
                        details.introDuration,
                        details.skuDetails.getPrice(),
                        details.subscriptionPricePeriod,
                        details.introDuration);
            } else {
                introString = getString(R.string.then_x_per_y, details.skuDetails.getPrice(), details.subscriptionPricePeriod);
            }

            sb.append(introString);

            // Parsed as HTML so markup in the formatted resource is rendered rather than shown as
            // tags.
            Spanned spanned = Html.fromHtml(sb.toString());
            mSubscriptionDetails.setText(spanned);

            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
        }
        else if (hasIntroPrice) // introductory pricing text (no trial)
        {
            String text = getString(R.string.pay_x_today_then_y_per_z_after_first_a_period,
                                    details.skuDetails.getIntroductoryPrice(),
                                    details.skuDetails.getPrice(),
                                    details.subscriptionPricePeriod,
                                    details.introDuration);

            // This branch sets the text as is, without HTML parsing.
            mSubscriptionDetails.setText(text);

            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
        }
        else // regular subscription text
        {
            // The regular case leaves the screen type at the purchase value set in onCreate.
            String text = getString(R.string.start_your_membership_just_x_per_y,
                    details.skuDetails.getPrice(),
                    details.subscriptionPricePeriod);
            Spanned spanned = Html.fromHtml(text);
            mSubscriptionDetails.setText(spanned);
        }

        // Update button
        mStartButton.setText(getString(R.string.become_a_member));
        mStartButton.setSelected(true);
        mStartButton.setEnabled(true);
    }

    /**
     * Schedules one advance AUTO_SCROLL_DELAY from now, cancelling any pending task first so that
     * at most one is queued. The task does not repeat; the next one is scheduled when the
     * resulting scroll settles to idle.
     */
    private void startAutoScrollTimer()
    {
        // Cancel any existing timer
        stopAutoScrollTimer();

        Debug.v("Starting auto scroll timer");

        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Read into a local so the posted lambda works on the same view it null-checked.
                final GravitySnapRecyclerView recyclerView = mRecyclerView;
                if (recyclerView != null)
                {
                    recyclerView.post(() -> {
                        PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            // Wraps after the last slide: with 4 slides and slide 3 snapped, 4
                            // equals the count and becomes 0. With nothing snapped, NO_POSITION
                            // (-1) plus one also gives 0.
                            int nextIndex = recyclerView.getCurrentSnappedPosition() + 1;
                            if (nextIndex == adapter.getItemCount())
                            {
                                nextIndex = 0;
                            }

                            // Posted to the main thread from the timer thread.
                            recyclerView.smoothScrollToPosition(nextIndex);
                        }
                    });
                }
            }
        };

        // Scroll to the next slide after 5 seconds
        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    /**
     * Cancels the pending task if there is one. The reference is kept, and cancelling a task that
     * already ran or was cancelled has no effect.
     */
    private void stopAutoScrollTimer()
    {
        if (mTimerTask != null)
        {
            Debug.v("Stopping auto scroll timer");
            mTimerTask.cancel();
        }
    }
    // endregion
}
