package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * Flashcard screen shown as a list. Previous, next and flip are delegated to the parent fragment.
 */
public abstract class BaseFlashcardFragment extends SuperFlashcardFragment {

    /**
     * Has previous model
     */
    protected boolean bHasPrevious;

    /**
     * Has next model
     */
    protected boolean bHasNext;

    /**
     * Observer to watch for data set changes.
     */
    private RecyclerView.AdapterDataObserver mAdapterObserver;

    /**
     * Layout manager for the list.
     */
    protected LinearLayoutManager mLinearLayoutManager;

    /**
     * Adapter for the recyclerview.
     */
    protected FlashcardAdapter mFlashcardAdapter;

    /**
     * List to display the flashcard and content.
     */
    protected RecyclerView mRecyclerView;

    @Override
    public void onClick(View view) {
        Debug.v();

        // Previous and next cast the parent to QuestionContainerFragment without a check, so any
        // other parent throws ClassCastException. Flip is skipped for other parents.
        Fragment fragment = getParentFragment();
        switch (view.getId()) {
            case R.id.btn_previous:
                Debug.v("Click Previous");
                ((QuestionContainerFragment) fragment).previousModel();
                break;

            case R.id.btn_next:
                Debug.v("Click Next");
                ((QuestionContainerFragment) fragment).nextModel();
                break;

            case R.id.lbl_flip:
                Debug.v("Flip");

                if (fragment instanceof QuestionContainerFragment) {
                    ((QuestionContainerFragment) fragment).flip();
                }

                // The keyboard is hidden after a flip even when there is no container to flip.
                Utils.hideKeyboard(mContext, view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as false, which means no navigation in that direction.
            bHasPrevious = args.getBoolean("key_nav_previous");
            bHasNext = args.getBoolean("key_nav_next");
        }

        // Created here but registered only between onResume and onPause, so insert-driven
        // scrolling happens only while the fragment is resumed.
        mAdapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Decide if we need to scroll the list
                int startViewType = mFlashcardAdapter.getItemViewType(positionStart);
                // Only inserts whose first item is an answer or a discussion item scroll the list.
                switch (startViewType) {
                    // Scroll to newly inserted views of these types
                    case FlashcardAdapter.TYPE_ANSWER:
                    case FlashcardAdapter.TYPE_DISCUSSION_ITEM:
                        scrollToPosition(positionStart);
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mRecyclerView != null) {
            // The adapter lives in a field longer than the view, so it is detached to let the list
            // release its views.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapterObserver != null) {
            // Requires mFlashcardAdapter to be set. Unregistering here pairs with the registration
            // in onResume.
            mFlashcardAdapter.unregisterAdapterDataObserver(mAdapterObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapterObserver != null) {
            mFlashcardAdapter.registerAdapterDataObserver(mAdapterObserver);
        }
    }

    /**
     * Inflates the page: the list showing mFlashcardAdapter, and the navigation buttons, previous
     * and next shown when the page has a card before or after it.
     */
    View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_flashcard, container, false);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDividerFlashcard(mContext));
        // The adapter gets its card before the list lays it out: a pager lays out neighbouring
        // pages that it never resumes.
        updateView(101);
        updateView(102);
        mRecyclerView.setAdapter(mFlashcardAdapter);
        for (int id : new int[]{R.id.btn_previous, R.id.btn_next, R.id.lbl_flip}) {
            mView.findViewById(id).setOnClickListener(this);
        }
        mView.findViewById(R.id.btn_previous).setVisibility(bHasPrevious ? View.VISIBLE : View.INVISIBLE);
        mView.findViewById(R.id.btn_next).setVisibility(bHasNext ? View.VISIBLE : View.INVISIBLE);
        return mView;
    }

    /**
     * Scrolls list to position in such a way that the entire view is visible.
     *
     * We use this instead of {@link RecyclerView#scrollToPosition(int)}, which doesn't give us
     * the ability to consider what's at the bottom of the list.
     *
     * @param position The position to scroll to.
     */
    public void scrollToPosition(int position) {
        // Use the LinearSmoothScroller to set the target position to scroll to such that
        // the entire view is visible.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // A negative dy moves the view upward. Either way, the bottom toolbar's space is
                // taken into account.
                int dy = super.calculateDyToMakeVisible(view, snapPreference);

                // Calculate the additional padding if we have the bottom toolbars:
                //   - navigation_buttons
                //   - know_buttons, preferred when present
                int extraDy = 0;
                View toolbar = mView.findViewById(R.id.navigation_buttons);
                View knowButtons = mView.findViewById(R.id.know_buttons);
                // When know_buttons is present it is the toolbar whose height or position is used.
                if (knowButtons != null) {
                    toolbar = knowButtons;
                }
                if (toolbar != null) {
                    if (dy < 0) {
                        extraDy -= toolbar.getHeight();
                    } else {
                        // If the view is cut off by the toolbar, scroll further by the overlap.
                        float overflow = view.getY() + view.getHeight() - toolbar.getY();
                        if (overflow > 0) {
                            extraDy -= overflow;
                        }
                    }
                }

                return dy + extraDy;
            }
        };
        smoothScroller.setTargetPosition(position);
        mLinearLayoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void updateView(int id) {
        Debug.v(id);
        // 101 refreshes the flashcard and 102 the category. Other ids do nothing.
        switch (id) {
            case 101:
                Debug.v("Updating flashcard: %s", mFlashcardAsset);

                // Update the flashcard within the adapter if we have an active flashcard asset.
                if (mFlashcardAsset != null) {
                    mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
                }
                break;

            case 102:
                Debug.v("Updating category: %s", mCategoryAsset);

                // Update the category within the adapter.
                if (mCategoryAsset != null) {
                    mFlashcardAdapter.updateCategory(mCategoryAsset);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Flashcard specific divider item decoration that skips dividers for certain views.
     */
    class RecyclerViewListDividerFlashcard extends RecyclerViewListDivider {
        RecyclerViewListDividerFlashcard(@NonNull Context context) {
            super(context);
        }

        @Override
        protected boolean isIgnoreViewId(int id) {
            switch (id) {
                case R.id.footer:
                case R.id.explanation_holder:
                case R.id.ordered_response_answer_row:
                    return true;

                default:
                    return false;
            }
        }
    }
}
