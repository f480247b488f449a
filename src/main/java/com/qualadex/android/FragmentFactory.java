/*
 * Turns a NavigationItemAsset's destination string into either a new activity launch or a fragment
 * swap inside the current activity. The two-argument setFragment is the main entry. It handles
 * help-center, flashcard, card, attachment, quiz and search destinations itself, and passes every
 * other destination to the four-argument setFragment. That overload asks getNewActivityClass for a
 * target class and then decides between two paths. If the current activity can be reused,
 * getFragment builds the screen and commitFragment places it in R.id.container; otherwise
 * startActivity nests the item, any asset list and indexed extras in one Bundle under
 * KEY_INTENT_EXTRA. startDeeplinkNavigationItem and the showUpgradeScreen overloads record
 * purchase state and source properties on the item before entering the same switchboard, and
 * getFragment reads them back.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.PlayerActivity;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.CardsListFragment;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.fragment.ChecklistFragment;
import com.qualadex.android.fragment.CrossSellFragment;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.DiscussionsListFragment;
import com.qualadex.android.fragment.GroupingListFragment;
import com.qualadex.android.fragment.HKFragment;
import com.qualadex.android.fragment.ImportantDatesFragment;
import com.qualadex.android.fragment.LearningModulesListFragment;
import com.qualadex.android.fragment.LibraryFragment;
import com.qualadex.android.fragment.LibraryListFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.fragment.FentetecMessageFragment;
import com.qualadex.android.fragment.FentetecMessageStreamFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.SocialProofDetailsFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.TransitionMessageFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.UserProfileFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.HashMap;

import zendesk.configurations.Configuration;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Contains helper methods to handle activity and fragment construction.
 */
public class FragmentFactory
{
	/**
	 * Key for the NavigationItemAsset placed in each launch bundle built here.
	 */
	public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
	/**
	 * Key inside a navigation item's extra bundle; showUpgradeScreen stores the tapped asset here,
	 * which may be null.
	 */
	public static final String KEY_EXTRA_BUNDLE_ASSET = "key_extra_bundle_asset";
	/**
	 * Prefix for the varargs Parcelable extras: setFragment appends the index, so the first extra
	 * goes under "key_extras0" and the second under "key_extras1".
	 */
	public static final String KEY_EXTRAS = "key_extras";
	/**
	 * Key for the asset list that goes with ViewPager, player and exhibit launches; it may hold
	 * null.
	 */
	public static final String KEY_ASSETS = "key_assets";
	/**
	 * Single intent extra that carries the whole argument Bundle, so the launch arguments travel
	 * as one nested bundle rather than as separate top-level extras.
	 */
	public static final String KEY_INTENT_EXTRA = "key_intent_extra";
	/********************************************************/
	/**************** Activity Starters *********************/
	/********************************************************/
	public static void startHomeActivity(@NonNull Activity activity, @NonNull Intent intent, @Nullable SplashLoaderResults results)
	{
		Debug.v();
		// The splash results may be null and are stored unchanged in the home bundle.
		Bundle bundle = new Bundle();
		bundle.putParcelable("args_splash_loader_results", results);
		// If the launching intent carries no navigation item, a default item with destination
		// "internal_landing" is used, so the home activity always receives one.
		NavigationItemAsset navigationItem = Utils.getNavigationItemAssetFromIntent(activity, intent);
		if (navigationItem == null)
		{
			navigationItem = new NavigationItemAsset();
			navigationItem.setNavigationDestination("internal_landing");
		}
		else
		{
			// The shortcut event is tracked only when the intent already carried an item and has
			// the shortcut action; String.valueOf turns a missing data URI into the text "null".
			if ("com.qualadex.cdl.shortcuts".equalsIgnoreCase(intent.getAction()))
			{
				Debug.v("Opening app shortcut");
				HashMap<String, String> properties = new HashMap<>();
				properties.put(activity.getString(R.string.property_app_shortcut), String.valueOf(intent.getData()));
				Analytics.getInstance().trackEvent(R.string.event_opened_app_shortcut, properties);
			}
		}
		// This is the message id extra set by the Fentetec SDK. It is null when the app was
		// not opened from a message.
		navigationItem.setExtraString(intent.getStringExtra("com.fentetec.mobile.sdk.MESSAGE_ID"));
		// startActivity is passed a null item, so getRequestCode returns 0 and a plain launch is
		// used. The HomeWidgetActivity target adds the task-clearing flags.
		bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
		startActivity(activity, bundle, null, HomeWidgetActivity.class);
	}
	
