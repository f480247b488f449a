/*
 * Shows one message picked by id from the list FentetecHelper delivers to a callback. onCreateView
 * only inflates the layout and requests the list. showMessage fills the title, text, optional
 * picture and toolbar title once the list arrives. If no message id matches, the screen stays as
 * inflated.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentetec.mobile.sdk.model.Message;
import com.qualadex.android.Debug;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One in-app message shown full screen (navigation destination "internal_fentetec_message",
 * the message id in the extra "key_message_id"): its title, picture and text.
 */
public class FentetecMessageFragment extends BaseFragment {

    public static FentetecMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        FentetecMessageFragment fragment = new FentetecMessageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fentetec_message, container, false);
        // Only the message list is used; the unread flag and minimum age are ignored.
        FentetecHelper.loadSupportedMessages(mContext, false, (messages, hasUnread, minAgeDays) -> showMessage(messages));
        return mView;
    }

    private void showMessage(@NonNull ArrayList<Message> messages) {
        // The callback can come after the fragment is detached; then nothing is touched.
        if (!isAdded()) {
            return;
        }
        // A missing extra gives null, and no message id equals null, so nothing is shown.
        String messageId = mNavigationItemAsset.getExtraBundle().getString("key_message_id");
        for (Message message : messages) {
            // The loop does not stop at a match, so with duplicate ids the last matching message
            // is what shows.
            if (message.getMessageID().equals(messageId)) {
                Debug.v("message: %s", message);
                ((TextView) mView.findViewById(R.id.title)).setText(message.getTitle());
                ((TextView) mView.findViewById(R.id.text)).setText(message.getText());
                // The picture is made visible only when there is a media URL; otherwise its layout
                // visibility stays.
                if (!TextUtils.isEmpty(message.getMediaURL())) {
                    ImageView image = mView.findViewById(R.id.image);
                    image.setVisibility(View.VISIBLE);
                    Picasso.get().load(message.getMediaURL()).into(image);
                }
                setToolbarTitle(message.getTitle());
            }
        }
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }
}
