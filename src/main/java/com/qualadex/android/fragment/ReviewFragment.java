/*
 * Builds the review list for a quiz and reloads it each time the screen resumes. onResume asks
 * loadFlashcards for the cards, which picks a loader by the navigation destination, and sets a
 * fresh adapter whose rows show each question as HTML with the user's result on it. A tap on a row
 * hands that single card to openFlashcard, which builds a navigation item for the flashcard screen
 * and passes it to FragmentFactory. mListView is found in onCreateView and used in onResume, so it
 * relies on the usual fragment lifecycle order.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.UserQuizAsset;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The review of a quiz: its flashcards with the user's result on each (correct, incorrect or
 * unanswered); a tap opens the flashcard. The quiz is a category (the navigation item's resource),
 * a quiz grouping (its resource) or a quiz the user built (its id), by the review destination.
 */
public class ReviewFragment extends BaseFragment {

    private ListView mListView;

    public static ReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = mView.findViewById(R.id.list);
        mTitle = mNavigationItemAsset.getName();
        return mView;
    }

    /**
     * Reloads on every resume, so an answer changed on a flashcard shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<FlashcardAsset> flashcardAssets = loadFlashcards();
        Debug.v("flashcards: %d", flashcardAssets.size());
        // A new adapter on each resume, rather than an update of the old one, so the rows always
        // match the list just loaded.
        mListView.setAdapter(new ArrayAdapter<FlashcardAsset>(mContext, R.layout.simple_list_item, R.id.content, flashcardAssets) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                FlashcardAsset flashcardAsset = getItem(position);
                // Boolean, not boolean, because null marks a card with no answer: null gives
                // unanswered, TRUE correct and FALSE incorrect.
                Boolean correct = flashcardAsset.getCorrect();
                ((TextView) view.findViewById(R.id.content)).setText(Html.fromHtml(flashcardAsset.getQuestion()));
                ((TextView) view.findViewById(R.id.status)).setText(correct == null ? R.string.unanswered
                        : correct ? R.string.correct : R.string.incorrect);
                // Set on each bind, so a recycled row opens the card now at that position, not the
                // one it showed before.
                view.setOnClickListener(v -> openFlashcard(flashcardAsset));
                return view;
            }
        });
    }

    @NonNull
    private ArrayList<FlashcardAsset> loadFlashcards() {
        switch (mNavigationItemAsset.getNavigationDestination()) {
            // A user-built quiz is loaded by the item's id together with its flashcards; if it
            // isn't found, the review is empty instead of failing.
            case "internal_custom_quiz_review":
                UserQuizAsset userQuizAsset = AssetHelper.loadUserQuizWithFlashcards(mContext, mNavigationItemAsset.getId(), true);
                return userQuizAsset != null ? userQuizAsset.getFlashcardAssets() : new ArrayList<>();
            case "internal_quiz_grouping_review":
                // A bare grouping holding only the id and the purchase flag is what the helper
                // gets, and it fills that grouping's flashcards with their grouping state.
                QuizGroupingAsset quizGroupingAsset = new QuizGroupingAsset(new GroupingAsset());
                quizGroupingAsset.setId(mNavigationItemAsset.getResourceId());
                quizGroupingAsset.setPurchased(mNavigationItemAsset.isPurchased());
                AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(mContext, quizGroupingAsset);
                return quizGroupingAsset.getFlashcardAssets();
            default:
                // Any other destination is treated as a category, loaded by the resource id and
                // copied into an ArrayList as the return type needs.
                return new ArrayList<>(AssetHelper.loadFlashcards(mContext, mNavigationItemAsset.getResourceId(), false));
        }
    }

    private void openFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // The new item keeps this review's name as its title and carries the card's category id in
        // the extra int.
        navigationItemAsset.setNavigationDestination("flashcard");
        navigationItemAsset.setName(mNavigationItemAsset.getName());
        navigationItemAsset.setResourceId(flashcardAsset.getId());
        navigationItemAsset.setExtraInt(flashcardAsset.getCategoryId());
        // the card as loaded here, since a grouping's card is kept under its association id, not a category
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, new ArrayList<>(Collections.singletonList(flashcardAsset)),
                new ProgressMeterData(mContext, 1, 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null));
    }

    @Override
    public void updateView(int reason) {
        // Nothing to refresh on update; the list reloads in onResume.
        Debug.v();
    }
}