	public static void startSearchTabActivity(@NonNull Activity activity, @Nullable ActivityOptions options, @NonNull NavigationItemAsset navigationItem)
	{
		// Goes straight to SearchActivity without asking getNewActivityClass; a null options
		// object passes a null Bundle, which means a default transition.
		Debug.v();
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra(KEY_INTENT_EXTRA, bundle);
		activity.startActivity(intent, options == null ? null : options.toBundle());
	}
	
	public static void startUserAccountActivityForResults(@NonNull Activity activity, @NonNull Intent intent, @Nullable String sourceType, int flag)
	{
		Debug.v();

		Bundle bundle = new Bundle();
		// getFragment's "user_account" branch later maps the flag value to the screen shown: 100
		// gives sign in, 101 sign up, 103 reset password, 104 update password, 105 welcome and 106
		// profile, and 0 is replaced by 106.
		NavigationItemAsset navigationItem = new NavigationItemAsset();
		navigationItem.setNavigationDestination("user_account");
		navigationItem.setExtraInt(flag);
		navigationItem.setExtraString(sourceType);
		bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);

		Intent userAccountIntent = new Intent(activity, UserAccountActivity.class);
		// The original intent's data URI and all of its extras are copied across. KEY_INTENT_EXTRA
		// is written afterwards, so it replaces any extra of the same name taken from the source
		// intent.
		userAccountIntent.setData(intent.getData());
		userAccountIntent.putExtras(intent);
		userAccountIntent.putExtra(KEY_INTENT_EXTRA, bundle);
		// The outcome comes back to the caller's onActivityResult under REQUEST_USER_ACCOUNT.
		activity.startActivityForResult(userAccountIntent, RequestCode.REQUEST_USER_ACCOUNT);
	}

	public static void startNewUserOnboardingForResults(@NonNull Activity activity, @NonNull String currentFragment, @Nullable String sourceType)
	{
		// The caller's fragment name becomes the destination itself, and the source is stored as
		// extra source rather than as the extra string that startUserAccountActivityForResults
		// uses.
		Bundle bundle = new Bundle();
		NavigationItemAsset navigationItem = new NavigationItemAsset();
		navigationItem.setNavigationDestination(currentFragment);
		navigationItem.setExtraSource(sourceType);
		navigationItem.setExtraInt(505);
		bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);

		Intent userAccountIntent = new Intent(activity, UserAccountActivity.class);
		userAccountIntent.putExtra(KEY_INTENT_EXTRA, bundle);
		// The outcome comes back under REQUEST_NEW_USER_ONBOARDING, separate from the account
		// request code.
		activity.startActivityForResult(userAccountIntent, RequestCode.REQUEST_NEW_USER_ONBOARDING);
	}
	
	public static void showUpgradeScreen(@NonNull Context context, @Nullable BaseAsset baseAsset, @Nullable String sourceType, @Nullable String sourceId)
	{
		Debug.v("baseAsset: %s", baseAsset);

		// id stays 0 and the analytics map stays empty unless baseAsset is a PurchaseOrderAsset; a
		// null asset or any other type gives resource id 0.
		int id = 0;
		HashMap<String, String> properties = new HashMap<>();
		if (baseAsset instanceof PurchaseOrderAsset)
		{
			PurchaseOrderAsset purchaseOrder = (PurchaseOrderAsset) baseAsset;
			id = purchaseOrder.getId();
			properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(id));
		}

		NavigationItemAsset navigationItem = new NavigationItemAsset();
		navigationItem.setNavigationDestination("upgrade");
		// The asset is stored even when it is null, so the key is always present in the extra
		// bundle.
		navigationItem.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, baseAsset);
		navigationItem.setResourceId(id);
		Bundle extraBundle = navigationItem.getExtraBundle();
		// putString records the key even when the value is null, so getFragment's containsKey
		// check finds it. The default navigation-item source type is therefore never applied to
		// items built here.
		extraBundle.putString(context.getString(R.string.property_source_type), sourceType);
		extraBundle.putString(context.getString(R.string.property_source_value), sourceId);

		// context must be an Activity, because the cast throws otherwise. The "upgrade"
		// destination falls to the default branch and then to the Tiers or plain upgrade activity;
		// the analytics event is sent after the navigation call returns.
		FragmentFactory.setFragment((Activity) context, navigationItem);
		Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade, properties);
	}

	public static void showUpgradeScreen(@NonNull Context context, @Nullable String sourceType, @Nullable String sourceId)
	{
		// Convenience overload with no asset, so resource id 0 and no purchase-order property.
		showUpgradeScreen(context, null, sourceType, sourceId);
	}
	
	public static void showUpgradeScreen(@NonNull Context context)
	{
		// Convenience overload with no asset and null source type and value; the null values still
		// mark the source keys as present.
		showUpgradeScreen(context, null, null);
	}
	
	/********************************************************/
	/**************** Asset Handlers ************************/
	/********************************************************/
	
	/**
	 * The central switchboard for handling
	 * app navigation.  Opens activities, tabs, etc.
	 *
	 * @param activity The activity from which this is called.
	 * @param navigationItem The navigation item to be opened.
	 */
	public static void setFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem)
	{
		Debug.v(navigationItem);
		// A String switch on a null destination throws NullPointerException, so callers must set a
		// destination.
		switch (navigationItem.getNavigationDestination())
		{
			case "zendesk":
				// Both help-center destinations open library screens directly with the shared
				// config from createZendeskConfig and never reach the activity/fragment routing.
				HelpCenterActivity.builder().show(activity, createZendeskConfig(activity));
				Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_help_center);
				break;
			case "zendesk_tickets":
				RequestListActivity.builder().show(activity, createZendeskConfig(activity));
				Analytics.getInstance().trackEvent(R.string.event_tapped_on_zendesk_tickets);
				break;
			case "flashcard":
			case "internal_discussion_flashcard":
			case "term":
				// A placeholder card holding only the resource id as card id and the extra int as
				// category id is wrapped in a one-item list. The meter starts with total 1 and
				// every count 0, and it travels as extras index 0.
				FlashcardAsset flashcard = new FlashcardAsset();
				flashcard.setId(navigationItem.getResourceId());
				flashcard.setCategoryId(navigationItem.getExtraInt());
				ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
				flashcards.add(flashcard);
				ProgressMeterData progressMeterData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, 0, 0, false,
																			FlashcardStatus.getInstance(activity).unanswered, null);
				// A non-null asset list makes getNewActivityClass choose ViewPagerActivity for
				// these destinations.
				setFragment(activity, navigationItem, flashcards, progressMeterData);
				break;
			case "flashcard_quickstart":
			case "flashcard_category":
				// Resource id 0 means there is no category or type to load, so nothing opens and
				// no upgrade screen is shown.
				if (navigationItem.getResourceId() == 0)
				{
					break;
				}
				CategoryAsset category = new CategoryAsset();
				// Quickstart reads the resource id as a category type with category id 0, while
				// category reads it as a category id with type 0. For example,
				// flashcard_quickstart with resource id 7 gives id 0 and type 7.
				switch (navigationItem.getNavigationDestination())
				{
					case "flashcard_quickstart":
						category.setId(0);
						category.setCategoryTypeId(navigationItem.getResourceId());
						break;
					case "flashcard_category":
						category.setId(navigationItem.getResourceId());
						category.setCategoryTypeId(0);
						break;
				}
				Debug.v("categoryId: %d, categoryTypeId: %d", category.getId(), category.getCategoryTypeId());
				flashcards = new ArrayList<>();
				// Subcategories are loaded recursively under the category id, which is 0 for
				// quickstart. The category itself is added only when its id is nonzero, so
				// quickstart searches only the loaded subcategories.
				ArrayList<CategoryAsset> subcategories = AssetHelper.loadCategorySubcategoriesRecursive(activity.getContentResolver(), category.getId());
				if (category.getId() != 0)
				{
					subcategories.add(category);
				}
				PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(activity).getPurchaseData();
				for (CategoryAsset subcategory : subcategories)
				{
					// If category type is not 0, only get the categories with the same category type.
					if (category.getCategoryTypeId() != 0 && category.getCategoryTypeId() != subcategory.getCategoryTypeId())
					{
						continue;
					}
					// Only categories present in the purchase data contribute cards; each one
					// loads its own flashcards.
					if (purchaseData.purchasedCategoryIds.contains(subcategory.getId()))
					{
						flashcards.addAll(AssetHelper.loadFlashcards(activity, subcategory.getId(), false));
					}
				}
				// An empty result, whether from no matching purchased categories or from no cards
				// in them, sends the user to the upgrade screen instead.
				if (flashcards.size() > 0)
				{
					if (TourHelper.isTourEnabled(activity, "category_onboarding", navigationItem.getResourceId()))
					{
						// The onboarding marker travels in the extra string when the category tour
						// is enabled for this resource id.
						navigationItem.setExtraString("key_onboarding_flow");
					}
					flashcards = Utils.randomizeFlashcards(activity, flashcards);
					// The meter is built from the randomized list so that its total matches the
					// size of the list actually shown.
					progressMeterData = new ProgressMeterData(activity, flashcards.size(), 0, 0, 0, 0, 0, false,
																			  FlashcardStatus.getInstance(activity).unanswered, null);
					setFragment(activity, navigationItem, flashcards, progressMeterData);
				}
				else
				{
					showUpgradeScreen(activity);
				}
				break;
			case "card":
				// The card is loaded by resource id and handed to Utils.openCardAsset, bypassing
				// activity selection.
				Utils.openCardAsset(activity, AssetHelper.loadCardAsset(activity, navigationItem.getResourceId()));
				break;
			case "attachment":
				AttachmentAsset attachment = AssetHelper.loadAttachment(activity.getContentResolver(), navigationItem.getResourceId());
				// An attachment id that loads nothing leaves the screen unchanged.
				if (attachment != null)
				{
					MediaHelper.startMediaAttachments(activity, attachment, null);
				}
				break;
			case "quiz":
			case "internal_user_quiz_item_quiz_style":
			case "internal_user_quiz_item_questions_style":
				// Every quiz-style destination is delegated to QuizUtils with the item's resource
				// id.
				QuizUtils.checkForQuizStart(activity, navigationItem, navigationItem.getResourceId());
				break;
			case "topic_categories":
			case "topics":
			case "bookmarks":
				// These three go straight to SearchActivity, the same class getNewActivityClass
				// would choose, but through the dedicated starter.
				startSearchTabActivity(activity, null, navigationItem);
				break;
			default:
				// Any other destination goes to the four-argument overload with null assets and no
				// extras, so the target is chosen from the destination alone.
				setFragment(activity, navigationItem, null);
				break;
		}
	}
	
	public static void startDeeplinkNavigationItem(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem)
	{
		Debug.v(navigationItem);
		
		// Mark the navigation item as purchased if it is contained
		// in the list of purchased navigation items.
		ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItems(activity,
																						 navigationItem.getNavigationDestination(),
																						 navigationItem.getResourceId());
		PurchaseOrderHelper.Data purchaseDate = PurchaseOrderHelper.getInstance(activity).getPurchaseData();
		for (NavigationItemAsset item : navigationItems)
		{
			if (purchaseDate.purchasedNavigationItemIds.contains(item.getId()))
			{
				Debug.v("item is purchased");
				navigationItem.setPurchased(true);
				break;
			}
		}

		// The resource id is stored as an int under the source-value key; showUpgradeScreen stores
		// a string under the same key.
		navigationItem.getExtraBundle().putInt(activity.getString(R.string.property_source_value), navigationItem.getResourceId());

		switch (navigationItem.getNavigationDestination())
		{
			case "topic":
				// A topic id that loads nothing shows a toast and stops. A topic that exists but
				// is not purchased shows the upgrade screen with the deeplink source and the id as
				// source value; only purchased topics continue.
				TopicAsset topic = AssetHelper.loadTopicAsset(activity, navigationItem.getResourceId());
				if (topic == null)
				{
					Toast.makeText(activity, activity.getString(R.string.topic_id_doesnt_exist, navigationItem.getResourceId()), Toast.LENGTH_LONG).show();
					return;
				}
				else if (!PurchaseOrderHelper.getInstance(activity).getPurchaseData().purchasedTopicIds.contains(navigationItem.getResourceId()))
				{
					FragmentFactory.showUpgradeScreen(activity, activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink), String.valueOf(navigationItem.getResourceId()));
					return;
				}
				break;
			// Each upgrade-style deeplink records its own source type here, so getFragment keeps
			// it instead of writing the navigation-item default.
			case "upgrade_subscription":
				navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_subscription_upgrade_deeplink));
				break;
			case "purchase_order":
				navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_purchase_order_deeplink));
				break;
			case "upgrade":
				navigationItem.getExtraBundle().putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_deeplink));
				break;
		}
		// Destinations not matched above pass through unchanged, apart from the purchase flag and
		// source value set earlier.
		setFragment(activity, navigationItem);
	}
	
	private static int getRequestCode(@Nullable NavigationItemAsset navigationItem)
	{
		// Only the custom quiz builder and questionnaire get a nonzero code. A return of 0 means
		// no result is wanted; it both forces a new activity in setFragment and selects a plain
		// startActivity.
		if (navigationItem != null && navigationItem.getNavigationDestination() != null)
		{
			// Determine request code.
			switch (navigationItem.getNavigationDestination())
			{
				case "internal_user_quiz_builder":
					return RequestCode.REQUEST_CUSTOM_QUIZ_BUILDER;
				case "questionnaire":
					return RequestCode.REQUEST_QUESTIONNAIRE;
				default:
					break;
			}
		}
		return 0;
	}

	public static void setFragment(@Nullable Activity activity, @Nullable NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets, @Nullable Parcelable... extras)
	{
		Debug.v("Activity: %s, navigationItem: %s", activity, navigationItem);
		// A null activity or item, or the "internal_undefined" destination, makes the call a
		// no-op.
		if (activity == null || navigationItem == null || "internal_undefined".equals(navigationItem.getNavigationDestination()))
		{
			return;
		}
		
		// The target is null only when there are no assets and the destination is null or "email";
		// the email case has already started its own intent.
		Class<?> target = getNewActivityClass(activity, navigationItem, assets);
		Debug.v("class: %s, target: %s", activity.getClass(), target);
		
		if (target == null)
		{
			return;
		}
		
		// The current activity is reused only if it is exactly the target class, is not a
		// ViewPagerActivity, and either needs no result or was itself started for a result (&&
		// binds tighter than ||). For example, a QuestionnaireActivity opened with plain
		// startActivity that navigates to "questionnaire" starts a new one, because
		// getCallingActivity is null.
		boolean hasFragmentArgs = true;
		// Examine source and destination activities class types.
		if (activity instanceof ViewPagerActivity || activity.getClass() != target ||
			// Look for navigation item that requires an ActivityResult.
			getRequestCode(navigationItem) != 0 && activity.getCallingActivity() == null)
		{
			hasFragmentArgs = false;
		}
		
		if (hasFragmentArgs)
		{
			// The fragment path uses only the navigation item, so any assets and extras passed in
			// are not forwarded.
			commitFragment(activity, navigationItem);
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItem);
			// A null asset list is stored as null under KEY_ASSETS.
			bundle.putParcelableArrayList(KEY_ASSETS, assets);
			if (extras != null)
			{
				// Each extra is keyed by its position, so receivers read the extras back by index.
				for (int index = 0, length = extras.length; index < length; index++)
				{
					Parcelable extra = extras[index];
					bundle.putParcelable(KEY_EXTRAS + index, extra);
				}
			}			
			startActivity(activity, bundle, navigationItem, target);
		}
	}
	
	@Nullable
	public static Class<?> getNewActivityClass(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem, @Nullable ArrayList<? extends BaseAsset> assets)
	{
		Debug.v(navigationItem);
		
		Class<?> target = null;
		
		// A non-null asset list decides by destination among player, exhibit and the ViewPager
		// default, even for destinations that would otherwise open another activity.
		if (assets != null)
		{
			switch (navigationItem.getNavigationDestination())
			{
				case "internal_player":
					target = PlayerActivity.class;
					break;
				case "internal_exhibit":
					target = ExhibitTabActivity.class;
					break;
				default:
					target = ViewPagerActivity.class;
					break;
			}
		}
		else if (navigationItem.getNavigationDestination() != null)
		{
			switch (navigationItem.getNavigationDestination())
			{
				case "quiz":
					// Quiz requires ViewPager.
					target = ViewPagerActivity.class;
					break;
				case "questionnaire":
					target = QuestionnaireActivity.class;
					break;
				case "home":
				case "home_reference":
					target = HomeWidgetActivity.class;
					break;
				case "internal_transitions_message":
					target = TransitionActivity.class;
					break;
				case "upgrade_subscription":
				case "purchase_order":
				case "upgrade":
					// The upgrade activity depends on the app's purchase order type name; only an
					// exact match of "Tiered Pricing" selects the tiered screen.
					target = "Tiered Pricing".equals(com.qualadex.android.model.App.getInstance(activity).getPurchaseOrderTypeName()) ?
							 TiersUpgradeActivity.class : UpgradeActivity.class;
					break;
				case "search":
				case "topic_categories":
				case "topics":
				case "bookmarks":
					target = SearchActivity.class;
					break;
				case "topic":
					// A topic whose extra parcelable is a TopicAsset of type "Case Study" opens
					// the interactive case study activity; every other topic opens ViewActivity.
					Object obj = navigationItem.getExtraParcelable();
					if (obj instanceof TopicAsset && "Case Study".equals(((TopicAsset) obj).getTopicType()))
					{
						target = InteractiveCaseStudyActivity.class;
						break;
					}
					target = ViewActivity.class;
					break;
				case "interactive_case_study":
					target = InteractiveCaseStudyActivity.class;
					break;
				case "grad_date":
				case "grad_status":
				case "exam_date":
				case "user_account":
					target = UserAccountActivity.class;
					break;
				case "internal_humankit":
					target = HKActivity.class;
					break;
				case "email":
					// Starts the support email intent and leaves target null, so setFragment
					// returns without launching anything else.
					new Utils.SupportEmailIntentBuilder(activity).startIntent();
					break;
				case "learning_module":
					target = LearningModuleActivity.class;
					break;
				default:
					// Any unlisted destination still gets ViewActivity; which screen appears then
					// depends on getFragment for that destination.
					target = ViewActivity.class;
					break;
			}
		}

		return target;
	}
	
	private static void startActivity(@NonNull Activity activity, @NonNull Bundle bundle, @Nullable NavigationItemAsset navigationItem, @NonNull Class<?> target)
	{
		Debug.v();
		
		// The routing bundle is nested under the single KEY_INTENT_EXTRA extra.
		Intent intent = new Intent(activity, target);
		intent.putExtra(KEY_INTENT_EXTRA, bundle);
		
		if (target == HomeWidgetActivity.class)
		{
			// The home activity is started as the root of a new, cleared task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		// A null item, as passed from startHomeActivity, gives code 0 and a plain launch.
		int requestCode = getRequestCode(navigationItem);
		if (requestCode != 0)
		{
			activity.startActivityForResult(intent, requestCode);
		}
		else
		{
			activity.startActivity(intent);
		}
	}

	private static void commitFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem)
	{
		Debug.v();
		// The activity must be a FragmentActivity, because the cast throws otherwise.
		FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		Fragment fragment = getFragment(activity, navigationItem);
		commitFragment(fragmentManager, fragment);
	}
	
	/**
	 * Replaces the contents of R.id.container and pushes the transaction onto the back stack,
	 * using the fragment's simple class name as both tag and back-stack name, so Back returns to
	 * the previous fragment. commitAllowingStateLoss lets the commit run after the state is saved,
	 * in which case the change may not survive a restore.
	 */
	public static void commitFragment(@NonNull FragmentManager fragmentManager, @Nullable Fragment fragment)
	{
		Debug.v(fragment);
		if (fragment != null)
		{
			String name = fragment.getClass().getSimpleName();
			fragmentManager.beginTransaction().replace(R.id.container, fragment, name).addToBackStack(name).commitAllowingStateLoss();
		}
		else
		{
			// A null fragment from getFragment only produces a log entry and leaves the container
			// unchanged.
			Debug.v("No fragment specified");
		}
	}
	
	@Nullable
	public static Fragment getFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItem)
	{
		Debug.v("NavigationItem: %s", navigationItem);
		BaseFragment fragment = null;
		// A null destination throws in this String switch, so callers must set a destination.
		switch (navigationItem.getNavigationDestination())
		{
			case "internal_social_proof_details":
				fragment = SocialProofDetailsFragment.newInstance(navigationItem);
				break;
			case "home_reference":
			case "home":
			case "dashboard":
				fragment = DashboardWidgetFragment.newInstance(navigationItem);
				break;
			case "about":
				fragment = AboutFragment.newInstance(navigationItem, navigationItem.getResourceId());
				break;
			case "internal_humankit":
				fragment = HKFragment.newInstance(navigationItem);
				break;
			case "progress":
				fragment = ProgressFragment.newInstance(navigationItem, null);
				break;
			case "user_account":
				// Extra int 0 is rewritten to 106, the profile screen, on the item itself, so
				// later readers see 106. A value not listed below leaves the fragment null.
				if (navigationItem.getExtraInt() == 0)
				{
					navigationItem.setExtraInt(106);
				}
				switch (navigationItem.getExtraInt())
				{
					case 100:
						fragment = SignInFragment.newInstance(navigationItem);
						break;
					case 101:
						fragment = SignUpFragment.newInstance(navigationItem);
						break;
					case 103:
						fragment = ResetPasswordFragment.newInstance(navigationItem);
						break;
					case 104:
						fragment = UpdatePasswordFragment.newInstance(navigationItem);
						break;
					case 105:
						fragment = WelcomeFragment.newInstance(navigationItem);
						break;
					case 106:
						fragment = UserProfileFragment.newInstance(navigationItem);
						break;
				}
				break;
			case "topic":
			case "interactive_case_study":
				fragment = TopicFragment.newInstance(navigationItem);
				break;
			case "quizzes":
			case "quiz_categories":
			case "term_categories":
			case "flashcard_categories":
				fragment = CategoriesHeaderFragment.newInstance(navigationItem);
				break;
			case "attachment_categories":
				fragment = CategoriesFragment.newInstance(navigationItem);
				break;
			case "deck":
				fragment = CardsListFragment.newInstance(navigationItem);
				break;
			case "library":
				fragment = LibraryFragment.newInstance(navigationItem);
				break;
			case "interactive_case_studies":
				fragment = GroupingListFragment.newInstance(navigationItem);
				break;
			case "internal_checklist":
				fragment = ChecklistFragment.newInstance(navigationItem);
				break;
			case "internal_library_list":
				fragment = LibraryListFragment.newInstance(navigationItem);
				break;
			case "grad_status":
				navigationItem.setExtraSource("grad_status");
				// Falls through to show the important dates screen.
			case "grad_date":
			case "exam_date":
				fragment = ImportantDatesFragment.newInstance(navigationItem);
				break;
			case "attachments":
				fragment = AttachmentsListFragment.newInstance(navigationItem);
				break;
			case "internal_quiz_grouping_review":
			case "internal_quiz_review":
			case "internal_custom_quiz_review":
				fragment = ReviewFragment.newInstance(navigationItem);
				break;
			case "upgrade":
			case "upgrade_subscription":
			case "purchase_order":
				// Set source type, unless showUpgradeScreen or startDeeplinkNavigationItem set it.
				Bundle extraBundle = navigationItem.getExtraBundle();
				// containsKey is true even when an earlier caller stored null, so only items with
				// no source key at all receive the navigation-item default.
				if (!extraBundle.containsKey(activity.getString(R.string.property_source_type)))
				{
					extraBundle.putString(activity.getString(R.string.property_source_type), activity.getString(R.string.property_upgrade_screen_source_upgrade_navigation_item));
				}
				// SubscriptionHelper chooses the upgrade fragment for all three upgrade
				// destinations.
				fragment = SubscriptionHelper.getSubscriptionUpgradeFragment(activity, navigationItem);
				break;
			case "custom_quiz":
				fragment = CustomQuizListFragment.newInstance(navigationItem);
				break;
			case "internal_user_quiz_builder":
				fragment = CustomQuizBuilderFragment.newInstance(navigationItem);
				break;
			case "messages":
				fragment = FentetecMessageStreamFragment.newInstance(navigationItem);
				break;
			case "internal_fentetec_message":
				fragment = FentetecMessageFragment.newInstance(navigationItem);
				break;
			case "internal_transitions_message":
				fragment = TransitionMessageFragment.newInstance(navigationItem);
				break;
			case "discussions":
				fragment = DiscussionsListFragment.newInstance(navigationItem);
				break;
			case "cross_sells":
				fragment = CrossSellFragment.newInstance(navigationItem);
				break;
			case "learning_module_categories":
				fragment = CategoriesFragment.newInstance(navigationItem);
				break;
			case "learning_modules":
				fragment = LearningModulesListFragment.newInstance(navigationItem);
				break;
			case "navigation_group":
				fragment = NavigationFragment.newInstance(navigationItem, navigationItem.getResourceId());
				break;
			case "grouping_categories":
				fragment = GroupingListFragment.newInstance(navigationItem);
				break;
			// Unlisted destinations return null, which commitFragment logs and ignores.
			default:
				break;
		}
		Debug.v(fragment);
		return fragment;
	}
	
	/**
	 * Zendesk
	 */
	private static Configuration createZendeskConfig(@NonNull Activity activity)
	{
		// The same request configuration, tagged with the platform string and a fixed build tag,
		// is passed to both the help center and the ticket list screens.
		return RequestActivity.builder()
				.withTags(
						activity.getString(R.string.api_header_platform_android),
						"6.28.5217"
				)
				.config();
	}
}
