package com.qualadex.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.google.android.material.appbar.AppBarLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.ui.CustomCoordinatorLayout;

/**
 * Base of the app's screens: reads the navigation item from the launch bundle, sets the content
 * view and the toolbar, and handles the shared options items and full-screen web video.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected LoaderManager mLoaderManager;
    protected FragmentManager mFragmentManager;
    /**
     * Whether the home toolbar collapses (product variable {@code collapsible_toolbar}).
     */
    protected boolean mHasCollapsibleToolbar;
    protected AppBarLayout mAppBarLayout;
    /**
     * The item this screen shows; null when the activity was started without the launch bundle.
     */
    protected NavigationItemAsset mNavigationItemAsset;
    /**
     * Root view of the layout, the anchor of snackbars.
     */
    protected View mCoordinatorLayout;

    private View mFullscreenVideoView;
    private WebChromeClient.CustomViewCallback mFullscreenVideoCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mContext = this;
        mLoaderManager = LoaderManager.getInstance(this);
        mFragmentManager = getSupportFragmentManager();
        Bundle bundle = getIntent().getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA);
        if (bundle != null) {
            mNavigationItemAsset = bundle.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
        }
        mHasCollapsibleToolbar = AssetHelper.loadProductVar(this, getString(R.string.collapsible_toolbar), false);

        setContentView(getContentView());
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        setupToolbar();
    }

    /**
     * @return the layout resource of this screen
     */
    public abstract int getContentView();

    /**
     * Makes the layout's toolbar the action bar, titled with the navigation item's name.
     */
    protected void setupToolbar() {
        mAppBarLayout = findViewById(R.id.app_bar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(hasToolbarIcon());
            if (mNavigationItemAsset != null && mNavigationItemAsset.getName() != null) {
                setTitle(mNavigationItemAsset.getName());
            }
            showHomeAsUp(true);
        }
    }

    /**
     * Shows or hides the up arrow of the action bar.
     */
    public void showHomeAsUp(boolean showHomeAsUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /**
     * Whether the toolbar shows its own title and icons (false where a collapsible header does).
     */
    boolean hasToolbarIcon() {
        return true;
    }

    /**
     * Shows a message handed to this screen (e.g. the result of the last account action).
     */
    void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Up goes back; the account item opens the user's profile, the messages item the messages.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.user_account) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("user_account");
            FragmentFactory.setFragment(this, navigationItemAsset);
        } else if (itemId == R.id.action_messages) {
            FentetecHelper.openMessages(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows a web page's video over the whole window.
     */
    public void showHTML5FullscreenVideo(View view, WebChromeClient.CustomViewCallback callback) {
        hideHTML5FullscreenVideo();
        mFullscreenVideoView = view;
        mFullscreenVideoCallback = callback;
        ((ViewGroup) getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the full-screen web video, if one is shown.
     */
    public void hideHTML5FullscreenVideo() {
        if (mFullscreenVideoView != null) {
            ((ViewGroup) getWindow().getDecorView()).removeView(mFullscreenVideoView);
            mFullscreenVideoView = null;
            mFullscreenVideoCallback.onCustomViewHidden();
        }
    }

    /**
     * Shows an annotation of the content on screen over the screen's menu layout, titled with the
     * annotated text.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String textSelection, @Nullable Syncable syncable) {
        View layout = findViewById(R.id.floating_action_menu_view);
        if (layout instanceof CustomCoordinatorLayout) {
            ((CustomCoordinatorLayout) layout).showAnnotationOverlay(annotationAsset, textSelection);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFullscreenVideoView != null) {
            hideHTML5FullscreenVideo();
            return;
        }
        super.onBackPressed();
    }
}
