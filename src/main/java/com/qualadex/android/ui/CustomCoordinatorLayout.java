/*
 * Builds a bottom menu on top of a CoordinatorLayout. The menu can be a floating action button, a
 * button that opens an overlay list of menu items, or an icon bar that spills extra items into
 * that overlay. The same inflated menu layout also holds primary and secondary action buttons and
 * a resizable asset tray of associated assets. setupMenu must run first: it stores the ViewActions
 * callbacks, inflates and binds the views once, and builds items from a navigation group loaded
 * through AssetHelper. setSyncableAsset then loads the bookmark, note and tray data for the shown
 * item, and syncUi binds outside indicator views. Click, drag and fling handlers change the
 * overlay, tray height and item states and then report to ViewActions, while a nested-scroll
 * Behavior hides and shows the whole menu layout.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Its only constructor takes a Context and an AttributeSet, the pair that layout inflation passes
 * in.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

    //region Class Variables

    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuType {
        /**
         * In FAB mode a FAB tap goes straight to ViewActions.onButtonPrimaryClick, and the FAB
         * icon is left alone by setupFabAsOpenMenu and setupFabAsCloseMenu; in the other modes a
         * FAB tap opens or closes the overlay.
         */
        int FAB = 1;
        /**
         * FAB_MENU inflates menu_fab only when the navigation group has at least one item, and
         * then every item goes into the overlay list with no icons in the bar.
         */
        int FAB_MENU = 2;
        /**
         * NAVIGATION puts items in an icon bar: up to MAX_ICONS_IN_NAV items become icons, and
         * more than that turns the first slot into an overflow button.
         */
        int NAVIGATION = 3;
    }

    /**
     * These strings are stored as the tag of mAssetTrayLayout by updateAssetTrayButton, and
     * toggleAssetTray reads that tag to decide whether a tap closes or opens the tray.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AssetTrayState {
        String ASSET_TRAY_CLOSED = "closed";
        String ASSET_TRAY_OPENED = "opened";
    }

    // zones:
    //      0 full screen --- ZONE UPPER --- OPEN ---- ZONE LOWER --- CLOSED
    private static int ICON_TAG_NAVIGATION = 1;
    /**
     * Each menu item's icon view is tagged with one of these two values; only ICON_TAG_NAVIGATION
     * icons fall back to the default drawable when no nav_icon_ resource is found, while overflow
     * icons are hidden instead.
     */
    private static int ICON_TAG_OVERFLOW = 2;
    /**
     * With 3 or fewer items all become bar icons; with 4, overflow is on, so 2 become icons next
     * to the overflow button and the other 2 go into the overlay list.
     */
    private static int MAX_ICONS_IN_NAV = 3;
    /**
     * Compared against the fling velocity from GestureDetector, which is in pixels per second.
     */
    private static float FLING_VELOCITY_THRESHOLD = 6000;

    /**
     * Passed on to AssetHelper.updateBookmarkState when the bookmark menu item is tapped.
     */
    private BaseAsset mSourceAsset;
    /**
     * Latest loaded bookmark; a state marked deleted counts as not bookmarked, and a null state
     * makes the bookmark item do nothing.
     */
    private BookmarkState mBookmarkState;
    /**
     * Replaced by updateAssetTray; openAssetTray turns each entry into one tray button, in list
     * order.
     */
    private ArrayList<AssetAssociable> mAssetTrayAssets = new ArrayList<>();
    private CategoryAsset mCategoryAsset;
    /**
     * Every item layout built by setupMenu, each tagged with its NavigationItemAsset; setItemState
     * scans this list by navigation destination.
     */
    private ArrayList<View> mMenuItems = new ArrayList<>();
    /**
     * Latest loaded note; any non-null value counts as an existing note.
     */
    private NoteState mNoteState;
    /**
     * Item currently shown; the bookmark, note and topic email actions depend on it being set.
     */
    private Syncable mSyncable;

    /**
     * Index of the selected tray button, kept across closes and reopens of the tray.
     */
    private int mAssetTraySelectedAssetIndex = 0;
    @Nullable
    private ValueAnimator mAssetTrayAnimator;
    private int mMenuType;
    /**
     * Set by setupMenu; click handlers call it with no null check, so setupMenu has to run before
     * any button or menu item can be tapped.
     */
    private ViewActions mViewActions;

    /**
     * Its layout height is the tray's size, and its tag holds an AssetTrayState value.
     */
    private View mAssetTrayLayout;
    @Nullable
    private View mImageBookmark;
    @Nullable
    private View mImageNote;
    @Nullable
    private ImageButton mImageButtonAssetTray;
    @Nullable
    private Button mImageButtonSecondary;
    @Nullable
    private ImageButton mImageButtonPrimary;
    @Nullable
    private ImageButton mImageButtonFab;
    /**
     * Dim full-size layer that holds the overflow list; setupMenu creates it only when there is
     * overflow, and its visibility is what counts as the menu being open.
     */
    @Nullable
    private FrameLayout mOverlay;
    /**
     * Bar inside the inflated menu layout; setupMenu also reads it (with mImageButtonFab) to tell
     * whether the menu layout was already inflated.
     */
    private LinearLayout mMenuNavigationItemsLayout;
    /**
     * Vertical list inside the overlay, created together with mOverlay, so it exists whenever
     * mOverlay does.
     */
    private LinearLayout mMenuOverflowItemsLayout;
    /**
     * Looked up across the whole view tree after inflation; hidden while the tray is in fullscreen
     * mode.
     */
    private View mToolbarLayout;

    private Context mContext;

    //endregion

    //region Constructors

    public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();
        mContext = context;

        // Children aren't clipped to this layout's bounds, so a child drawn or animated past its
        // edges stays visible.
        setClipChildren(false);
    }

    //endregion

    //region Asset Tray Methods
    // OnClick, OnTouch methods
    private boolean onAssetTrayDrag(View v, MotionEvent event) {
        // Only move events resize the tray; down and up events fall through to the return below.
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // Raw Y is in screen coordinates, so this checks how near the finger is to the top of
            // the screen; above the upper zone the tray jumps to full height.
            int rawY = (int) event.getRawY();
            if (rawY < getAssetTrayZoneUpper()) {
                Debug.v("Asset tray entering to full screen");
                assetTrayFullscreenMode(true);
                updateAssetTrayButton(true);
            } else {
                Debug.v("Asset tray resizing on drag");
                assetTrayFullscreenMode(false);
                ViewGroup.LayoutParams params = mAssetTrayLayout.getLayoutParams();
                int minHeight = getAssetTrayZoneLower();
                // getY is relative to the touched drag view, so a finger 40 px above its top gives
                // -40 and a 600 px tray becomes 640; dragging below it shrinks the tray, but never
                // under the lower zone size.
                int resizedHeight = (int) (params.height - event.getY());
                Debug.v("minHeight: %d", minHeight);
                Debug.v("resizedHeight: %d", resizedHeight);
                params.height = resizedHeight < minHeight ? minHeight : resizedHeight;
                mAssetTrayLayout.setLayoutParams(params);
                updateAssetTrayButton(true);
            }
        }
        // Returning true for every action, ACTION_DOWN included, keeps this listener receiving the
        // rest of the gesture.
        return true;
    }

    /**
     * Handler of the fullscreen collapse button: it sets the opened height first, because leaving
     * fullscreen mode restores visibilities but does not change height.
     */
    private void restoreAssetTrayHeight(View v) {
        Debug.v();
        ViewGroup.LayoutParams params = mAssetTrayLayout.getLayoutParams();
        params.height = getAssetTrayOpenedHeight();
        mAssetTrayLayout.setLayoutParams(params);
        assetTrayFullscreenMode(false);
    }

    // Helpers and Animations
    private void animateIn(View view) {
        Debug.v();
        // Stops any running animation first, so the fade always starts from its beginning.
        view.clearAnimation();

        Animation animationFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_alpha_in);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            // The view is made visible when the fade starts and is left visible after it ends.
            public void onAnimationStart(Animation animation1) { view.setVisibility(View.VISIBLE); }
            public void onAnimationRepeat(Animation animation1) {};
            public void onAnimationEnd(Animation animation1) {};
        });
        view.startAnimation(animationFadeIn);
    }

    /**
     * Fullscreen sets the full layout height, hides the toolbar, the asset button strip and the
     * bar background, and shows the topic title, divider and collapse button. Leaving fullscreen
     * only flips those visibilities back and keeps the current height, so callers set the height
     * themselves.
     */
    private void assetTrayFullscreenMode(boolean fullscreenMode) {
        Debug.v("fullscreenMode: %b", fullscreenMode);
        if (fullscreenMode) {
            ViewGroup.LayoutParams params = mAssetTrayLayout.getLayoutParams();
            params.height = getAssetTrayFullHeight();
            mAssetTrayLayout.setLayoutParams(params);
        }
        setToolbarVisibility(fullscreenMode ? View.GONE : View.VISIBLE);
        ContentSmartView topicTitle = mAssetTrayLayout.findViewById(R.id.view_topic_title)
        ;
        topicTitle.setVisibility(fullscreenMode ? View.VISIBLE : View.GONE);
        mAssetTrayLayout.findViewById(R.id.view_topic_divider)
                .setVisibility(fullscreenMode ? View.VISIBLE : View.GONE);
        View fullscreenCollapseButton = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
        fullscreenCollapseButton.setVisibility(fullscreenMode ? View.VISIBLE : View.GONE);
        // The collapse listener is set again on every mode change, replacing the one before.
        fullscreenCollapseButton.setOnClickListener((View v) -> restoreAssetTrayHeight(v));
        mAssetTrayLayout.findViewById(R.id.asset_tray)
                .setVisibility(fullscreenMode ? View.GONE : View.VISIBLE);
        mAssetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1)
                .setVisibility(fullscreenMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Called for each frame of the open animation; ofInt yields Integer values, which become the
     * layout height directly.
     */
    private void onAssetTrayAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = mAssetTrayLayout.getLayoutParams();
        params.height = (Integer) animation.getAnimatedValue();
        mAssetTrayLayout.setLayoutParams(params);
    }

    /**
     * Walks every tray button: the tapped one is stored as selected and loads its content, and all
     * others are set back to normal weight. Each child is cast to Button, which holds because
     * openAssetTray fills the holder only with inflated tray buttons.
     */
    private void onAssetTrayAssetClick(ViewGroup assetTrayButtonsHolder, HorizontalScrollView assetTrayScroll, View v) {
        Debug.v("button clicked: %s", v);
        for (int assetIndex = 0; assetIndex < assetTrayButtonsHolder.getChildCount(); assetIndex++) {
            Button assetButton = (Button) assetTrayButtonsHolder.getChildAt(assetIndex);
            boolean selected = (assetButton == v);
            if (selected) {
                mAssetTraySelectedAssetIndex = assetIndex;
            }
            setSelectedAssetTrayAsset(assetTrayScroll, assetButton, selected);
        }
    }

    private void closeAssetTray() {
        Debug.v();
        // Without the tray button or layout only the menu gets closed.
        if ((mImageButtonAssetTray == null) || (mAssetTrayLayout == null)) {
            // Nothing to close without the asset tray views
        } else {
            Debug.v("Asset Tray - Closing");
            // Cancelling keeps a still-running open animation from setting heights over the closed
            // height set below.
            if (mAssetTrayAnimator != null) {
                mAssetTrayAnimator.cancel();
            }
            // Close the asset tray
            ViewGroup.LayoutParams params = mAssetTrayLayout.getLayoutParams();
            // The closed height is set at once, with no animation, unlike opening.
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
            mAssetTrayLayout.setLayoutParams(params);

            // Update the asset tray button
            updateAssetTrayButton(false);
        }

        // Close the menu if it is open
        closeMenu();
    }

    private int getAssetTrayClosedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
    }

    private int getAssetTrayFullHeight() {
        // The height of this layout is used, so the tray fills it in either orientation. For
        // example, 1080 x 1920 gives 1920.
        return getHeight();
    }

    private int getAssetTrayOpenedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
    }

    /**
     * Minimum tray height while dragging; a drag never makes the tray smaller than this.
     */
    private int getAssetTrayZoneLower() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
    }

    /**
     * Screen Y limit for a drag; a finger above it switches the tray to fullscreen.
     */
    private int getAssetTrayZoneUpper() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
    }

    private void openAssetTray() {
        Debug.v();
        if ((mImageButtonAssetTray == null) || (mAssetTrayLayout == null)) {
            // Nothing to open without the asset tray views
        } else {
            Debug.v("Asset Tray - Opening");
            // Update the asset tray button
            updateAssetTrayButton(true);

            // Animates the tray from closed height to opened height
            ValueAnimator valueAnimator = ValueAnimator.ofInt(getAssetTrayClosedHeight(), getAssetTrayOpenedHeight());
            valueAnimator.addUpdateListener((ValueAnimator animation) -> onAssetTrayAnimationUpdate(animation));
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
            valueAnimator.start();
            // Kept so closeAssetTray can cancel it mid-way.
            mAssetTrayAnimator = valueAnimator;
            // Iterate over the related assets and set click handlers
            ViewGroup assetTrayButtonsHolder = mAssetTrayLayout.findViewById(R.id.asset_tray_buttons_holder);
            // Buttons are rebuilt on every open, so a list replaced by updateAssetTray shows up
            // the next time the tray opens.
            assetTrayButtonsHolder.removeAllViews();
            HorizontalScrollView assetTrayScroll = mAssetTrayLayout.findViewById(R.id.asset_tray);
            // Each open starts with the button strip scrolled to its left end.
            assetTrayScroll.fullScroll(View.FOCUS_LEFT);
            if (mAssetTrayAssets.size() > 0) {
                for (int assetIndex = 0; assetIndex < mAssetTrayAssets.size(); assetIndex++) {
                    AssetAssociable assetAssociable = mAssetTrayAssets.get(assetIndex);
                    // Inflated with the holder as parent but not attached, so the holder's layout
                    // params are used, then added below in list order.
                    Button assetButton = (Button) LayoutInflater.from(mContext).inflate(R.layout.asset_tray_button,
                            assetTrayButtonsHolder, false);
                    // The tag carries the asset, which setSelectedAssetTrayAsset reads back when
                    // the button is selected.
                    assetButton.setTag(assetAssociable);
                    String assetButtonText = assetAssociable.getAssetAssociationButtonText();
                    assetButton.setText(assetButtonText);
                    assetButton.setTypeface(null, Typeface.NORMAL);
                    assetButton.setOnClickListener((View v) -> onAssetTrayAssetClick(assetTrayButtonsHolder, assetTrayScroll, v));
                    assetTrayButtonsHolder.addView(assetButton);
                }
                // An index left from a longer list is reset: a saved index of 4 with a new list of
                // 3 assets selects the first button.
                if (mAssetTraySelectedAssetIndex >= mAssetTrayAssets.size()) {
                    mAssetTraySelectedAssetIndex = 0;
                }
                // The remembered button is selected right away, so its content loads as soon as
                // the tray opens; an empty list opens the tray with no buttons.
                Button initialAssetButton = (Button) assetTrayButtonsHolder.getChildAt(mAssetTraySelectedAssetIndex);
                setSelectedAssetTrayAsset(assetTrayScroll, initialAssetButton, true);
            }
        }

        // Close the menu if it is open when the asset tray opens
        closeMenu();
    }

    /**
     * Every button gets its font weight set, but only a selected TopicAsset loads content, centers
     * its button and attaches the fullscreen gestures; other asset types only turn bold.
     */
    private void setSelectedAssetTrayAsset(@NonNull HorizontalScrollView assetTrayScroll,
                                           @NonNull Button assetButton, boolean selected) {
        Debug.v("selected: %b", selected);
        assetButton.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        if (selected) {
            AssetAssociable assetAssociable = (AssetAssociable) assetButton.getTag();

            // Show asset name in bold
            if (assetAssociable instanceof TopicAsset) {
                TopicAsset topicAsset = (TopicAsset) assetAssociable;

                // The title gets its content here but stays hidden, together with the divider and
                // collapse button, until assetTrayFullscreenMode(true) shows them.
                mAssetTrayLayout.findViewById(R.id.graphic_collapse).setVisibility(View.GONE);
                ContentSmartView topicTitle = mAssetTrayLayout.findViewById(R.id.view_topic_title);
                topicTitle.setTextTypeFace(Typeface.BOLD);
                topicTitle.setContent(topicAsset, assetAssociable.getAssetAssociationButtonText(), "title");
                topicTitle.setVisibility(View.GONE);
                mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(View.GONE);
                // Send resource to be parsed
                ContentSmartView topicContentView = mAssetTrayLayout.findViewById(R.id.view_topic_content);
                topicContentView.setContent(topicAsset, topicAsset.getContent(), "content");
                // Center button on its parent
                assetTrayScroll.smoothScrollTo((int) (assetButton.getX() + assetButton.getWidth() / 2 - getWidth() / 2), 0);
                // Set action to drag assetTray
                setInitialAssetTrayFullScreenAction();
            }
        }
    }

    /**
     * Lint's ClickableViewAccessibility warning is suppressed because these touch listeners never
     * call performClick. The drag view gets the resize handler, and the rendered topic content
     * gets a fling detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setInitialAssetTrayFullScreenAction() {
        Debug.v();
        // Currently this will allow to drag a topic to full screen only if
        // swiping on those specific views.

        // Set action to the drag view in the tray
        mAssetTrayLayout.findViewById(R.id.drag_view).setOnTouchListener((View v, MotionEvent event) -> onAssetTrayDrag(v, event));

        // Set listener to enter full screen mode with a "Fling" gesture
        View contentView = ((ContentSmartView) mAssetTrayLayout.findViewById(R.id.view_topic_content)).getRenderedView();
        // With no rendered view yet, only dragging can reach fullscreen.
        if (contentView != null) {

            GestureDetectorCompat contentGestureDetector = new GestureDetectorCompat(mContext,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                            Debug.v("onFling velocity: %s", velocityY);
                            // Swipe up direction enters full height, vertical axis.
                            // Values are negative. Up axis Magnitude = -velocity.
                            if (-velocityY > FLING_VELOCITY_THRESHOLD) {
                                assetTrayFullscreenMode(true);
                            }
                            // Every fling is reported as handled, whether or not it entered
                            // fullscreen.
                            return true;
                        }
                    });

            // Feeds touches to the gesture detector without consuming them
            contentView.setOnTouchListener((v, event) -> {
                contentGestureDetector.onTouchEvent(event);
                // Returning false leaves each touch to the content view as well, so it keeps its
                // own scrolling and taps.
                return false;
            });
        }
    }

    // Updates
    private void updateAssetTray(@NonNull ArrayList<AssetAssociable> assets) {
        // Shows the tray button and layout only when the list is non-empty, and through
        // updateButtonAssetTray always leaves the tray closed.
        Debug.v();
        this.mAssetTrayAssets = assets;
        updateButtonAssetTray(assets.size() > 0);

    }

    /**
     * Both the icon and the state tag change here, so every path that opens or closes the tray
     * goes through this method. It uses both tray views without a null check, so they have to be
     * bound first.
     */
    private void updateAssetTrayButton(boolean opened) {
        Debug.v("opened: %b", opened);
        mImageButtonAssetTray.setImageDrawable(ContextCompat.getDrawable(mContext, opened ? R.drawable.ic_asset_tray_close : R.drawable.ic_asset_tray_open));
        mAssetTrayLayout.setTag(opened ? AssetTrayState.ASSET_TRAY_OPENED : AssetTrayState.ASSET_TRAY_CLOSED);
    }

    /**
     * Sets the bookmark menu item to its active text and icon when a bookmark exists that isn't
     * deleted.
     */
    private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
        Debug.v();
        this.mBookmarkState = bookmarkState;
        boolean state = (bookmarkState != null) && !bookmarkState.isDeleted();
        setItemState("create_bookmark", state);
        // In NAVIGATION menus the outside indicator isn't touched; the bar item shows the state
        // there.
        if ((mImageBookmark != null) && (mMenuType != MenuType.NAVIGATION)) {
            mImageBookmark.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    //endregion

    //region Menu Methods

    private void closeMenu() {
        Debug.v();
        // Puts the FAB back to its open-menu look and hides the overlay without animation; with
        // the menu already closed nothing visible changes.
        setupFabAsOpenMenu();
        if (mOverlay != null) {
            mOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Fills this layout with a dim color and starts out GONE, so animateIn can fade it in.
     */
    private FrameLayout createOverlay() {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_60_transparent));
        frameLayout.setVisibility(View.GONE);
        return frameLayout;
    }

    /**
     * Also reached from the navigation bar's overflow button through mMnuClickListener. Analytics
     * is recorded only when the menu opens, not when it closes.
     */
    private void onFabClick(View view) {
        Debug.v();
        if (MenuType.FAB == mMenuType) {
            mViewActions.onButtonPrimaryClick();
        } else if (mOverlay != null) {
            if (mOverlay.getVisibility() == View.VISIBLE) {
                closeMenu();
            } else {
                openMenu();
                Analytics.getInstance().trackEvent(R.string.event_viewed_floating_action_screen);
            }
        }
    }

    private void onOverlayClick(View view) {
        closeMenu();
    }

    /**
     * Hides the overlay and resets the FAB, the same as closeMenu, before the item's action runs.
     */
    private void onMenuItemClick(NavigationItemAsset navigationItemAsset, View view) {
        Debug.v();
        if (mOverlay != null) {
            mOverlay.setVisibility(GONE);
        }

        setupFabAsOpenMenu();
        onMenuItemSelected(navigationItemAsset);
    }

    /**
     * A destination that isn't purchased opens the "upgrade" screen instead of its own action.
     * ViewActions.onMenuItemSelected is called afterwards in every case. The destination must be
     * non-null, since a switch on a null String throws NullPointerException, and the default case
     * casts mContext to Activity.
     */
    private void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        if (navigationItemAsset.isPurchased()) {
            String navigationDestination = navigationItemAsset.getNavigationDestination();
            switch (navigationDestination) {
                case "create_bookmark":
                    if ((mSyncable != null) && (mBookmarkState != null)) {
                        // Passes whether the bookmark is active now, and feeds the returned state
                        // back so the item and indicator refresh.
                        updateBookmarkState(AssetHelper.updateBookmarkState(mContext, mSyncable, null, mSourceAsset, mCategoryAsset, !mBookmarkState.isDeleted()));
                    }
                    break;
                case "create_note":
                    showNote();
                    break;
                case "email":
                    Activity activity = Utils.getActivity(mContext);
                    if (activity != null) {
                        // Topic screens send a prefilled email built from the product name and the
                        // topic id, and report analytics; any other screen opens a blank support
                        // email.
                        if (mSyncable instanceof TopicAsset) {
                            // If the asset is a TopicAsset, send the email with content-specific information.
                            new Utils.SupportEmailIntentBuilder((Activity) activity)
                                    .setSubject(activity.getString(R.string.improve_this_topic_subject, App.getInstance(activity).getProductName(), mSyncable.getId()))
                                    .setBody(activity.getString(R.string.improve_this_topic_body,mSyncable.getId()))
                                    .startIntent();

                            mViewActions.sendMenuAnalytics(R.string.event_improved_asset);
                        } else {
                            new Utils.SupportEmailIntentBuilder((Activity) activity)
                                    .startIntent();
                        }
                    }
                    break;
                default:
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    break;
            }
        } else {
            NavigationItemAsset upgradeNavigationItemAsset = new NavigationItemAsset();
            upgradeNavigationItemAsset.setNavigationDestination("upgrade");
            FragmentFactory.setFragment((Activity) mContext, upgradeNavigationItemAsset);
        }
        mViewActions.onMenuItemSelected(navigationItemAsset);
    }


    /**
     * The overflow list is only padded when the tray layout exists; mOverlay and the overflow list
     * are created together, so the list exists whenever the overlay is shown here.
     */
    private void openMenu() {
        Debug.v();
        setupFabAsCloseMenu();
        // Keep the overflow menu above the asset tray
        if (mAssetTrayLayout != null) {
            // Bottom padding equal to the tray's current height keeps the overflow items above the
            // tray.
            mMenuOverflowItemsLayout.setPaddingRelative(0, 0, 0, mAssetTrayLayout.getHeight());
        }
        if (mOverlay != null) {
            animateIn(mOverlay);
        }
    }

    /**
     * Each annotation overlay is built fresh, so closing removes it from this layout instead of
     * hiding it.
     */
    private void onAnnotationOverlayClose(FrameLayout overlay, View view) {
        removeView(overlay);
    }

    private void onNoteClick(View view) {
        showNote();
    }

    /**
     * Updates every item whose destination matches, both bar icons and overflow rows. Each item's
     * tag must be a NavigationItemAsset with a non-null destination.
     */
    private void setItemState(String navigationDestination, boolean activated) {
        Debug.v("destination: %s, active: %b", navigationDestination, activated);
        for (View itemLayout : mMenuItems) {
            NavigationItemAsset navigationIdemAsset = (NavigationItemAsset) itemLayout.getTag();
            if (navigationIdemAsset.getNavigationDestination().equals(navigationDestination)) {
                setupMenuItemText(itemLayout, activated);
                setupMenuItemIcon(itemLayout, activated);
            }
        }
    }

    private void setupFabAsCloseMenu() {
        // In FAB mode the icon is left alone, so an icon set through setFabIcon is kept.
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_close);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_close_menu));
            }
        }
    }

    private void setupFabAsOpenMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_open);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_open_menu));
            }
        }
    }

    /**
     * When selected it tries the active icon, then the normal icon; a bar icon then falls back to
     * the default drawable, and if no drawable is left the icon is hidden. The icon's tag must be
     * the Integer set by setupMenu.
     */
    private void setupMenuItemIcon(@NonNull View itemLayout, boolean selected) {
        ImageView iconView = itemLayout.findViewById(R.id.icon);
        if (iconView != null) {

            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) itemLayout.getTag();
            Drawable drawable = null;
            if (selected) {
                drawable = getDrawableFromNavigationItemIconId(
                        navigationItemAsset.getActiveNavigationIconId(), ((Integer) iconView.getTag()).intValue() == ICON_TAG_NAVIGATION);
            }

            if (drawable == null) {
                drawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getNavigationIconId(), ((Integer) iconView.getTag()).intValue() == ICON_TAG_NAVIGATION);
            }

            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    private void setupMenuItemText(@NonNull View itemLayout, boolean selected) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) itemLayout.getTag();
        // The active name is used only when selected and non-empty; otherwise the normal name is
        // shown.
        String text = selected && !TextUtils.isEmpty(navigationItemAsset.getActiveName())
                ? navigationItemAsset.getActiveName() : navigationItemAsset.getName();

        TextView textView = itemLayout.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(text);
        }

        // The content description follows the text even for layouts without a text view.
        itemLayout.setContentDescription(text);
    }

    /**
     * Does nothing until setSyncableAsset has run. The dialog is titled with the topic title, or
     * null for other items, and needs mContext to be a FragmentActivity. Saved notes come back
     * through the listener into updateNoteState.
     */
    private void showNote() {
        Debug.v();
        if (mSyncable != null) {
            NavigationItemAsset confirmNavigationItemAsset = new NavigationItemAsset();
            confirmNavigationItemAsset.setName(getScreenName());

            NoteDialogFragment dialog = NoteDialogFragment.newInstance(confirmNavigationItemAsset,
                    mNoteState, mSyncable, null);
            dialog.setOnUpdateListener(new NoteDialogFragment.OnUpdateListener() {
                @Override
                public void onUpdate(@NonNull NoteState noteState) {
                    Debug.v();
                    updateNoteState(noteState);
                }
            });
            dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), NoteDialogFragment.class.getSimpleName());
        }
    }

    private void updateNoteState(@Nullable NoteState noteState) {
        Debug.v();
        this.mNoteState = noteState;
        // Unlike bookmarks, there is no deleted flag to check: any note counts as present.
        boolean state = (noteState != null);
        setItemState("create_note", state);
        if ((mImageNote != null) && (mMenuType != MenuType.NAVIGATION)) {
            mImageNote.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    //endregion

    //region Views Update/Customization Methods

    private void onAssetTrayToggleClick(View view) {
        Debug.v();
        // The tray is toggled before the callback runs, so the callback sees the new state.
        toggleAssetTray();
        mViewActions.onButtonAssetTrayClick();
    }

    private void onPrimaryButtonClick(View view) {
        // Every action button closes the overflow menu before its callback runs.
        closeMenu();
        mViewActions.onButtonPrimaryClick();
    }

    private void onSecondaryButtonClick(AssetAssociable assetAssociable, View view) {
        closeMenu();
        mViewActions.onButtonSecondaryClick(assetAssociable);
    }

    private void onSecondaryTextButtonClick(View view) {
        closeMenu();
        mViewActions.onButtonSecondaryClick(null);
    }

    @Nullable
    private String getScreenName() {
        // Used as the note dialog's title; items that aren't topics have no title.
        if (mSyncable instanceof TopicAsset) {
            return ((TopicAsset) mSyncable).getTitle();
        }

        return null;
    }

    private void toggleAssetTray() {
        Debug.v();
        // Any tag other than OPENED, including null before the first update, counts as closed, so
        // the tap opens the tray.
        if (AssetTrayState.ASSET_TRAY_OPENED.equals(mAssetTrayLayout.getTag())) {
            closeAssetTray();
        } else {
            openAssetTray();
        }
    }

    /**
     * The button and tray layout share one visibility, the click listener is set again on each
     * call, and the tray always ends up closed.
     */
    public void updateButtonAssetTray(boolean state) {
        Debug.v();
        if (mImageButtonAssetTray != null) {
            mImageButtonAssetTray.setVisibility(state ? View.VISIBLE : View.GONE);
            mImageButtonAssetTray.setOnClickListener((View view) -> onAssetTrayToggleClick(view));
        }

        if (mAssetTrayLayout != null) {
            mAssetTrayLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        }

        closeAssetTray();
    }

    public void updateButtonPrimary(@DrawableRes int drawableResourceId, boolean state) {
        Debug.v();
        if (mImageButtonPrimary != null) {
            // A resource id of 0 clears the icon instead of loading one.
            Drawable drawable = drawableResourceId != 0 ?
                    ContextCompat.getDrawable(mContext, drawableResourceId) : null;
            mImageButtonPrimary.setImageDrawable(drawable);
            mImageButtonPrimary.setVisibility(state ? View.VISIBLE : View.GONE);
            mImageButtonPrimary.setOnClickListener(view -> onPrimaryButtonClick(view));
        }
    }

    /**
     * A null asset clears and hides the button; otherwise its listener captures this asset and
     * passes it to ViewActions.
     */
    public void updateButtonSecondary(@Nullable AssetAssociable assetAssociable) {
        Debug.v("assetAssociable: %s", assetAssociable);
        if (mImageButtonSecondary != null) {
            if (assetAssociable != null) {
                mImageButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
                mImageButtonSecondary.setVisibility(View.VISIBLE);
                mImageButtonSecondary.setOnClickListener(view -> onSecondaryButtonClick(assetAssociable, view));
            } else {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(View.GONE);
            }
        }
    }

    public void updateButtonSecondary(@Nullable String buttonText) {
        Debug.v("buttonText: %s", buttonText);
        if (mImageButtonSecondary != null) {
            // Null and empty text both hide the button.
            if (TextUtils.isEmpty(buttonText)) {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(View.GONE);
            } else {
                mImageButtonSecondary.setText(buttonText);
                mImageButtonSecondary.setVisibility(View.VISIBLE);
                mImageButtonSecondary.setOnClickListener(view -> onSecondaryTextButtonClick(view));
            }
        }
    }

    @Nullable
    private Drawable getDrawableAndStyleFromResourceId(@DrawableRes int resourceId) {
        Drawable drawable;
        // Resource id 0 returns null without a lookup.
        if (resourceId != 0) {
            drawable = ContextCompat.getDrawable(mContext, resourceId);
            if (drawable != null) {
                // mutate gives this drawable its own state, so the color filter doesn't carry over
                // to other users of the same resource.
                drawable.mutate();
                // Set tint color at run time
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.text_tertiary),
                        PorterDuff.Mode.SRC_ATOP));
            }
        } else {
            drawable = null;
        }
        return drawable;
    }

    public void setFabIcon(@DrawableRes int drawableResourceId, @ColorInt int secondaryColor) {
        Debug.v("drawableResourceId: %d", drawableResourceId);
        if (mImageButtonFab != null) {
            mImageButtonFab.setImageResource(drawableResourceId);
            // The secondary color tints the FAB background, while the image is set as given.
            mImageButtonFab.setBackgroundTintList(ColorStateList.valueOf(secondaryColor));
        }
    }

    /**
     * An icon id of 12 looks up the drawable named "nav_icon_12"; an id of 0 skips the lookup. A
     * result of 0 counts as not found, and then only bar icons fall back to the default drawable.
     * Any drawable found is tinted.
     */
    private Drawable getDrawableFromNavigationItemIconId(int navigationIconId, boolean createNavAnyway) {
        @DrawableRes int drawableResource = navigationIconId != 0
                ? Utils.getResourceDrawableFromString(mContext, ("nav_icon_" + navigationIconId)) : 0;
        if ((drawableResource == 0) && createNavAnyway) {
            // Fall back to the default icon
            drawableResource = R.drawable.icon_btn_default;
        }

        return drawableResource != 0
                ? getDrawableAndStyleFromResourceId(drawableResource) : null;
    }

    //endregion

    //region Setup Methods

    public void setSyncableAsset(@NonNull Syncable syncable, @Nullable BaseAsset sourceAsset,
                                 @Nullable CategoryAsset categoryAsset) {
        Debug.v();
        // Stores the shown item, then loads its bookmark, note and tray associations; each load
        // refreshes the menu items, the indicators and the tray button, and the tray ends closed.
        this.mSyncable = syncable;
        this.mSourceAsset = sourceAsset;
        this.mCategoryAsset = categoryAsset;

        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, syncable, null));
        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
        updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
    }

    public void setToolbarVisibility(int visibility) {
        // Does nothing until setupMenu has inflated the toolbar holder.
        if (mToolbarLayout != null) {
            mToolbarLayout.setVisibility(visibility);
        }
    }

    /**
     * Item placement by type and count: NAVIGATION with 5 items gives 2 bar icons, an overflow
     * button and 3 overlay rows; FAB_MENU with 5 gives 5 overlay rows; FAB gives a FAB with no
     * overlay. Calling it again updates the type and callbacks but builds no new items.
     */
    public void setupMenu(int menuType, @Nullable String menuString, @NonNull ViewActions viewActions) {
        Debug.v("menuType: %d, menuString: %s", menuType, menuString);
        mMenuType = menuType;
        mViewActions = viewActions;

        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        // A null menu name or an unknown group leaves the item list empty.
        if (menuString != null) {
            BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext.getContentResolver(), menuString);
            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) {
                navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, navigationGroupAsset.getId(), null);
            }
        }
        Debug.v("navigationItemAssets: %s", navigationItemAssets);
        int iconsInNav = menuType == MenuType.NAVIGATION ? MAX_ICONS_IN_NAV : 0;
        boolean overflowInNav = menuType == MenuType.NAVIGATION;
        int menuLayoutId = 0;
        int menuContainerGravity = 0;
        int menuItemVerticalOffset = 0;
        if (menuType == MenuType.FAB) {
            menuContainerGravity = Gravity.RIGHT;
            menuLayoutId = R.layout.menu_fab;
        } else if (menuType == MenuType.FAB_MENU) {
            // FAB_MENU with no items gets no layout and no overlay, so nothing is inflated for it.
            overflowInNav = navigationItemAssets.size() > 0;
            menuContainerGravity = Gravity.RIGHT;
            menuLayoutId = overflowInNav ? R.layout.menu_fab : 0;
            menuItemVerticalOffset = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
            iconsInNav = 0;
        } else if (menuType == MenuType.NAVIGATION) {
            int navigationItemAssetSize = navigationItemAssets.size();
            // Exactly MAX_ICONS_IN_NAV items fit without overflow; one more turns a bar slot into
            // the overflow button.
            if (navigationItemAssetSize <= MAX_ICONS_IN_NAV) {
                overflowInNav = false;

            } else {
                overflowInNav = true;
                iconsInNav = MAX_ICONS_IN_NAV - 1;
            }

            menuContainerGravity = Gravity.LEFT;
            menuItemVerticalOffset = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
            menuLayoutId = R.layout.menu_navigation;

        }

        // The overlay and overflow list are created at most once; later calls reuse them.
        if (overflowInNav && (mOverlay == null)) {
            mOverlay = createOverlay();
            mOverlay.setOnClickListener(view -> onOverlayClick(view));
            addView(mOverlay);

            FrameLayout menuContainer = new FrameLayout(mContext);
            FrameLayout.LayoutParams menuContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The item container sits at the bottom, on the right for FAB menus and on the left
            // for navigation, padded by the offsets chosen above.
            menuContainerLayoutParams.gravity = Gravity.BOTTOM | menuContainerGravity;
            menuContainer.setLayoutParams(menuContainerLayoutParams);
            int menuItemHorizontalOffset = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_horizontal);
            menuContainer.setPadding(menuItemHorizontalOffset, 0, menuItemHorizontalOffset, menuItemVerticalOffset);
            mOverlay.addView(menuContainer);

            mMenuOverflowItemsLayout = new LinearLayout(mContext);
            mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
            mMenuOverflowItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMenuOverflowItemsLayout.setContentDescription(mContext.getString(R.string.menu_overflow));
            menuContainer.addView(mMenuOverflowItemsLayout);
        }

        Debug.v("layoutId: %d", menuLayoutId);
        // Inflation and item building happen only if no menu layout or FAB is bound yet.
        if ((menuLayoutId != 0) && (mMenuNavigationItemsLayout == null) && (mImageButtonFab == null)) {
            // Inflating with a null parent drops the root's layout_ attributes; addView then gives
            // it default CoordinatorLayout params, which is why the cast to
            // CoordinatorLayout.LayoutParams below works.
            ViewGroup menuLayout = (ViewGroup) ViewGroup.inflate(mContext, menuLayoutId,
                    null);
            addView(menuLayout);
            // init toolbar
            mToolbarLayout = this.findViewById(R.id.toolbar_holder);
            mMenuNavigationItemsLayout = menuLayout.findViewById(R.id.navigation_bar_menu);

            // FAB menus hide the bar and both of its backgrounds, leaving only the FAB and action
            // buttons.
            if (menuType != CustomCoordinatorLayout.MenuType.NAVIGATION) {
                View bgView;
                bgView = menuLayout.findViewById(R.id.navigation_bar_bg_1);
                if (bgView != null) {
                    bgView.setVisibility(View.GONE);
                }
                bgView = menuLayout.findViewById(R.id.navigation_bar_bg_2);
                if (bgView != null) {
                    bgView.setVisibility(View.GONE);
                }
                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.setVisibility(View.GONE);
                }
            }

            mImageButtonFab = menuLayout.findViewById(R.id.button_fab);
            if (mImageButtonFab != null) {
                // FAB taps reach onFabClick through the shared listener.
                mImageButtonFab.setOnClickListener(mMnuClickListener);
            }

            mImageButtonPrimary = menuLayout.findViewById(R.id.button_action_primary);
            // Primary and secondary buttons start out hidden; callers show them through the update
            // methods.
            updateButtonPrimary(0, false);

            mImageButtonSecondary = menuLayout.findViewById(R.id.button_action_secondary);
            // The cast picks the AssetAssociable overload, since a bare null would match both.
            updateButtonSecondary((AssetAssociable) null);

            mAssetTrayLayout = menuLayout.findViewById(R.id.asset_tray_layout);
            mImageButtonAssetTray = menuLayout.findViewById(R.id.button_asset_tray);
            // The tray starts hidden and closed until updateAssetTray gets a non-empty list.
            updateButtonAssetTray(false);


            // The overflow button goes in first, and bar icons are then inserted at index 1, right
            // after it.
            if ((mMenuNavigationItemsLayout != null) && overflowInNav) {
                View actionItemOverflowLayout = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
                actionItemOverflowLayout.setContentDescription(mContext.getString(R.string.menu));

                View itemView = actionItemOverflowLayout.findViewById(R.id.item_view);
                itemView.setOnClickListener(mMnuClickListener);

                ImageView iconView = actionItemOverflowLayout.findViewById(R.id.icon);
                iconView.setImageDrawable(getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical));

                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.addView(actionItemOverflowLayout);
                }
            }

            CoordinatorLayout.LayoutParams menuLayoutParams = ((CoordinatorLayout.LayoutParams) menuLayout.getLayoutParams());
            menuLayoutParams.width = LayoutParams.MATCH_PARENT;
            // Full width, and on the bottom edge with the same side gravity as the overflow items.
            menuLayoutParams.gravity = Gravity.BOTTOM | menuContainerGravity;
            // This Behavior makes nested vertical scrolls hide and show the whole menu layout.
            ScrollBehavior navigationItemBehavior = new ScrollBehavior();
            ((CoordinatorLayout.LayoutParams) menuLayout.getLayoutParams()).setBehavior(navigationItemBehavior);

            for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {

                View itemLayout;
                View itemView;
                int navigationIconId;

                // Bar slots are used up first; once iconsInNav reaches 0 the remaining items
                // become overflow rows.
                if (iconsInNav > 0) {
                    itemLayout = ViewGroup.inflate(mContext, R.layout.menu_action_item_navigation, null);
                    itemView = itemLayout.findViewById(R.id.item_view);
                    iconsInNav--;
                    navigationIconId = ICON_TAG_NAVIGATION;
                    if (mMenuNavigationItemsLayout != null) {
                        // Each icon goes in right after the overflow button, or at the start
                        // without one, so later items end up before earlier ones: A then B gives
                        // overflow, B, A.
                        mMenuNavigationItemsLayout.addView(itemLayout, (overflowInNav ? 1 : 0));
                    }
                } else {
                    itemLayout = ViewGroup.inflate(mContext, R.layout.menu_action_item_overflow, null);
                    itemView = itemLayout.findViewById(R.id.item_view);
                    navigationIconId = ICON_TAG_OVERFLOW;
                    ((FrameLayout.LayoutParams) itemView.getLayoutParams()).gravity = menuContainerGravity;
                    // In menu container, if overflow, add a list of menuItems (Vertical linear layout)
                    if (mMenuOverflowItemsLayout != null) {
                        // Inserted at the top, so the first item ends up at the bottom of the
                        // list, nearest the button.
                        mMenuOverflowItemsLayout.addView(itemLayout, 0);
                    }
                }

                ImageView iconView = itemLayout.findViewById(R.id.icon);

                itemLayout.setTag(navigationItemAsset);
                // setupMenuItemIcon reads this tag to decide whether the default icon applies.
                iconView.setTag(navigationIconId);

                itemView.setOnClickListener(view -> onMenuItemClick(navigationItemAsset, view));
                itemView.setTag(navigationItemAsset.getNavigationDestination());
                mMenuItems.add(itemLayout);

                // Items start inactive; loaded bookmark and note states switch their items to
                // active later.
                setupMenuItemIcon(itemLayout, false);
                setupMenuItemText(itemLayout, false);
            }
        }

        // Whatever the menu type, it ends closed with the FAB showing its open-menu icon.
        closeMenu();
    }

    public void syncUi(@NonNull String navigationDestination, @IdRes int resId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, resId);
        // Searched across this layout's whole tree; an id that isn't found binds a null indicator.
        final View view = findViewById(resId);
        syncUi(navigationDestination, view);
    }

    public void syncUi(@NonNull String navigationDestination, @Nullable View view) {
        Debug.v("navigationDestination: %s, view: %s", navigationDestination, view);
        // Only the bookmark and note destinations bind indicators; other destinations are ignored.
        // Each indicator is hidden first and then shown only if the reloaded state calls for it.
        switch (navigationDestination) {
            case "create_bookmark":
                mImageBookmark = view;
                if (mImageBookmark != null) {
                    mImageBookmark.setVisibility(View.GONE);
                    if (mSyncable != null) {
                        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
                    }
                }
                break;
            case "create_note":
                mImageNote = view;
                if (mImageNote != null) {
                    mImageNote.setVisibility(View.GONE);
                    // Only the note indicator gets a tap action; it opens the same dialog as the
                    // note menu item.
                    mImageNote.setOnClickListener((View view1) -> onNoteClick(view1));
                    if (mSyncable != null) {
                        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
                    }
                }
                break;
        }
    }

    //endregion

    //region Popup and Overlay Methods

    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String title) {
        Debug.v();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final FrameLayout overlay = createOverlay();
        final OnClickListener onClickListener = (View view) -> onAnnotationOverlayClose(overlay, view);

        overlay.setVisibility(View.GONE);
        overlay.setOnClickListener(onClickListener);
        addView(overlay);

        ViewGroup annotationOverlay = (ViewGroup) inflater.inflate(R.layout.view_annotation_overlay, overlay, false);
        // Setting even a null listener makes the card clickable, so taps on it are consumed and
        // don't reach the overlay's close listener.
        annotationOverlay.setOnClickListener(null);

        annotationOverlay.findViewById(R.id.close).setOnClickListener(onClickListener);

        ContentWebView contentWebView = annotationOverlay.findViewById(R.id.content_web_view);
        contentWebView.setContent(annotationAsset, annotationAsset.getBody());

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = annotationOverlay.findViewById(R.id.title);
            titleView.setText(title);
        }

        overlay.addView(annotationOverlay);

        // The card slides up from the bottom while animateIn fades the dim layer in.
        Animation slideInBottom = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        annotationOverlay.startAnimation(slideInBottom);

        animateIn(overlay);
    }

    //endregion

    //region Inner Classes
    public class ScrollBehavior<V extends View> extends Behavior<V>
    {
        /**
         * Each field stays set after its animation ends and is cleared only when the opposite
         * direction starts, so repeated scrolls one way start a single animation.
         */
        private Animation mHideAnimation;
        private Animation mShowAnimation;

        ScrollBehavior() {
            Debug.v();
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull final V child, @NonNull View target,
                                   int dxConsumed, final int dyConsumed, int dxUnconsumed, final int dyUnconsumed,
                                   int type, @NonNull int[] consumed) {

            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
            Debug.v();

            // A positive dy hides and a negative dy shows: 5 px hides, -5 px shows, and moves
            // within one pixel either way are ignored. Hiding waits until no hide animation is
            // kept, and showing until no show animation is kept.
            if (((dyConsumed > 1) || (dyUnconsumed > 1)) && (mHideAnimation == null)) {
                hideLayout(child);
            } else if (((dyConsumed < -1) || (dyUnconsumed < -1)) && (mShowAnimation == null)) {
                showLayout(child);
            }
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                           @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {

            Debug.v("onStartNestedScroll");
            // Only a purely vertical nested scroll is accepted here; any other axes are left to
            // the superclass.
            return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL)
                    || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
            Debug.v("onStopNestedScroll");
        }

        private void hideLayout(@NonNull final V child) {
            Debug.v();
            // Hiding the menu also hides the overflow overlay, without animation.
            if (mOverlay != null) {
                mOverlay.setVisibility(View.GONE);
            }

            if (mShowAnimation != null) {
                mShowAnimation.cancel();
                mShowAnimation = null;
            }

            mHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_out);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation1) {
                    // INVISIBLE keeps the layout's space, and the tray is closed once the layout
                    // is out of sight.
                    child.setVisibility(View.INVISIBLE);
                    closeAssetTray();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            child.startAnimation(mHideAnimation);
        }

        private void showLayout(@NonNull final V child) {
            if (mHideAnimation != null) {
                mHideAnimation.cancel();
                mHideAnimation = null;
            }

            mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_in);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is restored only when the show animation ends.
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            child.startAnimation(mShowAnimation);

            // Make sure to have the FAB on its state
            setupFabAsOpenMenu();
        }

    }
    //endregion

    //region Interfaces
    public interface ViewActions {

        /**
         * Called after the tray has already been toggled.
         */
        void onButtonAssetTrayClick();

        /**
         * Called for the primary button and, in FAB mode, for FAB taps.
         */
        void onButtonPrimaryClick();

        /**
         * Gets the asset bound by updateButtonSecondary; the text-only button passes null.
         */
        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);

        /**
         * Called after every menu item tap, after the built-in action or the upgrade screen.
         */
        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);

        /**
         * Called only when the topic email is sent.
         */
        void sendMenuAnalytics(@StringRes int stringRes);
    }

    //endregion

    //region OnClickListeners

    private final OnClickListener mMnuClickListener = new OnClickListener() {
        // Shared by the FAB and the navigation bar's overflow button, so both open and close the
        // same overlay.
        @Override
        public void onClick(View v) {
            onFabClick(v);
        }
    };

    //endregion
}
