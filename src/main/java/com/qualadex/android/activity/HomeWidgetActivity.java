package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.fentetec.mobile.sdk.model.Message;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.qualadex.android.AddOnPricingHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TourHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.fragment.TabbedInnerFragment;
import com.qualadex.android.loader.BottomNavigationLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.addonpricing.AddOnPricing;
import com.qualadex.android.model.addonpricing.AddOnPricingBanner;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Home screen hosting the bottom navigation. Each menu item id maps to a NavigationItemAsset
 * loaded by the loader with id 0. It also drives the trial and add-on banners, the new-message
 * icon and flexible in-app updates.
 */
public class HomeWidgetActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        LoaderManager.LoaderCallbacks<LinkedHashMap<Integer, NavigationItemAsset>>, InstallStateUpdatedListener {

    /**
     * Extra bundle key holding an item's zero-based position in the bottom menu.
     */
    public static final String KEY_DASHBOARD_INDEX = "key_dashboard_index";

    private static final long MAX_DAYS_NEW_MESSAGES = 7L;

    /**
     * Menu navigation pairs.
     * id: {@link MenuItem#getItemId()}
     * asset: {@link NavigationItemAsset}
     */
    private LinkedHashMap<Integer, NavigationItemAsset> mBottomNavigationItemsAssets = new LinkedHashMap<>();

    private BottomNavigationView mBottomNavigationView;

    private View mTrialBannerContainer;
    private TextView mTrialDetails;
    private TextView mTrialMemberCta;
    private DatabaseObserver mDatabaseObserver;
    private CountDownTimer mTrialCountDownTimer;
    /**
     * Set by checkTrialBannerStatus before the trial banner can be shown or clicked.
     */
    private UserHelper.UpgradeStatus mUpgradeStatus;

    private View mContainer;

    /**
     * Content view inside the collapsible toolbar, animated on app bar offset changes.
     */
    private View mCollapsibleToolbarContentView;

    /**
     * Flag indicating whether or not we have new Fentetec messages.
     */
    private boolean bHasNewMessages = false;

    private View mAddOnBannerContainer;

    /**
     * Only the latest add-on countdown is held; onPause and hiding the banner cancel it.
     */
    private CountDownTimer mAddOnCountDownTimer;

    /**
     * Used to check for updates (and their availability) and start embedded update flows.
     */
    private AppUpdateManager mAppUpdateManager;

    /**
     * Add-On pricing config (if available)
     */
    private AddOnPricing mAddOnPricing;

