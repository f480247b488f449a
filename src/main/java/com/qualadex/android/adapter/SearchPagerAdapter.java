/*
 * Gives each search-result tab held by BasePagerAdapter a ResultsFragment page and an icon chosen
 * from the tab's navigation destination. Each fragment gets its tab as a Parcelable argument. When
 * its view is created, it reads the tab back and lists the results through a
 * SearchResultsFragmentAdapter in a vertical RecyclerView with dividers. Because the base class
 * reports every page as POSITION_NONE, a new set of tabs makes the pager build these fragments
 * again.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * The tabs of search results: each page lists one tab's records through
 * {@link SearchResultsFragmentAdapter}.
 */
public class SearchPagerAdapter extends BasePagerAdapter {

    public SearchPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                              @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The tab goes into the fragment's arguments, so it is still there when the
        // FragmentManager recreates the fragment.
        return ResultsFragment.newInstance(mAssets.get(position));
    }

    @Nullable
    @Override
    public Drawable getPageDrawable(int position) {
        int drawableId;
        // "topics" gives the article icon, "attachments" the watch icon, and "flashcards",
        // "terminology" or "quizzes" the quiz icon. Any other value, e.g. "series", falls to the
        // series icon, while a null destination throws NullPointerException in the switch.
        switch (mAssets.get(position).getNavigationDestination()) {
            case "topics":
                drawableId = R.drawable.ic_deck_article_filled;
                break;
            case "attachments":
                drawableId = R.drawable.ic_deck_watch_filled;
                break;
            case "flashcards":
            case "terminology":
            case "quizzes":
                drawableId = R.drawable.ic_deck_quiz_filled;
                break;
            default:
                drawableId = R.drawable.ic_deck_series;
                break;
        }
        return ContextCompat.getDrawable(mContext, drawableId);
    }

    /**
     * One tab's list of results.
     */
    public static class ResultsFragment extends Fragment {

        /**
         * Stores the tab under FragmentFactory's shared navigation item key, the same key
         * onCreateView reads.
         */
        static ResultsFragment newInstance(@NonNull NavigationItemAsset tab) {
            ResultsFragment fragment = new ResultsFragment();
            Bundle args = new Bundle();
            args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, tab);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The inflated layout's root must be a RecyclerView, as it is cast directly.
            RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.plain_recycler_view, container, false);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            recyclerView.addItemDecoration(new RecyclerViewListDivider(requireActivity()));
            // Reads back the tab stored by newInstance; a fragment created without those arguments
            // fails in requireArguments.
            NavigationItemAsset tab = requireArguments().getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
            recyclerView.setAdapter(new SearchResultsFragmentAdapter(requireActivity(), tab));
            return recyclerView;
        }
    }
}
