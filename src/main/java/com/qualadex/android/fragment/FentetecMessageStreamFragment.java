package com.qualadex.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentetec.mobile.sdk.model.Message;
import com.qualadex.android.Debug;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The list of the user's in-app messages (navigation destination "messages"), scrolled to the
 * entry given by the extra "key_starting_index"; unread ones are bold, a tap opens one, a long press
 * deletes one.
 */
public class FentetecMessageStreamFragment extends BaseFragment {

    /**
     * Loads the list again when a message is read or deleted.
     */
    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FentetecHelper.loadSupportedMessages(mContext, false, (messages, hasUnread, minAgeDays) -> showMessages(messages));
        }
    };

    private ListView mListView;
    private View mEmptyView;

    public static FentetecMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        FentetecMessageStreamFragment fragment = new FentetecMessageStreamFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fentetec_message_stream, container, false);
        mListView = mView.findViewById(R.id.list);
        mEmptyView = mView.findViewById(R.id.empty);
        mTitle = getString(R.string.messages);
        return mView;
    }

    /**
     * Reloads on every resume, so messages read meanwhile show as read.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mStatusReceiver,
                new IntentFilter(FentetecHelper.BROADCAST_MESSAGES_STATUS_UPDATED));
        mStatusReceiver.onReceive(mContext, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mStatusReceiver);
    }

    private void showMessages(@NonNull ArrayList<Message> messages) {
        Debug.v("messages: %d", messages.size());
        if (!isAdded()) {
            return;
        }
        mEmptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setAdapter(new ArrayAdapter<Message>(mContext, R.layout.simple_list_item, R.id.content, messages) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Message message = getItem(position);
                TextView title = view.findViewById(R.id.content);
                title.setText(message.getTitle());
                title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) view.findViewById(R.id.status)).setText(DateUtils.getRelativeTimeSpanString(message.getCreatedAt().getTime()));
                return view;
            }
        });
        mListView.setOnItemClickListener((parent, view, position, id) ->
                FentetecHelper.openMessage(mContext, messages.get(position), R.string.event_viewed_fentetec_message));
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            FentetecHelper.deleteMessage(mContext, messages.get(position));
            return true;
        });
        mListView.setSelection(mNavigationItemAsset.getExtraBundle().getInt("key_starting_index"));
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