    /**
     * @inheritDoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Setup trial banner container, and views
        mTrialBannerContainer = findViewById(R.id.trial_banner);
        mTrialBannerContainer.setOnClickListener(this::onTrialBannerClick);
        mTrialDetails = findViewById(R.id.details);
        mTrialMemberCta = findViewById(R.id.member_cta);

        // Setup add-on banner container and views
        mAddOnBannerContainer = findViewById(R.id.add_on_banner);

        mContainer = findViewById(R.id.container);

        // Adjust the top padding based on the toolbar type.
        View homeScreen = findViewById(R.id.home);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // With the collapsible toolbar, ScrollingViewBehavior already places the content below the
        // AppBarLayout, so extra padding would double the offset. Otherwise the padding keeps the
        // content clear of the fixed toolbar.
        if (mHasCollapsibleToolbar) {
            CoordinatorLayout.LayoutParams clp =
                    (CoordinatorLayout.LayoutParams) homeScreen.getLayoutParams();
            clp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            topPadding = 0;
        }
        homeScreen.setPadding(0, topPadding, 0, 0);

        // Loader id 0 is the id reloadNavigation looks up, so both must change together.
        mLoaderManager.initLoader(0, null, this);

        // Observe changes to the purchase receipts.
        mDatabaseObserver = new DatabaseObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("Purchase receipts updated (selfChange: %b, uri: %s)", selfChange, uri);
                updateUserContent();
            }
        };
        // The handler is created on the main thread in onCreate, so onChange runs there and can
        // update views. With notifyForDescendants false, only changes reported on this exact URI
        // trigger it.
        mContext.getContentResolver().registerContentObserver(
                DatabaseContract.PurchaseReceipts.CONTENT_URI, false, mDatabaseObserver);

        // Start querying now, don't wait for the loadFinished
        reloadNavigation();

        // One-off launch work runs only on a fresh create, not on recreation after a configuration
        // change. Otherwise deeplinks, upgrade prompts, permission prompts, update checks and
        // share messages would repeat. mAppUpdateManager therefore stays null after a recreation.
        if (savedInstanceState == null) {
            checkLoaderResults();
            checkPermissions();
            checkForDeeplinks();
            checkForAppUpdate();
            checkShareAppMessage();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_home_widget;
    }

    @Override
    protected void setupToolbar() {
        // Inflate the toolbar stub before calling super.setupToolbar()
        ViewStub stub = findViewById(mHasCollapsibleToolbar ? R.id.toolbar_stub : R.id.toolbar_light_stub);
        stub.inflate();

        super.setupToolbar();

        Debug.v();
        showHomeAsUp(false);

        setupCollapsibleContentView();
    }

    /**
     * The views are inflated only when there is an app bar and the toolbar is collapsible.
     * Otherwise mCollapsibleToolbarContentView stays null, which onNavigationItemSelected checks.
     * A ViewStub can be inflated once, so this must run only once.
     */
    protected void setupCollapsibleContentView() {
        // Setup content view inside collapsing toolbar.
        if (mAppBarLayout != null && mHasCollapsibleToolbar) {
            ViewStub viewStub = findViewById(R.id.toolbar_collapsible_content);
            mCollapsibleToolbarContentView = viewStub.inflate();

            // Setup partner_logo MDP.
            ImageView partnerLogo = mCollapsibleToolbarContentView.findViewById(R.id.partner_logo);
            setupToolbarLogo(partnerLogo, "partner_logo");

            // Setup content_logo MDP.
            ImageView contentLogo = mCollapsibleToolbarContentView.findViewById(R.id.content_logo);
            setupToolbarLogo(contentLogo, "content_logo");

            // Setup content_title MDP.
            TextView contentTitleView = mCollapsibleToolbarContentView.findViewById(R.id.content_title);
            // With no product variable the default is null and the title is hidden.
            String contentTitle = AssetHelper.loadProductVar(this, getString(R.string.content_title), null);
            if (contentTitle != null) {
                contentTitleView.setVisibility(View.VISIBLE);
                contentTitleView.setText(contentTitle);
            } else {
                contentTitleView.setVisibility(View.GONE);
            }

            // Collapsible toolbar setup.
            CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
            AppBarLayout.LayoutParams layoutParams =
                    (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            // The toolbar scrolls away with the content, stops at its collapsed height, and snaps
            // to fully expanded or fully collapsed on release.
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            collapsingToolbarLayout.setLayoutParams(layoutParams);
            // The cast picks the OnOffsetChangedListener overload of addOnOffsetChangedListener. A
            // bare method reference fits more than one listener type, so the call would not
            // compile without it.
            mAppBarLayout.addOnOffsetChangedListener(
                    (AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
        }
    }

    /**
     * Maps the app bar offset to a 0..1 collapse progress. The offset is 0 when fully expanded and
     * grows negative as it collapses. With a total scroll range of 200 and an offset of -100,
     * progress is 0.5, alpha is 0.5 and scale is 0.75. Fully collapsed gives alpha 0 and scale
     * 0.5. A range of 0 leaves progress at 0 instead of dividing by zero.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Progress will be decimal values between 0.0f and 1.0f
        float progress = 0.0f;
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        if (totalScrollRange != 0) {
            progress = (float) Math.abs(verticalOffset) / (float) totalScrollRange;
        }

        // Update views within the collapsing container based on reverse progress.
        float reverseProgress = 1.0f - progress;
        float scale = 1.0f - (progress / 2.0f);
        mCollapsibleToolbarContentView.setAlpha(reverseProgress);
        // The pivot is the bottom-left corner, so the shrinking content stays anchored to the left
        // and bottom edges instead of shrinking toward its centre.
        mCollapsibleToolbarContentView.setPivotX(0);
        mCollapsibleToolbarContentView.setPivotY(mCollapsibleToolbarContentView.getHeight());
        mCollapsibleToolbarContentView.setScaleX(scale);
        mCollapsibleToolbarContentView.setScaleY(scale);
    }

    /**
     * The logo is looked up as a drawable by name. A result of 0 means no such drawable, and the
     * view is hidden.
     */
    private void setupToolbarLogo(@NonNull ImageView logoView, @NonNull String mdpName) {
        Debug.v();
        int logoId = Utils.getResourceDrawableFromString(mContext, mdpName);
        if (logoId != 0) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(logoId);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        Debug.v("menuItem: %s", menuItem);

        // Handle menu navigation.
        NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(menuItem.getItemId());
        // Only destinations supported inside a tab return true and stay highlighted. Others are
        // opened through FragmentFactory and return false, so the previously selected tab stays
        // selected. Analytics are sent in both cases.
        boolean itemSelected = false;
        if (navigationItemAsset != null) {
            String destination = navigationItemAsset.getNavigationDestination();
            Debug.v("destination: %s", destination);
            boolean supported = NavigationDestination.isNavigationItemSupportedInsideTab(destination);
            Debug.v("supported: %b", supported);
            // Set Tabbed Fragment.
            if (supported) {
                // The tab content is replaced with commitAllowingStateLoss. A selection made after
                // the activity state was saved then does not throw IllegalStateException, but the
                // replace is not kept in the saved state.
                itemSelected = true;

                // Update menu item icons.
                setupBottomNavigationMenuItem(mContext, menuItem, navigationItemAsset, true);

                // Create tabbed fragment.
                TabbedFragment tabbedFragment = "dashboard_group".equals(navigationItemAsset.getNavigationDestination()) ?
                        TabbedInnerFragment.newInstance(navigationItemAsset) :
                        TabbedFragment.newInstance(navigationItemAsset);

                // Add the tabbed fragment in this container.
                mFragmentManager.beginTransaction()
                        .replace(R.id.container, tabbedFragment)
                        .commitAllowingStateLoss();

                // Set the container's content description to the selected menu item.
                // This will ensure that the dynamic fragments read out the correct name
                // if they do not have an explicitly set content description.
                mContainer.setContentDescription(menuItem.getTitle());

                // Show/hide content inside collapsing toolbar.
                if (mCollapsibleToolbarContentView != null) {
                    int visibility = NavigationDestination.isHome(destination) ? View.VISIBLE : View.GONE;
                    mCollapsibleToolbarContentView.setVisibility(visibility);
                }

                // Verify the current add-on pricing banner visibility.
                checkAddonBannerVisibility(navigationItemAsset.getResourceId());
            }
            // Open when menu item cannot be used inside tab.
            else {
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            }

            // Send event to analytics.
            sendAnalytics(navigationItemAsset);
        }

        // Supported menu items act like conventional tabs and stay selected.
        return itemSelected;
    }

    /**
     * Returns true if we're not in the collapsible toolbar layout.
     * Used to adjust menu UI.
     */
    @Override
    boolean hasToolbarIcon() {
        return !mHasCollapsibleToolbar;
    }

    /**
     * Sets the menu icon for the menuItem. When selected, the icons of all other
     * menu items are reset to their unchecked state first.
     *
     * @param menuItem           The menu item we want to apply the styles to.
     * @param navigationItemAsset The affected navigation item asset.
     */
    private void setupBottomNavigationMenuItem(
            @NonNull Context context,
            @NonNull MenuItem menuItem,
            @NonNull NavigationItemAsset navigationItemAsset,
            boolean selectionState) {
        Debug.v("menuItem: %s, selected: %b", menuItem, selectionState);

        // Only a selection resets the other items' icons. Passing false updates just this item.
        if (selectionState) {
            // This is needed if we move between tabs and back to the same selection
            // The icons aren't refreshed so we need to reset each of the icons here
            Menu menu = mBottomNavigationView.getMenu();
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem otherMenuItem = menu.getItem(i);
                NavigationItemAsset otherNavigationItemAsset = mBottomNavigationItemsAssets.get(otherMenuItem.getItemId());
                if (otherNavigationItemAsset != null) {
                    setMenuIcon(context, otherMenuItem, otherNavigationItemAsset, false);
                }
            }
        }

        // Set icon
        setMenuIcon(context, menuItem, navigationItemAsset, selectionState);
    }

    /**
     * Update the menu provided with the proper menu icon resource (active/unchecked).
     *
     * @param context      The current context.
     * @param menuItem     The menu item to update.
     * @param navigationItemAsset The navigation item asset to get the active and unchecked icon resource ids from.
     * @param selectionState Whether or not the menu item should reflect its active state.
     */
    private void setMenuIcon(@NonNull Context context, @NonNull MenuItem menuItem,
                             @NonNull NavigationItemAsset navigationItemAsset, boolean selectionState) {
        // Set icon.
        int iconId = getMenuIconResourceId(context, navigationItemAsset, selectionState);
        // When the active icon cannot be resolved, the item shows its unchecked icon.
        if (iconId == 0) {
            // Set default unchecked
            iconId = getMenuIconResourceId(context, navigationItemAsset, false);
        }
        menuItem.setIcon(iconId);
    }

    /**
     * Get the id of the menu icon drawable used on the standard menu items.
     *
     * @param context    The current context.
     * @param navigationItemAsset The navigation item asset to get the active and unchecked icon resource ids from.
     * @param selected   Whether the bottom navigation menu item is active or not.
     * @return Returns the resource drawable id of the icon.
     */
    private @IdRes
    int getMenuIconResourceId(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, boolean selected) {

        // Icon ids map to drawables named "nav_icon_<id>", so id 12 loads "nav_icon_12". A missing
        // selected drawable returns 0 so the caller falls back to the unchecked icon. A missing
        // unchecked drawable uses icon_btn_default. An icon id of 0 is returned unchanged.
        int iconId = selected ? navigationItemAsset.getActiveNavigationIconId() : navigationItemAsset.getNavigationIconId();
        if (iconId != 0) {
            // This is used for loading the menu item icon resource.
            String resourceName = "nav_icon_" + iconId;
            iconId = Utils.getResourceDrawableFromString(context, resourceName);
            if (iconId == 0) {
                if (!selected) {
                    // Fall back to default when cannot load corresponding unchecked icon.
                    iconId = R.drawable.icon_btn_default;
                }
            }
        }
        return iconId;
    }

    /**
     * Receipt changes and trial expiry both refresh the trial banner and the navigation items.
     */
    private void updateUserContent() {
        Debug.v();
        checkTrialBannerStatus();
        reloadNavigation();
    }

    /**
     * Runs from onResume and whenever receipts change or the trial ends. Every path reaches the
     * visibility decision at the end. mUpgradeStatus is set here and read by the trial banner
     * click handler.
     */
    private void checkTrialBannerStatus() {
        Debug.v();
        mUpgradeStatus = UserHelper.getUpgradeStatus(mContext);
        Debug.v("upgradeStatus: %s", mUpgradeStatus.status);
        UserHelper.UpgradeStatus.Status status = mUpgradeStatus.status;
        boolean showTrialBanner = false;
        if (status == UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE) {
            showTrialBanner = true;
            Debug.v("Trial Active");
            // The remaining time is measured from the receipt's expiry, so a restarted timer
            // always reflects the current time.
            long millisInFuture = mUpgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
            mTrialCountDownTimer = new TrialCountDownTimer(millisInFuture) {
                @Override
                public void updateTimerView(@NonNull TimeHolder timeHolder) {
                    Debug.v("Trial Time Remaining: %s", timeHolder.toString());
                    // Update trial banner status and timer.
                    int daysLimit = 1;
                    // Whole days are shown only while at least 24 hours remain, and partial days
                    // round up. At 47 hours, 47 / 24 + 1 = 2 days. At exactly 24 hours it also
                    // shows 2 days. Below 24 hours it switches to an hour/minute/second readout.
                    if (timeHolder.hours >= (daysLimit * 24L)) {
                        long daysRemaining = (timeHolder.hours / 24L) + 1L;
                        mTrialDetails.setText(getString(R.string.x_remain_of_full_free_access,
                                getString(R.string.x_days, daysRemaining)));
                    } else {
                        String formattedRemainingTime = getString(R.string.x_hr_y_min_z_sec,
                                timeHolder.hours, timeHolder.minutes, timeHolder.seconds);
                        mTrialDetails.setText(getString(R.string.x_remain_of_full_free_access, formattedRemainingTime));
                    }
                }

                @Override
                public void onFinish() {
                    Debug.v("Trial Time's Up");
                    // Rechecks the status so the banner moves to its expired state and the
                    // navigation reloads.
                    updateUserContent();
                }
            }.start();
            mTrialMemberCta.setTextColor(ContextCompat.getColor(mContext, R.color.accent_three));
            mTrialBannerContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.nav_item_5));
        } else if (status == UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED
                || (status == UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE
                && mUpgradeStatus.latestTrialExpiredPurchaseOrder != null)) {
            // Display if the trial expired, or if a user has previously had a trial and the upgrade screen
            // is available.
            Debug.v("Trial Expired and user can upgrade");
            // The expired banner appears only when this product variable is true; it defaults to
            // false.
            boolean showExpiredTrialBanner = AssetHelper.loadProductVar(mContext,
                    getString(R.string.show_expired_trial_banner), false);
            Debug.v("showExpiredTrialBanner: %b", showExpiredTrialBanner);
            if (showExpiredTrialBanner) {
                showTrialBanner = true;
                mTrialDetails.setText(getString(R.string.your_full_access_has_expired));
                mTrialMemberCta.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mTrialBannerContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_two));
            }
        } else {
            Debug.v("Trial Not Available");
        }

        if (showTrialBanner) {
            mTrialBannerContainer.setVisibility(View.VISIBLE);
        } else {
            mTrialBannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public Loader<LinkedHashMap<Integer, NavigationItemAsset>> onCreateLoader(int id, @Nullable Bundle loaderArgs) {
        Debug.v();
        return new BottomNavigationLoader(mContext, loaderArgs);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader,
                               LinkedHashMap<Integer, NavigationItemAsset> navigationItems) {
        Debug.v();
        // The map is replaced wholesale. Every lookup by menu item id depends on menu ids being
        // keys of this map.
        mBottomNavigationItemsAssets = navigationItems;
        updateBottomNavigation();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader) {
        Debug.v();
    }

    /**
     * Clear the menu items and add our new items from {@link #mBottomNavigationItemsAssets}.
     */
    private void updateBottomNavigation() {
        Debug.v();
        // The items in this menu are only set here, so safe to call clear
        Menu menu = mBottomNavigationView.getMenu();
        // Clearing first keeps repeated loads from adding duplicate items.
        menu.clear();

        // Add menu items from mBottomNavigationItemsAssets.
        int menuSize = mBottomNavigationItemsAssets.size();
        int maxMenuSize = mBottomNavigationView.getMaxItemCount();
        Debug.v("menuSize: %d, maxMenuSize: %d", menuSize, maxMenuSize);
        // With an empty map or no allowed items, the menu stays empty and nothing is selected. The
        // first map entry always gets a menu item when the map is not empty. It is selected
        // forcibly so its fragment is shown again after every reload. Tags are applied after the
        // items exist.
        if (menuSize > 0 && maxMenuSize > 0) {
            int counter = 0;
            Iterator<Map.Entry<Integer, NavigationItemAsset>> mapIterator
                    = mBottomNavigationItemsAssets.entrySet().iterator();
            // The post-decrement lets the loop run exactly getMaxItemCount() times at most. With a
            // maximum of 5 and 7 map entries, only the first 5 in insertion order get menu items.
            // The other entries stay in the map but have no menu item.
            while (maxMenuSize-- > 0 && mapIterator.hasNext()) {
                Map.Entry<Integer, NavigationItemAsset> entry = mapIterator.next();
                // counter is the zero-based position in the menu. It is stored in the asset's
                // extra bundle and also used as the menu order, so the menu keeps the map's order.
                NavigationItemAsset navigationItemAsset = entry.getValue();

                // Save the dashboard index in the bundle
                navigationItemAsset.getExtraBundle().putInt(KEY_DASHBOARD_INDEX, counter);

                // Add mdp menu item.
                MenuItem menuItem = menu.add(Menu.NONE, entry.getKey(), counter,
                        navigationItemAsset.getName());

                // Setup each menu item (selection state set separately).
                setupBottomNavigationMenuItem(mContext, menuItem, navigationItemAsset, false);
                ++counter;
            }

            // Select and display the first available navigation item.
            selectFirstItem(true);

            // Tag each of the item views. This will need to be redone if the menu changes.
            createMenuTags();
        }
    }

    /**
     * Tag each bottom navigation item view with the navigation destination of its
     * navigation item asset.
     */
    private void createMenuTags() {
        Debug.v();
        // Tagging expects the first child to be the BottomNavigationMenuView, with item views in
        // menu order. With any other child, nothing is tagged.
        View view = mBottomNavigationView.getChildAt(0);
        if (view instanceof BottomNavigationMenuView) {
            Menu menu = mBottomNavigationView.getMenu();

            // Set tag for each of the menu items.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);

                // Check for navigation item asset.
                NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(menuItem.getItemId());
                if (navigationItemAsset != null) {
                    // Get corresponding menu item view.
                    View menuItemView = ((BottomNavigationMenuView) view).getChildAt(i);
                    if (menuItemView != null) {
                        // Set the navigation destination as tag on menu item view.
                        menuItemView.setTag(navigationItemAsset.getNavigationDestination());
                    }
                }
            }
        }
    }

    /**
     * Attempts to select the first bottom navigation item.
     *
     * @param selectIfSame Flag used to indicate that the first item should be selected even if
     *                     it's already selected.
     * @return Returns {@code true} if a selection occurred, else {@code false}.
     */
    private boolean selectFirstItem(boolean selectIfSame) {
        // Returns false when there are no items, or when the first item is already selected and
        // selectIfSame is false. onBackPressed relies on this.
        Debug.v("forceSelection: %b", selectIfSame);
        boolean shouldSelect = false;
        int selectedItemId = mBottomNavigationView.getSelectedItemId();
        Debug.v("selectedItemId: %d", selectedItemId);
        if (mBottomNavigationItemsAssets.size() > 0) {
            // Get the first item.
            Map.Entry<Integer, NavigationItemAsset> firstItem = mBottomNavigationItemsAssets.entrySet().iterator().next();
            Debug.v("landingItem: %s", firstItem);
            if (firstItem != null) {
                int landingItemKey = firstItem.getKey();
                Debug.v("landingItemKey: %d", landingItemKey);
                if (selectIfSame || (selectedItemId != landingItemKey)) {
                    shouldSelect = true;
                    mBottomNavigationView.setSelectedItemId(landingItemKey);
                }
            }
        }
        Debug.v("itemSelected: %b", shouldSelect);
        return shouldSelect;
    }

    private void sendAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
        properties.put(mContext.getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_nav_group_id), String.valueOf(navigationItemAsset.getNavigationGroupId()));
        // The group name may be null; HashMap stores it as null.
        String groupName = navigationItemAsset.getExtraBundle().getString("key_navigation_group_name");
        properties.put(mContext.getString(R.string.property_nav_group_name), groupName);
        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    private void sendTrialBannerAnalytics() {
        HashMap<String, String> properties = new HashMap<>();

        // Get the navigation item asset properties
        String destination = null;
        String resourceId = null;
        // Destination and resource id stay null when no asset matches the selection or its
        // resource id is 0. HashMap accepts null values.
        int itemId = mBottomNavigationView.getSelectedItemId();
        if (itemId != 0) {
            NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(itemId);
            if (navigationItemAsset != null) {
                destination = navigationItemAsset.getNavigationDestination();
                if (navigationItemAsset.getResourceId() != 0) {
                    resourceId = String.valueOf(navigationItemAsset.getResourceId());
                }
            }
        }
        properties.put(getString(R.string.property_destination), destination);
        properties.put(getString(R.string.property_resource_id), resourceId);

        // Get the time remaining in the trial
        long timeLeftTime = 0;
        // Time left is 0 without an active trial order, and negative once the receipt has expired.
        PurchaseOrderAsset purchaseOrderAsset = mUpgradeStatus.highestTrialActivePurchaseOrder;
        if (purchaseOrderAsset != null) {
            long expiresAt = purchaseOrderAsset.getPurchaseReceipt().getExpiresAt();
            timeLeftTime = expiresAt - System.currentTimeMillis();
        }
        properties.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeftTime));

        Analytics.getInstance().trackEvent(R.string.event_selected_trial_banner, properties);
    }

    private void onTrialBannerClick(View v) {
        // Send user to upgrade screen.
        FragmentFactory.showUpgradeScreen(mContext,
                getString(R.string.property_upgrade_screen_source_home_trial_banner), null);
        sendTrialBannerAnalytics();
    }

    /**
     * The result callback we receive from {@link FentetecHelper#loadSupportedMessages}.
     *
     * @param messages          The messages returned from Fentetec.
     * @param bUnreadMessages   Whether or not there are unread messages available.
     * @param daysSinceLastMsg  The days since the last message.
     */
    private void onFentetecMessagesLoaded(ArrayList messages,
                                          boolean bUnreadMessages, long daysSinceLastMsg) {
        Debug.v();
        // New means unread and last received under 7 days ago. 6 days counts; 7 does not.
        bHasNewMessages = (bUnreadMessages && daysSinceLastMsg < MAX_DAYS_NEW_MESSAGES);
        Debug.v("bHasNewMessages: %b", bHasNewMessages);
        // Rebuilds the options menu so onCreateOptionsMenu picks the icon from bHasNewMessages.
        invalidateOptionsMenu();
        // The message of a tapped notification opens once, as a tap in the message list opens it.
        for (Object message : messages) {
            if (((Message) message).getMessageID().equals(mNavigationItemAsset.getExtraString())) {
                mNavigationItemAsset.setExtraString(null);
                FentetecHelper.openMessage(mContext, (Message) message, R.string.event_viewed_fentetec_message);
            }
        }
        FentetecHelper.checkImportantMessages(mContext, messages);
    }

    /**
     * OnClick listener for the Add-on banner (if enabled).
     *
     * @param view The view that was clicked.
     */
    private void onAddOnBannerClick(View view) {
        Debug.v();

        // Create Add On Upgrade MDP so we can append the source to it.
        NavigationItemAsset addOnUpgradeDeeplinkUrl = AddOnPricingHelper.openAddOnUpgradeScreen(mContext, mAddOnPricing, 1);
        Uri destination = Utils.createDeeplinkUri(addOnUpgradeDeeplinkUrl);

        // If the add-on expiresAt time is in the future, and the add-on asset exists, calculate and set expiresIn time
        // in seconds
        long expiresIn = 0;
        PurchaseReceiptAsset purchaseReceiptAsset =
                AssetHelper.loadPurchaseReceiptAddOn(mContext, mAddOnPricing.purchase_order_id);
        if (purchaseReceiptAsset != null) {
            long addonExpires =
                    purchaseReceiptAsset.getExpiresAt() - System.currentTimeMillis();
            if (addonExpires > 0) {
                // Whole seconds, truncated: 90,500 ms gives 90. It stays 0 with no receipt or
                // after expiry.
                expiresIn = TimeUnit.MILLISECONDS.toSeconds(addonExpires);
            }
        }

        // Get the selected menu navigation item asset.
        int selectedItemId = mBottomNavigationView.getSelectedItemId();
        NavigationItemAsset dashboardNavigationItemAsset = mBottomNavigationItemsAssets.get(selectedItemId);
        Debug.v("dashboardNavigationItemAsset: %s", dashboardNavigationItemAsset);
        int dashboardResourceId = 0;
        String dashboardDestination = null;
        if (dashboardNavigationItemAsset != null) {
            dashboardResourceId = dashboardNavigationItemAsset.getId();
            dashboardDestination = dashboardNavigationItemAsset.getNavigationDestination();
        }

        // Build the analytics event map.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_time_left_on_banner), String.valueOf(expiresIn));
        properties.put(getString(R.string.property_link_link_destination), destination.toString());
        // Resource id and type are recorded only for a positive id.
        if (dashboardResourceId > 0) {
            properties.put(getString(R.string.property_resource_id), String.valueOf(dashboardResourceId));
            properties.put(getString(R.string.property_resource_type), dashboardDestination);
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_banner, properties);
    }

    /**
     * Check to see if the currently selected dashboard should display the add-on pricing banner.
     *
     * @param dashboardResourceId The resource id of the currently selected dashboard asset.
     */
    private void checkAddonBannerVisibility(int dashboardResourceId) {
        // Rules: with add-on pricing inactive, nothing changes. A dashboard not listed is hidden.
        // With no receipt, nothing changes. After expiry, the days since expiry are shown. Before
        // expiry, the days left are shown within the configured window, or a countdown on the last
        // day.
        Debug.v("dashboard_id: %d", dashboardResourceId);

        // If add-on pricing is not active, we can't do anything here.
        if (!AddOnPricingHelper.isAddOnPricingActive(mContext, mAddOnPricing)) {
            return;
        }

        // Check if the current dashboard asset is listed in the add-on's config for the banner.
        boolean activeDashboard = ArrayUtils.contains(
                mAddOnPricing.bannerable_dashboard_ids, dashboardResourceId);
        Debug.v("activeDashboard: %b", activeDashboard);
        if (!activeDashboard) {
            displayAddOnBanner(false);
            return;
        }

        // Load the add-on purchase receipt to check its expiration.
        PurchaseReceiptAsset purchaseReceiptAsset =
                AssetHelper.loadPurchaseReceiptAddOn(mContext, mAddOnPricing.purchase_order_id);
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

        // No add-on purchase receipt; leave the banner as it is.
        if (purchaseReceiptAsset == null) {
            return;
        }

        Date now = new Date();
        now.setTime(System.currentTimeMillis());
        Date expires = new Date();
        expires.setTime(purchaseReceiptAsset.getExpiresAt());

        boolean isExpired = expires.before(now);
        Debug.v("isExpired: %b", isExpired);

        // Calculate the difference (or remaining) days.
        if (isExpired) {
            // Hide the banner when there is no expired banner template.
            AddOnPricingBanner banner = mAddOnPricing.banner_expired;
            if (banner == null || banner.text_template == null) {
                displayAddOnBanner(false);
                return;
            }

            long diff = now.getTime() - expires.getTime();
            // TimeUnit conversion truncates, and the + 1 counts the day in progress. An expiry 30
            // hours ago gives 1 + 1 = 2 days. One minute ago gives 0 + 1 = 1.
            int diffDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;

            // Inflate and set the days in the text template.
            Debug.v("days: %s", diffDays);
            CharSequence textContent = AddOnPricingHelper.getAddOnSubstitutedString(
                    mAddOnPricing, banner.text_template,
                    mContext.getString(R.string.addon_banner_days, diffDays));
            updateAddOnBannerContent(textContent, banner.action_text);
        }

        // Add-on is still valid; calculate remaining time left - days or static hour/min/sec countdown.
        else {
            // Hide the banner when there is no extend banner template.
            AddOnPricingBanner banner = mAddOnPricing.banner_extend;
            if (banner == null || banner.text_template == null) {
                displayAddOnBanner(false);
                return;
            }

            long diff = expires.getTime() - now.getTime();
            // The same rounding applies to the remaining time. 30 hours left gives 2, shown as
            // static days. 20 hours left gives 1, which takes the countdown branch. Exactly 24
            // hours left gives 2.
            int diffDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;

            // Decide if we meet the banner display time (in days).
            Debug.v("days: %s", diffDays);
            // Above the configured threshold this returns without hiding or showing, so the banner
            // keeps whatever visibility it already had.
            if (diffDays > banner.banner_show_days) {
                return;
            }

            // More than one day left: show the static days remaining.
            if (diffDays > 1) {
                Debug.v("static format - x days remaining");

                CharSequence textContent = AddOnPricingHelper.getAddOnSubstitutedString(
                        mAddOnPricing, banner.text_template,
                        mContext.getString(R.string.addon_banner_days, diffDays));
                updateAddOnBannerContent(textContent, banner.action_text);
            }

            // Last day, display countdown timer.
            else {
                Debug.v("countdown format - hours, mins, secs format");

                // The countdown runs to the receipt's expiry. On finish, the config is reloaded
                // and rechecked, which then takes the expired branch.
                mAddOnCountDownTimer = new TrialCountDownTimer(
                        purchaseReceiptAsset.getExpiresAt() - System.currentTimeMillis()) {
                    @Override
                    public void updateTimerView(@NonNull TrialCountDownTimer.TimeHolder timeHolder) {
                        // Update addon timer.
                        CharSequence textContent = AddOnPricingHelper.getAddOnSubstitutedString(
                                mAddOnPricing, banner.text_template,
                                mContext.getString(R.string.addon_banner_timer,
                                        timeHolder.hours, timeHolder.minutes, timeHolder.seconds));
                        updateAddOnBannerContent(textContent, banner.action_text);
                    }

                    @Override
                    public void onFinish() {
                        Debug.v("AddOn time is up");
                        // This may start a new countdown assigned to mAddOnCountDownTimer.
                        refreshAddOnBanner();
                    }
                }.start();
            }
        }
    }

    /**
     * Update the add on banner content and show the banner.
     *
     * @param textContent The text content for the bottom banner.
     * @param actionContent The action button content on the right of the banner.
     */
    private void updateAddOnBannerContent(@NonNull CharSequence textContent, @Nullable String actionContent) {
        Debug.v();
        // Without a container or a pricing config, the banner is left untouched.
        if (mAddOnBannerContainer == null || mAddOnPricing == null) {
            return;
        }

        TextView text = mAddOnBannerContainer.findViewById(R.id.text);
        text.setText(textContent);

        TextView actionText = mAddOnBannerContainer.findViewById(R.id.action_text);
        // OR-ing keeps the existing paint flags and only adds the underline.
        actionText.setPaintFlags(actionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        actionText.setText(actionContent);

        // Add interactivity, and show the banner
        mAddOnBannerContainer.setOnClickListener(this::onAddOnBannerClick);
        displayAddOnBanner(true);
    }

    /**
     * Reload the add-on pricing config and refresh the banner for the currently selected dashboard.
     */
    private void refreshAddOnBanner() {
        Debug.v();

        mAddOnPricing = AddOnPricingHelper.getAddOnPricingConfig(mContext);

        if (mAddOnPricing == null ||
                mBottomNavigationView == null ||
                mBottomNavigationItemsAssets == null) {
            return;
        }

        // Get the currently selected menu navigation item asset.
        int selectedItemId = mBottomNavigationView.getSelectedItemId();
        NavigationItemAsset dashboardNavigationItemAsset =
                mBottomNavigationItemsAssets.get(selectedItemId);

        if (dashboardNavigationItemAsset == null) {
            return;
        }

        // Update the add-on banner display state with the correct dashboard resource id.
        int dashboardResourceId = dashboardNavigationItemAsset.getResourceId();
        checkAddonBannerVisibility(dashboardResourceId);
    }

    /**
     * Hide or show the add-on banner container.
     *
     * If hiding we stop the count-down timer.
     *
     * @param visible Flag to specify whether or not the add-on banner is shown.
     */
    private void displayAddOnBanner(boolean visible) {
        Debug.v();
        if (visible) {
            mAddOnBannerContainer.setVisibility(View.VISIBLE);
        } else {
            // Hiding cancels the countdown so it stops rewriting the hidden banner and its
            // onFinish does not re-show it. Showing never starts one.
            mAddOnBannerContainer.setVisibility(View.GONE);

            if (mAddOnCountDownTimer != null) {
                mAddOnCountDownTimer.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();

        // On every resume, the trial and add-on banners and the messages are refreshed. The
        // navigation reloads only when TransitionHelper asks for it.
        checkTrialBannerStatus();

        // Show the bookmarks tour (conditionally).
        TourHelper.checkForTour(mContext, "topic_bookmarks",
                mContext.getString(R.string.tour_topic_bookmarks_2_title),
                mContext.getString(R.string.tour_topic_bookmarks_2_text),
                null, "bookmarks", false, 2);

        Analytics.getInstance().syncAnalyticsData();

        // The transition helper tells us whether the navigation should be reloaded.
        boolean reload = TransitionHelper.getInstance().checkForMessage(this);
        Debug.v("reload: %b", reload);
        if (reload) {
            reloadNavigation();
        }

        // Update add-on banner display.
        refreshAddOnBanner();

        // Reload the messages.
        reloadMessages();
    }

    /**
     * Cause a reload of backing navigation items to re-populate app menu data.
     */
    private void reloadNavigation() {
        Debug.v();
        if (mLoaderManager != null) {
            // Loader id 0 matches initLoader in onCreate. forceLoad loads again even if no content
            // change was reported. Without the loader, nothing happens.
            Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader = mLoaderManager.getLoader(0);
            if (loader != null) {
                loader.forceLoad();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        // Both timers stop while paused. onResume rebuilds them from expiry times, so no time is
        // lost.
        if (mTrialCountDownTimer != null) {
            mTrialCountDownTimer.cancel();
        }

        if (mAddOnCountDownTimer != null) {
            mAddOnCountDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.v();

        // Reset the database observer.
        mContext.getContentResolver().unregisterContentObserver(mDatabaseObserver);

        // Null when onCreate ran with saved state, because checkForAppUpdate was skipped.
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Debug.v();

        // Don't show menu items when home toolbar is collapsible.
        if (!mHasCollapsibleToolbar) {
            // With the collapsible toolbar, no items are inflated and the returned menu is empty.
            getMenuInflater().inflate(R.menu.menu_profile, menu);

            MenuItem userMenuItem = menu.findItem(R.id.user_account);
            if (userMenuItem != null) {
                Drawable drawable = userMenuItem.getIcon();
                if (drawable != null) {
                    // mutate() keeps the tint from changing other users of the same drawable's
                    // shared state.
                    drawable.mutate();
                    drawable.setTint(ContextCompat.getColor(mContext, R.color.text_tertiary));
                }
            }

            MenuItem messagesMenuItem = menu.findItem(R.id.action_messages);
            if (messagesMenuItem != null) {
                Drawable messagesDrawable;
                if (bHasNewMessages) {
                    messagesDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_messages_new);
                } else {
                    messagesDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_messages);
                }
                messagesMenuItem.setIcon(messagesDrawable);
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        Debug.v();

        // Check if we can go back inside the fragment.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        // Back first goes back inside the tab, then to the first tab, and only then falls to the
        // default behaviour.
        if (fragment instanceof TabbedFragment) {
            boolean canGoBack = ((TabbedFragment) fragment).navigateBack();
            Debug.v("canGoBack: %b", canGoBack);
            if (canGoBack) {
                return;
            }
        }

        // If no back entry, attempt to load the initial navigation item.
        boolean firstItemSelected = selectFirstItem(false);
        Debug.v("firstItemSelected: %b", firstItemSelected);

        // Defer to parent class when first item wasn't chosen.
        if (!firstItemSelected) {
            // Reached when the first item is already selected or there are no items.
            super.onBackPressed();
        }
    }

    private void checkForDeeplinks() {
        Debug.v("Deeplink: %s", mNavigationItemAsset);
        String destination = mNavigationItemAsset.getNavigationDestination();
        // Switching on a String throws NullPointerException for null, so the destination must be
        // set. Home destinations are not opened again.
        switch (destination) {
            // Handle home deeplinks.
            case "internal_landing":
            case "login":
            case "home":
            case "home_reference":
                Debug.v("Already on home screen.");
                break;
            case "flashcard":
                // Pass an "unlock rationale" extra, then open the deeplink.
                mNavigationItemAsset.setExtraString("key_unlock_rationale");
            // The "flashcard" case has no break and falls through to here, so it is opened like
            // any other deeplink after its extra is set.
            default:
                FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
                break;
        }
    }

    private void checkShareAppMessage() {
        ShareHelper.checkHomeShareMessage(this);
    }

    private void checkPermissions() {
        Debug.v();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasCheckedPermission = prefs.getBoolean("prefs_checked_permissions", false);
        Debug.v("mHasCheckedForPermission: %b", hasCheckedPermission);
        // The flag is written before the prompt, so the runtime permission prompt is shown at most
        // once per stored preferences, even if the prompt is interrupted.
        if (!hasCheckedPermission) {
            // Mark this as completed on the preferences.
            prefs.edit().putBoolean("prefs_checked_permissions", true).apply();

            // Prompt the user for the runtime permissions required by the app.
            PermissionHelper.checkRuntimePermissions(this);
        }
    }

    private void checkLoaderResults() {
        Debug.v();

        // Make sure that we have a valid intent extra that came from the splash screen.
        Bundle bundle = getIntent().getBundleExtra("key_intent_extra");
        // Only a bundle from the splash screen carries loader results. Without one, nothing is
        // shown.
        if (bundle != null) {
            SplashLoaderResults results = bundle.getParcelable("args_splash_loader_results");
            Debug.v("loaderResults: %s", results);
            if (results != null) {
                // Check for messages to display.
                if (!TextUtils.isEmpty(results.message)) {
                    Debug.v("message: %s", results.message);
                    showMessage(results.message);
                }

                // Show an upgrade screen as specified by the loader
                if (results.showUpgrade) {
                    // Show the preferred purchase order as specified
                    openPreferredPurchaseOrderScreen();
                }
            }
        }
    }

    private void openPreferredPurchaseOrderScreen() {
        // Preferred purchase order asset.
        final BaseAsset preferredAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(mContext);
        // Without a preferred asset, no screen opens and the popup is not marked as viewed.
        if (preferredAsset != null) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("purchase_order");
            navigationItemAsset.setResourceId(preferredAsset.getId());
            navigationItemAsset.getExtraBundle().putString(getString(R.string.property_source_type),
                    getString(R.string.property_upgrade_screen_source_app_launch));
            FragmentFactory.setFragment(this, navigationItemAsset);

            // Mark that we viewed the upgrade screen popup.
            UserHelper.setViewedUpgradeScreenPopup(mContext);
        }
    }

    private void checkForAppUpdate() {
        Debug.v("Checking for app update.");
        // Created only here, so only on a fresh create.
        mAppUpdateManager = AppUpdateManagerFactory.create(mContext);
        mAppUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::handleAppUpdateInfo);
    }

    private void handleAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        Debug.v("Update availability: %s; Update version code: %s",
                appUpdateInfo.updateAvailability(), appUpdateInfo.availableVersionCode());

        switch (appUpdateInfo.updateAvailability()) {
            case UpdateAvailability.UPDATE_AVAILABLE:
                Debug.v("Update available. Initiate user notification...");
                // Only flexible updates are requested. The listener is registered before the
                // request so a DOWNLOADED state reaches onStateUpdate.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // Request the update.
                    mAppUpdateManager.registerListener(this);
                    requestAppUpdate(appUpdateInfo, AppUpdateType.FLEXIBLE);
                }
                break;
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
                Debug.v("Update in progress. Continuing...");
                // An update started earlier that has already downloaded goes straight to the
                // install prompt.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    requestInstallUpdate();
                }
                break;
        }
    }

    private void requestAppUpdate(@NonNull AppUpdateInfo appUpdateInfo, @AppUpdateType int updateType) {
        Debug.v("Requesting app update type code: %s", updateType);
        try {
            mAppUpdateManager.startUpdateFlowForResult(
                    // The info returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    // The update type.
                    updateType,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    RequestCode.REQUEST_APP_UPDATE);
        } catch (Exception e) {
            // A failed start only logs, and the update is not offered this launch.
            e.printStackTrace();
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
        Debug.v("Install status: %s; Install error code: %s",
                state.installStatus(), state.installErrorCode());
        switch (state.installStatus()) {
            // CANCELED and FAILED only log. The listener stays registered until onDestroy.
            case InstallStatus.DOWNLOADED:
                requestInstallUpdate();
                break;
            case InstallStatus.CANCELED:
                Debug.v("User cancelled app update.");
                break;
            case InstallStatus.FAILED:
                Debug.v("App update failed. Error code: %s",
                        state.installErrorCode());
                break;
        }
    }

    private void requestInstallUpdate() {
        Debug.v("Request install update");
        if (mContext != null && mAppUpdateManager != null) {
            String message = mContext.getString(R.string.an_update_has_just_been_downloaded_restart_now);
            // LENGTH_INDEFINITE keeps the prompt up until the user acts or dismisses it.
            Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(mContext.getString(R.string.yes), this::onCompleteUpdateClick);
            snackbar.show();
        }
    }

    private void onCompleteUpdateClick(View view) {
        // completeUpdate installs the downloaded update and restarts the app.
        mAppUpdateManager.completeUpdate();
    }

    private void reloadMessages() {
        Debug.v();
        // Load the most recent Fentetec messages.
        FentetecHelper.loadSupportedMessages(mContext, false, (messages, bUnreadMessages, daysSinceLastMsg) -> {
            // Handle the loaded messages.
            onFentetecMessagesLoaded(messages, bUnreadMessages, daysSinceLastMsg);
        });
    }

}
