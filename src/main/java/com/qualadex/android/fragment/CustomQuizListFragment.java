/*
 * Shows the user's saved quizzes in a recycler view, refilling the adapter from
 * WidgetCarouselLoader on each resume. A button opens the builder for the same resource id through
 * FragmentFactory. mEditMode is shared by the options menu and the adapter: edit toggles it,
 * delete removes the selected quizzes and clears it. Invalidating the menu makes
 * onPrepareOptionsMenu show or hide delete to match.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CustomQuizAdapter;
import com.qualadex.android.loader.WidgetCarouselLoader;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The quizzes the user built: a tap opens one, the edit menu selects some to delete, and the
 * button below opens the quiz builder.
 */
public class CustomQuizListFragment extends BaseFragment {

    private CustomQuizAdapter mCustomQuizAdapter;
    /**
     * Starts false. Only the delete item's visibility and the adapter's selection mode follow it.
     */
    private boolean mEditMode;

    public static CustomQuizListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CustomQuizListFragment fragment = new CustomQuizListFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_custom_quiz_list, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mCustomQuizAdapter = new CustomQuizAdapter(mContext, mNavigationItemAsset);
        recyclerView.setAdapter(mCustomQuizAdapter);
        mView.findViewById(R.id.btn_create_quiz).setOnClickListener(this);
        mTitle = mNavigationItemAsset.getName();
        return mView;
    }

    /**
     * Reloads on every resume, so a quiz just built shows on return from the builder.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCustomQuizAdapter.setData(WidgetCarouselLoader.loadUserQuizzes(mContext));
    }

    /**
     * Opens the quiz builder for the item's resource.
     */
    @Override
    public void onClick(View view) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // Only the destination and resource id are set; the builder loads the categories of that
        // resource id.
        navigationItemAsset.setNavigationDestination("internal_user_quiz_builder");
        navigationItemAsset.setResourceId(mNavigationItemAsset.getResourceId());
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_custom_quiz, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Delete is offered only while selecting.
        menu.findItem(R.id.delete).setVisible(mEditMode);
    }

    /**
     * Edit switches the selection mode; delete deletes the selected quizzes and ends it.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Any other item is left to the base class.
        if (itemId != R.id.edit && itemId != R.id.delete) {
            return super.onOptionsItemSelected(item);
        }
        if (itemId == R.id.delete) {
            mCustomQuizAdapter.deleteQuizzes();
        }
        // Edit turns false into true and true into false. Delete always leaves false, ending
        // selection after the quizzes are removed.
        mEditMode = itemId == R.id.edit && !mEditMode;
        Debug.v("editMode: %b", mEditMode);
        mCustomQuizAdapter.setEditMode(mEditMode);
        // Rebuilding the menu re-runs onPrepareOptionsMenu, so delete appears or disappears with
        // the mode.
        requireActivity().invalidateOptionsMenu();
        return true;
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
