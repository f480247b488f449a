/*
 * Pages through message SDK Message objects, one per page, showing each message's title and text.
 * A tap hands the message to FentetecHelper.openMessage together with the event string resource
 * event_viewed_fentetec_message. The list starts empty, and refreshMessages replaces it with the
 * caller's list and rebinds every page.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentetec.mobile.sdk.model.Message;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.R;

import java.util.ArrayList;

/**
 * The pages of the messages widget: one message each, with its title and text; a tap opens it.
 */
public class WidgetMessagesMarqueeAdapter extends RecyclerView.Adapter<WidgetMessagesMarqueeAdapter.MessageViewHolder> {

    private final Context mContext;
    private ArrayList<Message> mMessages = new ArrayList<>();

    public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Shows the given messages.
     */
    public void refreshMessages(@NonNull ArrayList<Message> messages) {
        // The caller's list is kept, not copied; later changes to it need another call here to
        // redraw.
        mMessages = messages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_marquee, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Message message = mMessages.get(position);
        holder.title.setText(message.getTitle());
        holder.text.setText(message.getText());
        // The listener is reset on every bind, so a recycled page opens the message now bound to
        // it rather than an earlier one.
        holder.itemView.setOnClickListener(v -> FentetecHelper.openMessage(mContext, message, R.string.event_viewed_fentetec_message));
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Finds the title and text views once, when the page is created.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
        }
    }
}
