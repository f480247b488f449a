package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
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
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The categories of the navigation item's category type (its resource), each opening what it
 * holds: its attachments, its learning modules, or else its quiz or terminology cards. A category
 * the user does not own shows a lock.
 */
public class CategoriesFragment extends BaseFragment {

    ListView mListView;

    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CategoriesFragment fragment = new CategoriesFragment();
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
     * Reloads on every resume, so progress and purchases made meanwhile show.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<CategoryAsset> categoryAssets = loadCategories();
        HashSet<Integer> purchasedCategoryIds = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedCategoryIds;
        Debug.v("categories: %d", categoryAssets.size());
        mListView.setAdapter(new ArrayAdapter<CategoryAsset>(mContext, R.layout.category_row, R.id.category, categoryAssets) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                CategoryAsset categoryAsset = getItem(position);
                ((TextView) view.findViewById(R.id.category)).setText(categoryAsset.getName());
                view.findViewById(R.id.btn_lock).setVisibility(purchasedCategoryIds.contains(categoryAsset.getId()) ? View.GONE : View.VISIBLE);
                bindStatus(categoryAsset, view.findViewById(R.id.status), view.findViewById(R.id.bar));
                view.setOnClickListener(v -> openCategory(categoryAsset, purchasedCategoryIds.contains(categoryAsset.getId())));
                return view;
            }
        });
    }

    /**
     * The categories listed: the published top-level ones of the item's category type.
     */
    @NonNull
    ArrayList<CategoryAsset> loadCategories() {
        return AssetHelper.loadCategories(mContext.getContentResolver(), mNavigationItemAsset.getResourceId());
    }

    /**
     * Shows a category's progress under its name; this list shows none.
     */
    void bindStatus(@NonNull CategoryAsset categoryAsset, @NonNull TextView status, @NonNull ProgressMeter bar) {
        status.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
    }

    /**
     * Opens a category: its attachments or learning modules, or else its quiz (terminology cards
     * for a term category) as {@link QuizUtils#checkForQuizStart} starts it; a quiz or term
     * category the user does not own opens the upgrade screen.
     */
    private void openCategory(@NonNull CategoryAsset categoryAsset, boolean purchased) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(categoryAsset.getName());
        navigationItemAsset.setResourceId(categoryAsset.getId());
        switch (String.valueOf(mNavigationItemAsset.getNavigationDestination())) {
            case "attachment_categories":
                navigationItemAsset.setNavigationDestination("attachments");
                break;
            case "learning_module_categories":
                navigationItemAsset.setNavigationDestination("learning_modules");
                break;
            default:
                if (!purchased) {
                    FragmentFactory.showUpgradeScreen(mContext);
                    return;
                }
                // A category of the type a terms list shows opens as terminology cards, wherever
                // it is listed (e.g. on the Progress screen).
                navigationItemAsset.setNavigationDestination(AssetHelper.loadNavigationItems(mContext, "term_categories", categoryAsset.getCategoryTypeId()).isEmpty() ? "quiz" : "term");
                QuizUtils.checkForQuizStart(mContext, navigationItemAsset, categoryAsset.getId());
                return;
        }
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
