package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * One page of the flashcard pager: shows the question side of a card and, once answered, the
 * answer side. Submitting stores the answer and moves a quiz's progress on. A card handed in with
 * its id alone is loaded here.
 */
public class QuestionContainerFragment extends BaseFragment {

    protected FlashcardAsset mFlashcardAsset;
    protected CategoryAsset mCategoryAsset;

    /**
     * When the question side was shown, for the time taken to answer.
     */
    private long mShownAt;

    public static QuestionContainerFragment newInstance(int position, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FlashcardAsset flashcardAsset,
                                                        boolean hasPrevious, boolean hasNext) {
        QuestionContainerFragment fragment = new QuestionContainerFragment();
        fragment.setArguments(createArguments(position, navigationItemAsset, flashcardAsset, hasPrevious, hasNext));
        return fragment;
    }

    static Bundle createArguments(int position, NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, boolean hasPrevious, boolean hasNext) {
        Bundle args = new Bundle();
        args.putInt(AssetPagerAdapter.KEY_INDEX, position);
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putBoolean(AssetPagerAdapter.KEY_NAV_PREVIOUS, hasPrevious);
        args.putBoolean(AssetPagerAdapter.KEY_NAV_NEXT, hasNext);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlashcardAsset = requireArguments().getParcelable("key_flashcard");
        if (mFlashcardAsset.getQuestionType() == null) {
            FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(mContext, mFlashcardAsset.getId(), mFlashcardAsset.getCategoryId());
            if (flashcardAsset != null) {
                mFlashcardAsset = flashcardAsset;
            }
        }
        if (mFlashcardAsset.getFlashcardState() == null) {
            mFlashcardAsset.setFlashcardState(new FlashcardState(mFlashcardAsset.getId(), mFlashcardAsset.getCategoryId(),
                    FlashcardStatus.getInstance(mContext).unanswered));
        }
        mCategoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), mFlashcardAsset.getCategoryId(), false, false);
        if (mCategoryAsset == null) {
            mCategoryAsset = new CategoryAsset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = new FrameLayout(mContext);
        mView.setId(R.id.flashcard_container);
        if (getCurrentPage() == null) {
            showPage(mFlashcardAsset.getCorrect() != null);
        } else if (mShownAt == 0) {
            mShownAt = System.currentTimeMillis();
        }
        return mView;
    }

    @Override
    public void updateView(int reason) {
        Fragment page = getCurrentPage();
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).updateView(reason);
        }
    }

    /**
     * The page shown: the question or the answer side.
     */
    @Nullable
    Fragment getCurrentPage() {
        return getChildFragmentManager().findFragmentById(R.id.flashcard_container);
    }

    /**
     * The side of the card for the page: the answer side or the question side.
     */
    @NonNull
    Fragment createPage(boolean back) {
        Bundle args = SuperFlashcardFragment.createArguments(mFlashcardAsset, mCategoryAsset,
                requireArguments().getBoolean(AssetPagerAdapter.KEY_NAV_PREVIOUS), requireArguments().getBoolean(AssetPagerAdapter.KEY_NAV_NEXT));
        Fragment page = back ? new FlashcardBackFragment() : new FlashcardFrontFragment();
        page.setArguments(args);
        return page;
    }

    void showPage(boolean back) {
        Debug.v("back: %b", back);
        mShownAt = System.currentTimeMillis();
        getChildFragmentManager().beginTransaction().replace(R.id.flashcard_container, createPage(back)).commitNow();
    }

    /**
     * Turns the card: the question side submits the answer and shows the answer side; the answer
     * side shows the question again.
     */
    public void flip() {
        Fragment page = getCurrentPage();
        if (page instanceof SuperFlashcardFragment) {
            mFlashcardAsset = ((SuperFlashcardFragment) page).mFlashcardAsset;
        }
        boolean back = page instanceof FlashcardBackFragment;
        if (!back) {
            saveAnswer();
        }
        showPage(!back);
    }

    /**
     * Stores the answer on the card, marked green when correct and red when not, and moves an
     * in-progress quiz on to the next card, or completes it on the last one.
     */
    private void saveAnswer() {
        boolean correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        flashcardState.setCorrect(correct);
        flashcardState.setFlashcardStatusId(correct ? FlashcardStatus.getInstance(mContext).green : FlashcardStatus.getInstance(mContext).red);
        flashcardState.setTimeInSeconds((System.currentTimeMillis() - mShownAt) / 1000);
        AssetHelper.saveFlashcardState(mContext, mFlashcardAsset);
        StudyGoalHelper.checkStudyGoalCompletedForToday(mContext);

        CategoryStatus categoryStatus = CategoryStatus.getInstance(mContext);
        CategoryState categoryState = AssetHelper.loadCategoryState(mContext.getContentResolver(), mFlashcardAsset.getCategoryId());
        if (categoryState != null && categoryState.getCategoryStatusId() == categoryStatus.inProgress) {
            boolean last = !requireArguments().getBoolean(AssetPagerAdapter.KEY_NAV_NEXT);
            AssetHelper.updateCategoryState(mContext, categoryState, last ? categoryStatus.completed : categoryStatus.inProgress,
                    requireArguments().getInt(AssetPagerAdapter.KEY_INDEX) + 1, null);
        }
    }

    public void previousModel() {
        movePager(-1);
    }

    public void nextModel() {
        movePager(1);
    }

    /**
     * Moves the pager this page is in by the given number of pages.
     */
    void movePager(int delta) {
        if (mView != null && mView.getParent() instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) mView.getParent();
            viewPager.setCurrentItem(viewPager.getCurrentItem() + delta);
        }
    }
}
