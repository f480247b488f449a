package com.qualadex.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.loader.TopicLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;

/**
 * A topic: its content, its subtopics to open one by one, and its rating. The topic is the
 * navigation item's extra (e.g. an embedded or linked one), the first topic of a grouping extra
 * (an interactive case study) or else its resource. Its menu (the navigation group "topic_menu":
 * bookmark and note), action button (the topic's primary action, or a case study's questions), asset
 * tray and annotation overlay are those of the CustomCoordinatorLayout it lies in; the bookmark is made in the record the topic is embedded in (extra "key_source_asset")
 * when there is one.
 */
public class TopicFragment extends BaseFragment implements TopicAdapter.UiUpdate, CustomCoordinatorLayout.ViewActions {

    private static final int LOADER_TOPIC = 98;
    private static final String MENU_TOPIC = "topic_menu";

    private TopicAdapter mTopicAdapter;
    private LinearLayoutManager mLayoutManager;
    private TopicAsset mTopicAsset;
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A page of a topic pager: the topic as the navigation item's extra, and whether the pager has
     * pages before and after it.
     */
    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull TopicAsset topicAsset,
                                            boolean hasPrevious, boolean hasNext, int position) {
        NavigationItemAsset topicItem = new NavigationItemAsset(navigationItemAsset);
        topicItem.setResourceId(topicAsset.getId());
        topicItem.setExtraParcelable(topicAsset);
        TopicFragment fragment = newInstance(topicItem);
        fragment.getArguments().putBoolean(AssetPagerAdapter.KEY_NAV_PREVIOUS, hasPrevious);
        fragment.getArguments().putBoolean(AssetPagerAdapter.KEY_NAV_NEXT, hasNext);
        fragment.getArguments().putInt(AssetPagerAdapter.KEY_INDEX, position);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        mTopicAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
        recyclerView.setAdapter(mTopicAdapter);
        mCustomCoordinatorLayout = mView.findViewById(R.id.floating_action_menu_view);
        mCustomCoordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.NAVIGATION, MENU_TOPIC, this);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoaderManager.initLoader(LOADER_TOPIC, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        if (id == LOADER_TOPIC) {
            Parcelable extra = mNavigationItemAsset.getExtraParcelable();
            TopicAsset topicAsset = extra instanceof TopicAsset ? (TopicAsset) extra : new TopicAsset();
            if (extra instanceof GroupingAsset) {
                // an interactive case study opens the first topic of its grouping
                ArrayList<TopicAsset> topics = AssetHelper.loadGroupingTopics(mContext.getContentResolver(), ((GroupingAsset) extra).getId());
                if (!topics.isEmpty()) {
                    topicAsset = topics.get(0);
                }
                Debug.v("case study topic: %d", topicAsset.getId());
            } else if (!(extra instanceof TopicAsset)) {
                topicAsset.setId(mNavigationItemAsset.getResourceId());
            }
            return new TopicLoader(mContext, topicAsset);
        }
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_TOPIC) {
            mTopicAsset = (TopicAsset) data;
            // An embedded topic leaves the title of the screen it is embedded in.
            if (mTopicAsset != null && mTopicAsset.getTitle() != null && !mNavigationItemAsset.getExtraBundle().getBoolean("key_embedded")) {
                mTitle = Html.fromHtml(mTopicAsset.getTitle()).toString();
                if (isResumed()) {
                    setToolbarTitle(mTitle);
                }
            }
            if (mTopicAsset != null) {
                mCustomCoordinatorLayout.setSyncableAsset(mTopicAsset,
                        mNavigationItemAsset.getExtraBundle().getParcelable("key_source_asset"), null);
                AssetHelper.saveTopicState(mContext, mTopicAsset.getId(), "viewed");
                // an interactive case study offers its questions, any other topic its primary action
                if (mNavigationItemAsset.getExtraParcelable() instanceof GroupingAsset) {
                    mCustomCoordinatorLayout.updateButtonSecondary(getString(R.string.case_study_questions));
                } else {
                    mCustomCoordinatorLayout.updateButtonSecondary(mTopicAsset.getAssetAssociablePrimary());
                }
            }
            mTopicAdapter.updateData(mTopicAsset);
        }
    }

    /**
     * Brings the opened subtopic's header to the top of the list.
     */
    @Override
    public void onSubtopicExpand(@NonNull TopicAsset topicAsset) {
        int position = 1;
        for (TopicAsset subtopic : mTopicAsset.getSubTopics()) {
            if (subtopic == topicAsset) {
                break;
            }
            position += subtopic.isExpanded() ? 2 : 1;
        }
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Hands the topic's bookmark and note views to the reader's menu.
     */
    @Override
    public void onViewReady(@NonNull String viewName, @Nullable View view) {
        mCustomCoordinatorLayout.syncUi(viewName, view);
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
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
        // Not Used
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();
        Parcelable extra = mNavigationItemAsset.getExtraParcelable();
        if (extra instanceof GroupingAsset) {
            // the case study's questions, answered as its grouping's quiz
            Utils.openGrouping(mContext, new QuizGroupingAsset((GroupingAsset) extra));
        } else {
            Utils.openAssetAssociation(mContext, assetAssociable);
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Not Used
    }

    @Override
    public void sendMenuAnalytics(int stringRes) {
        Debug.v();
        // Not Used
    }
}
