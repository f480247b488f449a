/*
 * Lists only the owned categories of the item's category type as a multiple-choice list.
 * mCategoryAssets is kept in the same order as the rows, so a checked position maps to its
 * category. On save it gathers the flashcards of the checked categories and caps the requested
 * count at their total. It names the quiz after the number of saved user quizzes plus one, stores
 * a random subset of that size, and finishes the activity with RESULT_OK.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.WidgetCarouselLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Builds a quiz: the user picks owned categories of the navigation item's category type (its
 * resource) and a number of questions; saving stores a quiz of that many of their flashcards, at
 * random, and closes the screen with RESULT_OK.
 */
public class CustomQuizBuilderFragment extends BaseFragment {

    /**
     * Parallel to the list rows: index i holds the category shown at row i.
     */
    private final ArrayList<CategoryAsset> mCategoryAssets = new ArrayList<>();
    private ListView mListView;
    private EditText mCountView;

    public static CustomQuizBuilderFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CustomQuizBuilderFragment fragment = new CustomQuizBuilderFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_custom_quiz_builder, container, false);
        // The title comes from a product variable, falling back to the create_quiz string; the
        // subtitle falls back to empty text.
        mTitle = AssetHelper.loadProductVar(mContext, getString(R.string.custom_quiz_header_text), getString(R.string.create_quiz));
        ((TextView) mView.findViewById(R.id.subtitle)).setText(
                AssetHelper.loadProductVar(mContext, getString(R.string.custom_quiz_detail_text), ""));

        // Categories outside the purchased set are left out of both the list and mCategoryAssets.
        HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedCategoryIds;
        ArrayList<String> names = new ArrayList<>();
        for (CategoryAsset categoryAsset : AssetHelper.loadCategories(mContext.getContentResolver(), mNavigationItemAsset.getResourceId())) {
            if (purchasedCategoryIds.contains(categoryAsset.getId())) {
                mCategoryAssets.add(categoryAsset);
                names.add(categoryAsset.getName());
            }
        }
        mListView = mView.findViewById(R.id.list);
        mListView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
        mCountView = mView.findViewById(R.id.count);
        mView.findViewById(R.id.btn_save).setOnClickListener(this);
        return mView;
    }

    /**
     * Saves the quiz; with no flashcards picked it says to pick a category instead.
     */
    @Override
    public void onClick(View view) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        // Positions absent from the array read as false, so unchecked rows add nothing.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int position = 0; position < mCategoryAssets.size(); position++) {
            if (checked.get(position)) {
                // Flashcards are appended category by category in row order, before any shuffling.
                flashcardAssets.addAll(AssetHelper.loadFlashcards(mContext, mCategoryAssets.get(position).getId(), true));
            }
        }
        // NumberUtils.toInt gives 0 for empty or non-numeric text, so blank input reaches the
        // toast. Asking for 25 with 12 flashcards gives 12; "abc" or a negative number gives at
        // most 0.
        int count = Math.min(NumberUtils.toInt(mCountView.getText().toString()), flashcardAssets.size());
        Debug.v("flashcards: %d, count: %d", flashcardAssets.size(), count);
        if (count <= 0) {
            Toast.makeText(mContext, R.string.custom_quiz_pick_categories, Toast.LENGTH_SHORT).show();
            return;
        }
        // With 2 saved quizzes, the new one gets the number 3.
        String quizName = getString(R.string.custom_quiz_x, WidgetCarouselLoader.loadUserQuizzes(mContext).size() + 1);
        // subList is a view over the shuffled list; copying it into a new ArrayList hands the
        // saver a list of exactly count flashcards.
        AssetHelper.saveUserQuiz(mContext, quizName, new ArrayList<>(Utils.randomizeFlashcards(mContext, flashcardAssets).subList(0, count)));
        Activity activity = requireActivity();
        // The quiz list reloads from storage on its next resume, so the new quiz shows there on
        // return.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
