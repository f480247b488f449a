/*
 * Shows the user's date and status profile fields with their saved values and lets the user change
 * them. showFields reads the field configuration, ordered by sort_order, into string triples. Each
 * row's current value is loaded from the saved profile state when the row is bound. A tap flips a
 * status or opens a date picker, and either path ends in save. save stores the value, asks for an
 * upload and then calls showFields again. The list is rebuilt on every resume and after every
 * save.
 */
package com.qualadex.android.fragment;

import android.app.DatePickerDialog;
import android.database.Cursor;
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
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The user's important dates and statuses: each date or status field of the user profile with the
 * user's value. A tap on a date picks a new one; a tap on a status flips it. Values are saved for
 * the next user sync.
 */
public class ImportantDatesFragment extends BaseFragment {

    /**
     * The order is relied on: showFields reads columns by index, so field[0] is the key, field[1]
     * the label and field[2] the type.
     */
    private static final String[] PROJECTION = {"user_profile_column_name", "display_name", "data_type"};

    private ListView mListView;

    public static ImportantDatesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ImportantDatesFragment fragment = new ImportantDatesFragment();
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

    @Override
    public void onResume() {
        super.onResume();
        showFields();
    }

    /**
     * Lists the fields, each as its column name, display name and data type.
     */
    private void showFields() {
        // Each entry is a three-element array as read below; a null cursor leaves the list empty.
        ArrayList<String[]> fields = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.UserProfileConfigurations.CONTENT_URI, PROJECTION,
                "data_type=? OR data_type=?", new String[]{"date", "status"}, "sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                fields.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        }
        Debug.v("fields: %d", fields.size());
        mListView.setAdapter(new ArrayAdapter<String[]>(mContext, R.layout.simple_list_item, R.id.content, fields) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // super.getView fills R.id.content with the array's toString, which the label set
                // below overwrites.
                View view = super.getView(position, convertView, parent);
                String[] field = getItem(position);
                // The saved state is loaded again on each bind; a null entry means the field has
                // no value yet and its status text is left blank.
                UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(mContext, field[0]);
                // Any type other than "status" is treated as a date; only "date" can reach here
                // because of the query.
                boolean status = "status".equals(field[2]);
                String value = entry == null ? null
                        : status ? getString(entry.getStatusIsTrue() ? R.string.yes : R.string.no)
                        : DateFormat.getDateInstance().format(entry.getValueAsTime());
                ((TextView) view.findViewById(R.id.content)).setText(field[1]);
                ((TextView) view.findViewById(R.id.status)).setText(value);
                // The listener is set again on each bind because rows are reused, and it captures
                // the entry loaded for this bind.
                view.setOnClickListener(v -> {
                    if (status) {
                        // This flips the status: no entry gives "true", true gives "false", and
                        // false gives "true".
                        save(field[0], String.valueOf(entry == null || !entry.getStatusIsTrue()));
                    } else {
                        pickDate(field[0], entry);
                    }
                });
                return view;
            }
        });
    }

    private void pickDate(@NonNull String key, @Nullable UserProfileStateEntry entry) {
        Calendar calendar = Calendar.getInstance();
        // A time of zero or less counts as unset, and the picker opens on today.
        if (entry != null && entry.getValueAsTime() > 0) {
            calendar.setTimeInMillis(entry.getValueAsTime());
        }
        // The day is kept as its local midnight: TransitionHelper times its messages from it.
        new DatePickerDialog(mContext, (view, year, month, dayOfMonth) ->
                save(key, String.valueOf(new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis())),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Each call saves a new entry holding only the key and value, requests one upload, and
     * rebuilds the list so the new value shows.
     */
    private void save(@NonNull String key, @NonNull String value) {
        UserProfileStateEntry entry = new UserProfileStateEntry();
        entry.setKey(key);
        entry.setValue(value);
        AssetHelper.saveState(mContext, entry);
        SyncUtils.uploadUserProfileStates(mContext);
        showFields();
    }

    @Override
    public void updateView(int reason) {
        // Only logs; values are reloaded in onResume and after each save.
        Debug.v();
    }
}
