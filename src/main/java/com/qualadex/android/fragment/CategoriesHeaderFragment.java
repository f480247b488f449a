/*
 * Adds a header row with the navigation item's name to the parent's category list, and replaces
 * the parent's empty status binding with quiz progress per category. onCreateView relies on the
 * parent having inflated the layout and found mListView first. It then adds the header before
 * onResume sets any adapter.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.Collection;

/**
 * The quiz or flashcard categories of the navigation item's category type under a header with the
 * item's title, each with the user's progress through its flashcards.
 */
public class CategoriesHeaderFragment extends CategoriesFragment {

    public static CategoriesHeaderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CategoriesHeaderFragment fragment = new CategoriesHeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        TextView header = (TextView) inflater.inflate(R.layout.category_row_section, mListView, false);
        header.setText(mNavigationItemAsset.getName());
        // The header carries no data and is not selectable. It goes in here, before the parent's
        // onResume calls setAdapter.
        mListView.addHeaderView(header, null, false);
        return mView;
    }

    /**
     * The quiz status (e.g. "In Progress - 3 of 8 Completed") and a bar of the answered share.
     */
    @Override
    void bindStatus(@NonNull CategoryAsset categoryAsset, @NonNull TextView status, @NonNull ProgressMeter bar) {
        // Runs for each row as getView binds it, so each bound row loads its flashcards, counts
        // answers and reads its category state again.
        Collection<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcards(mContext, categoryAsset.getId(), true);
        long[] counts = QuizUtils.countAnswers(mContext, flashcardAssets);
        // With no stored state for the category, status id 0 is passed.
        CategoryState categoryState = AssetHelper.loadCategoryState(mContext.getContentResolver(), categoryAsset.getId());
        status.setText(QuizUtils.getQuizStatusText(mContext, categoryState != null ? categoryState.getCategoryStatusId() : 0,
                (int) counts[0], flashcardAssets.size(), (int) counts[1], counts[2]));
        bar.setColors(mContext, R.color.accent_one);
        // The bar fills by counts[0] out of the flashcard count; for example, 3 of 8 flashcards
        // fills three eighths.
        bar.updateProgressBar(false, flashcardAssets.size(), (int) counts[0]);
    }
}
