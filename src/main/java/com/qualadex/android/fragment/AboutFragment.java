/*
 * Shows the navigation item's name as a heading, with HTML content from the product vars table
 * beneath it. The content is the value of the first row whose type id equals the argument resource
 * id. When there is no cursor or no row, the app and device info text is shown instead. The query
 * runs on the main thread inside onCreateView.
 */
package com.qualadex.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.Utils;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A text page under the navigation item's title: the product var of the given type (e.g. the
 * privacy policy), or, when there is none, the app's version and device.
 */
public class AboutFragment extends BaseFragment {

    private static final String ARGS_RESOURCE_ID = "args_resource_id";

    /**
     * @param resourceId the id of the product var type shown
     */
    public static AboutFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int resourceId) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        args.putInt(ARGS_RESOURCE_ID, resourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_text, container, false);
        // mTitle is also shown in the toolbar by the base class on resume.
        mTitle = mNavigationItemAsset.getName();
        ((TextView) mView.findViewById(R.id.title)).setText(mTitle);
        // Stays null when the query returns no cursor or no rows, which selects the app and device
        // info.
        String text = null;
        // Only the value column is read; the resource id is passed as a bound selection argument.
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.ProductVars.CONTENT_URI, new String[]{"value"},
                "product_var_type_id=?", new String[]{String.valueOf(requireArguments().getInt(ARGS_RESOURCE_ID))}, null);
        if (cursor != null) {
            // Only the first matching row is used; any later rows are ignored.
            if (cursor.moveToFirst()) {
                text = cursor.getString(0);
            }
            cursor.close();
        }
        Debug.v("text: %s", text);
        ((TextView) mView.findViewById(R.id.content)).setText(Html.fromHtml(text != null ? text : Utils.getAppAndDeviceInfo(mContext)));
        return mView;
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
