/*
 * Shows the user's discussions in a vertical list, or a blank-state message when the loaded list
 * is empty or there is no network. Each onResume sets the toolbar title and, if the network is
 * available, restarts the discussions loader, so the list reloads every time the screen returns.
 * onLoadFinished passes a non-empty result to the adapter. The adapter is created in onCreate and
 * attached to the new RecyclerView in each onCreateView, so its data outlives the view.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.DiscussionsAdapter;
import com.qualadex.android.loader.DiscussionsLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class DiscussionsListFragment extends BaseFragment {

    /**
     * Loader id used both to create DiscussionsLoader and to recognise its result.
     */
    private static final int LOADER_DISCUSSIONS = 560;

    private DiscussionsAdapter mDiscussionsAdapter;
    private View mBlankStateHolder;
    private TextView mBlankStateTitle;
    private TextView mBlankStateSubtitle;

    public static DiscussionsListFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        DiscussionsListFragment fragment = new DiscussionsListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Uses views found in onCreateView, so it must run only after that. Only a non-empty load
     * result hides the holder again.
     */
    private void setBlankStateHolder(@NonNull final String title, @NonNull final String subtitle) {
        mBlankStateTitle.setText(title);
        mBlankStateSubtitle.setText(subtitle);
        mBlankStateHolder.setVisibility(View.VISIBLE);
    }

    /* View Actions */

    @Override
    public void onClick(View view) {
        // Not Used
    }

    @Override
    public void updateView(int position) {
        // Not Used
    }

    /* End: View Actions */

    /* Activity Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDiscussionsAdapter = new DiscussionsAdapter(mContext);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_DISCUSSIONS:
                return new DiscussionsLoader(mContext);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussions_list, container, false);
        // Set up recycler view.
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // This tells RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mDiscussionsAdapter);
        mBlankStateHolder = mView.findViewById(R.id.blank_state_holder);
        mBlankStateTitle = mView.findViewById(R.id.blank_state_title);
        mBlankStateSubtitle = mView.findViewById(R.id.blank_state_subtitle);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_DISCUSSIONS:
                ArrayList discussions = (ArrayList) data;
                // For an empty result the adapter is left as it was and only the blank state is
                // shown.
                if (discussions.size() != 0) {
                    mDiscussionsAdapter.updateData(discussions);
                    mBlankStateHolder.setVisibility(View.GONE);
                } else {
                    setBlankStateHolder(mContext.getString(R.string.pretty_quiet_in_here), mContext.getString(R.string.answer_a_question_to_see_discussions));
                }
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(mContext.getString(R.string.discussions));
        if (Utils.isNetworkAvailable(mContext)) {
            // restartLoader drops any previous result and loads again. It passes null arguments
            // because DiscussionsLoader is built with the context only.
            mLoaderManager.restartLoader(LOADER_DISCUSSIONS, null, this);
        } else {
            // When offline, no load starts. The blank state appears over whatever the adapter
            // already holds.
            setBlankStateHolder(getString(R.string.discussion_offline_dialog_title), getString(R.string.discussion_offline_dialog_text));
        }
    }

    /* End: Activity Lifecycle */

}
