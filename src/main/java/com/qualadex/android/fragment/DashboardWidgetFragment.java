/*
 * Builds a dashboard screen from a list of widget descriptions loaded in the background, and turns
 * each description into a child fragment placed in one shared holder view. onCreate starts the
 * loader with the fragment's arguments. onLoadFinished then either creates the widget fragments
 * or, when the child fragment manager has already restored them, only sets up the search button
 * again. onResume adds the onboarding tasks banner and shows or removes the transition banner, but
 * only when the navigation item's extra bundle gives dashboard index 0. The search widget adds no
 * fragment; it turns the coordinator layout's menu into a floating action button whose primary
 * click opens search.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.DashboardWidgetLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.transitions.Banner;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.List;

public class DashboardWidgetFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {

    /**
     * Loader id used both to start the dashboard load and to recognise its result; any other id is
     * passed to the base class.
     */
    private static final int LOADER_DASHBOARD = 100;

    /**
     * Assigned in onCreateView; while it is null, setupSearchWidget does nothing.
     */
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    /**
     * Keeps at most one transition banner fragment in its container. It adds one when the helper
     * says a banner should show and none is present, and removes the present one when the helper
     * says it should not show. Because it runs on every resume of the first dashboard, the banner
     * follows the helper's current answer.
     */
    private void checkForTransitionBanner() {
        Debug.v();
        // Check if transition banner is available.
        boolean displayTransitionBanner = TransitionHelper.getInstance().checkForTransitionBanner(mContext);
        Debug.v("displayTransitionBanner: %b", displayTransitionBanner);
        // Check if banner widget is already active.
        Fragment fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_transition);
        Debug.v("transition fragment: %s", fragment);
        // Display transition banner (if necessary).
        if (displayTransitionBanner) {
            // Without this check, each resume would stack another banner fragment in the same
            // container.
            if (fragment == null) {
                // Check if we can retrieve transition banner.
                Banner banner = TransitionHelper.getInstance().getTransitionBanner(mContext);
                // If the helper says a banner should show but returns none, nothing is added and
                // the check runs again on the next resume.
                if (banner != null) {
                    // commitAllowingStateLoss lets the transaction run even after the host has
                    // saved its state, accepting that the change may be lost if the activity is
                    // restored.
                    mChildFragmentManager.beginTransaction().add(R.id.dashboard_widget_transition, WidgetTransitionFragment.newInstance(banner), null).commitAllowingStateLoss();
                }
            }
        } else {
            // Remove transition banner (if necessary).
            if (fragment != null) {
                mChildFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Adds widgets in list order. Entries with a null type or an unmatched type are skipped, and
     * so is "today" when ApptimizeHelper reports it disabled. For example, types ["today",
     * "search", "block"] with today enabled add a today fragment and a deck fragment to the
     * holder, and also set up the search button.
     */
    private void createWidgets(List<DashboardWidgetAsset> dashboardWidgets) {
        Debug.v("dashboardWidgets: %s", dashboardWidgets);
        for (DashboardWidgetAsset dashboardWidget : dashboardWidgets) {
            String widgetType = dashboardWidget.getWidgetType();
            if (widgetType != null) {
                Fragment fragment = null;
                switch (widgetType) {
                    // The today widget is the only one built without the navigation item.
                    case "today":
                        if (!ApptimizeHelper.isTodayWidgetDisabled(mContext)) {
                            fragment = WidgetTodayFragment.newInstance(dashboardWidget);
                        }
                        break;
                    case "directory":
                        fragment = WidgetDirectoryFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "social_proof":
                        fragment = WidgetSocialProofFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "carousel":
                        fragment = WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "custom_quiz":
                        fragment = WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "messages_marquee":
                        fragment = WidgetMessagesMarqueeFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "reference":
                        fragment = WidgetReferenceFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "possibility_of_passing":
                        fragment = WidgetPossibilityOfPassingFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "resume":
                        fragment = WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "tiles":
                        fragment = WidgetTilesFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "media_library":
                        fragment = WidgetLibraryFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "countdown":
                        fragment = WidgetCountdownFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "search":
                        // Search changes the coordinator layout instead of adding a fragment, so
                        // fragment stays null and the add below is skipped.
                        setupSearchWidget();
                        break;
                    case "recommended_queue":
                        fragment = WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    // Both types fall through to the same deck fragment.
                    case "showcase":
                    case "block":
                        fragment = WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                    case "test_prep":
                        fragment = WidgetTestPrepFragment.newInstance(mNavigationItemAsset, dashboardWidget);
                        break;
                }
                // fragment is still null for search, for a disabled today widget, and for any type
                // not listed above.
                if (fragment != null) {
                    mChildFragmentManager.beginTransaction().add(R.id.dashboard_widgets_holder, fragment, null).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * The container lookup makes this idempotent, so repeated resumes add the onboarding fragment
     * only once.
     */
    private void displayOnboardTasksBanner() {
        Debug.v();
        Fragment fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_onboarding_tasks);
        // Display fragment.
        if (fragment == null) {
            mChildFragmentManager.beginTransaction().add(R.id.dashboard_widget_onboarding_tasks, WidgetOnboardingTasksFragment.newInstance(mNavigationItemAsset), null).commitAllowingStateLoss();
        }
    }

    /**
     * The navigation item is stored in the arguments under "key_navigation_item_asset", so it
     * survives recreation. onCreate passes this same bundle to the loader.
     */
    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        DashboardWidgetFragment fragment = new DashboardWidgetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets up the floating action button with the search icon and the search widget colour.
     * Passing this fragment as the ViewActions listener routes the button's click to
     * onButtonPrimaryClick.
     */
    private void setupSearchWidget() {
        Debug.v();

        if (mCustomCoordinatorLayout != null) {
            mCustomCoordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB, null, this);
            mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(mContext));
        }
    }

    /* ViewActions Methods */

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
        // Not Used
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
        // The primary button is the search button set up in setupSearchWidget.
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable asset) {
        Debug.v();
        // Not Used
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset asset) {
        Debug.v();
        // Not Used
    }

    @Override
    public void sendMenuAnalytics(int stringRes) {
        Debug.v();
        // Not Used
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        // Not Used
    }

    @Override
    public void updateView(int index) {
        Debug.v();
        // Not Used
    }

    /* End: ViewActions Methods */

    /* Activity LifeCycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // initLoader reuses an existing loader with this id if there is one, and forceLoad starts
        // loading at once. The arguments reach DashboardWidgetLoader through onCreateLoader.
        mLoaderManager.initLoader(LOADER_DASHBOARD, getArguments(), this).forceLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Bundle.getInt returns 0 for a missing key, so a bundle without "key_dashboard_index" is
        // also treated as the first dashboard and gets both banners.
        int dashboardIndex = mNavigationItemAsset.getExtraBundle().getInt("key_dashboard_index");
        Debug.v("dashboardIndex: %d", dashboardIndex);
        if (dashboardIndex == 0) {
            displayOnboardTasksBanner();
            checkForTransitionBanner();
        }
    }

    /* Views */

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);
        // setupSearchWidget needs this reference; if the layout has no such view, the search
        // button is never set up.
        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
        return mView;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_DASHBOARD:
                return new DashboardWidgetLoader(mContext, args);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_DASHBOARD:
                List<DashboardWidgetAsset> dashboardWidgets = (List<DashboardWidgetAsset>) data;
                // After a recreation the child fragment manager has brought the widgets back.
                if (mChildFragmentManager.findFragmentById(R.id.dashboard_widgets_holder) == null) {
                    createWidgets(dashboardWidgets);
                } else {
                    // The search button lives in the new view and is not restored with the widgets.
                    for (DashboardWidgetAsset dashboardWidget : dashboardWidgets) {
                        // Calling equals on the constant means a widget with a null type is
                        // skipped instead of throwing.
                        if ("search".equals(dashboardWidget.getWidgetType())) {
                            setupSearchWidget();
                        }
                    }
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

}
