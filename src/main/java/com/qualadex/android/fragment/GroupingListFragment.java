/*
 * Lists the groupings of one category type with the user's progress and purchase lock.
 * onCreateView sets up a RecyclerView with an inline adapter that reads mGroupingAssets directly.
 * onResume clears that list and refills it from a content provider query, marks each grouping
 * purchased when its category id is in the purchased set, adds quiz flashcards and grouping state
 * or case study info, and then notifies the adapter. The list is shared: onResume writes it and
 * the adapter only reads it.
 */
package com.qualadex.android.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.viewholder.BaseViewHolder;
import com.qualadex.android.viewholder.InteractiveCaseStudyListItem;
import com.qualadex.android.viewholder.QuizListItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The groupings placed in the categories of the navigation item's category type (its resource):
 * quiz groupings ("grouping_categories") or interactive case studies, each with the user's progress.
 * A grouping in a category the user does not own is locked.
 */
public class GroupingListFragment extends BaseFragment {

    /**
     * Any change to this list must be followed by notifyDataSetChanged, because the adapter reads
     * its size and items straight from here.
     */
    private final ArrayList<GroupingAsset> mGroupingAssets = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public static GroupingListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        GroupingListFragment fragment = new GroupingListFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The destination is fixed for the fragment, so every row in the list is of the same
        // holder kind.
        boolean quizzes = NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination());
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.plain_recycler_view, container, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // getItemViewType is not overridden, so viewType is always 0 and the holder class
                // depends only on quizzes.
                return quizzes ? new QuizListItem(mContext, parent) : new InteractiveCaseStudyListItem(mContext, parent);
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
                holder.bindAsset(mContext, mGroupingAssets.get(position));
            }

            @Override
            public int getItemCount() {
                return mGroupingAssets.size();
            }
        });
        mView = mRecyclerView;
        mTitle = mNavigationItemAsset.getName();
        return mView;
    }

    /**
     * Reloads on every resume, so progress made in a grouping shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean quizzes = NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination());
        HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedCategoryIds;
        // For a resource id of 7 the URI is CONTENT_URI/groupings/category_types/7.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI.buildUpon().appendPath("groupings").appendPath("category_types")
                .appendPath(String.valueOf(mNavigationItemAsset.getResourceId())).build();
        // Clearing first keeps repeated resumes from adding rows twice; if the query returns null
        // the list stays empty.
        mGroupingAssets.clear();
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"groupings.*", "product_associations.category_id"},
                null, null, "categories.number ASC, product_associations.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GroupingAsset groupingAsset = new GroupingAsset(cursor);
                // The projection asks for product_associations.category_id, which is read back by
                // its bare name; getColumnIndexOrThrow throws if that column is missing.
                groupingAsset.setPurchased(purchasedCategoryIds.contains(cursor.getInt(cursor.getColumnIndexOrThrow("category_id"))));
                if (quizzes) {
                    // The quiz wrapper replaces the plain asset in the list, so quiz holders are
                    // bound to a QuizGroupingAsset carrying its flashcards and state.
                    QuizGroupingAsset quizGroupingAsset = new QuizGroupingAsset(groupingAsset);
                    AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(mContext, quizGroupingAsset);
                    groupingAsset = quizGroupingAsset;
                } else {
                    InteractiveCaseStudyHelper.loadCaseStudyInfo(mContext, groupingAsset);
                }
                mGroupingAssets.add(groupingAsset);
            }
            cursor.close();
        }
        Debug.v("groupings: %d", mGroupingAssets.size());
        // A full rebind is used because the whole list has been rebuilt.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void updateView(int reason) {
        // Only logs; the data refresh happens in onResume.
        Debug.v();
    }
}
