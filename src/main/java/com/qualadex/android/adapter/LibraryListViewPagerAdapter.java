/*
 * Backs a pager with one page per tab, where each page is a vertical RecyclerView driven by its
 * own LibraryListAdapter. Each page holder creates its inner list and adapter once, and binding
 * hands that adapter the tab's data and the page position. The position is what lets the inner
 * header hide its status on the first tab. updateData replaces the list of tabs and redraws every
 * page.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * Shows one page per tab, each page holding a list of library assets
 * (topics and attachments) with a header.
 */
public class LibraryListViewPagerAdapter extends BaseLibraryAdapter {
    
    private ArrayList<LibraryListLoader.TabData> tabDatas;
    
    public LibraryListViewPagerAdapter(@NonNull Context context) {
        super(context);
    }
    
    @Override
    public int getItemCount() {
        // Before updateData is called there are no pages.
        return tabDatas != null ? tabDatas.size() : 0;
    }
    
    public String getTabTitle(int position) {
        // Requires updateData to have run first, and returns the raw tab text including any count
        // suffix, which the list header strips.
        return tabDatas.get(position).tabText;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((AssetListHolder) holder).bind();
    }

    public void updateData(@NonNull ArrayList<LibraryListLoader.TabData> tabDatas) {
        // The list is kept by reference, not copied.
        this.tabDatas = tabDatas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AssetListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AssetListHolder(mLayoutInflater.inflate(R.layout.plain_recycler_view, parent, false));
    }

    class AssetListHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final LibraryListAdapter mLibraryListAdapter;
        private final RecyclerView mRecyclerView;

        AssetListHolder(@NonNull View itemView) {
            super(itemView);
            int paddingAmount = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small);
            mLibraryListAdapter = new LibraryListAdapter(mContext);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            // Fixed size lets the inner list skip relayout when only its contents change.
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setPadding(paddingAmount, 0, paddingAmount, 0);
            mRecyclerView.setClipToPadding(true);
            // The divider skips views with the header's id, so no line is drawn under the header
            // row.
            mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
                @Override
                protected boolean isIgnoreViewId(int viewId) {
                    return viewId == R.id.library_list_header;
                }
            });
            mRecyclerView.setAdapter(mLibraryListAdapter);
        }
        
        @Override
        public void bind() {
            int position = getAdapterPosition();
            // The page position doubles as the tab position, so page 0 gets its header status
            // hidden.
            mLibraryListAdapter.setTabData(tabDatas.get(position), position);
        }
    }

}
