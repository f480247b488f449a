/*
 * Reads every cross_sells row once in onCreateView, in _id order, into string triples. It lists
 * them through an ArrayAdapter whose getView sets the title, loads the icon with Picasso and opens
 * the link in a custom tab on a tap. Nothing reloads later, so changed rows show only when the
 * view is created again.
 */
package com.qualadex.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The maker's other apps (cross_sells rows), each with its icon and title; a tap opens its link.
 */
public class CrossSellFragment extends BaseFragment {

    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CrossSellFragment fragment = new CrossSellFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        mTitle = mNavigationItemAsset.getName();
        // each row: the link, the icon's address, then the title
        ArrayList<String[]> crossSells = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.CrossSells.CONTENT_URI,
                new String[]{"cta_link", "app_icon_url", "title"}, null, null, "_id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position in projection order: 0 is the link, 1 the icon URL,
                // 2 the title.
                crossSells.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        }
        Debug.v("crossSells: %d", crossSells.size());
        ((ListView) mView.findViewById(R.id.list)).setAdapter(new ArrayAdapter<String[]>(mContext, R.layout.simple_list_item, R.id.content, crossSells) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                String[] crossSell = getItem(position);
                ((TextView) view.findViewById(R.id.content)).setText(crossSell[2]);
                ImageView icon = view.findViewById(R.id.media_thumbnail);
                // Rows are recycled, so visibility and image are set again on every bind.
                icon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(crossSell[1])) {
                    Picasso.get().load(crossSell[1]).into(icon);
                } else {
                    // For a recycled row this stops a pending load for an earlier row's icon
                    // landing here, and clears the old image.
                    Picasso.get().cancelRequest(icon);
                    icon.setImageDrawable(null);
                }
                // String.valueOf turns a null link into the text "null" rather than passing null.
                view.setOnClickListener(v -> Utils.openUrlInCustomTabs(mContext, String.valueOf(crossSell[0])));
                return view;
            }
        });
        return mView;
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
