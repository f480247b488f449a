/*
 * Draws one comment or reply in a flashcard discussion and handles the actions on it. bindAsset
 * styles the row by whether the active user wrote it and fills in the name, time and message. It
 * then hands off to renderTopLevelComment or renderReply, which both set the same views and
 * listeners, so a recycled row keeps nothing from its last use. Top-level comments can open a
 * reply dialog, and when they have replies they expand or collapse them by flipping isExpanded and
 * reporting the changed rows through the inherited notifier. The overflow menu offers edit or
 * delete on the user's own comments and report on others'.
 */
package com.qualadex.android.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.DiscussionDialogFragment;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.Locale;

public class DiscussionItemHolder extends BaseViewHolder {

    private final TextView name;
    private final TextView time;
    private final ImageView moreOptions;
    private final TextView message;
    private final TextView reply;
    private final TextView numReplies;
    private final View userBg;
    private final View dividerLine;

    /**
     * Assigned after the private constructor runs. It is passed to each comment dialog, and a
     * successful delete calls it with the string "true".
     */
    private SuperDialogFragment.OnDismissListener dialogDismissListener;

    public DiscussionItemHolder(
            @NonNull Context context,
            @NonNull ViewGroup parent,
            @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier,
            @NonNull SuperDialogFragment.OnDismissListener onDismissListener) {

        this(LayoutInflater.from(context).inflate(
                R.layout.discussion_item,
                parent,
                false), viewHolderAdapterNotifier);
        dialogDismissListener = onDismissListener;
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        DiscussionAsset discussionAsset = (DiscussionAsset)asset;

        if (discussionAsset != null) {
            boolean isOwnItem = false;
            // Compares the author id with the active user's id. The same test in
            // showMoreOptionsMenu picks which menu group to show.
            if (discussionAsset.getUserId() == UserHelper.getActiveUser(context)) {
                isOwnItem = true;
            }

            // Own comments get a full-opacity name, the user background and a primary-colour
            // divider. Others get the name at 55% opacity, no background and a tertiary divider.
            if (isOwnItem) {
                name.setAlpha(1f);
                userBg.setVisibility(View.VISIBLE);
                dividerLine.setBackgroundResource(R.color.primary);
            } else {
                name.setAlpha(.55f);
                userBg.setVisibility(View.GONE);
                dividerLine.setBackgroundResource(R.color.text_tertiary);
            }

            String displayName = discussionAsset.getDisplayName();
            name.setText(displayName);
            // TextUtils.isEmpty is true for null too, so a missing or empty name hides the view
            // instead of leaving a blank line.
            name.setVisibility(TextUtils.isEmpty(displayName) ? View.GONE : View.VISIBLE);

            String timeRelative = Utils.getTimeRelativeToNow(context, discussionAsset.getCreatedAt());
            time.setText(context.getString(R.string.bullet_time, timeRelative));

            message.setText(discussionAsset.getMessage());

            // Rebinding replaces this listener, so the menu acts on the asset the row shows now.
            moreOptions.setOnClickListener(view -> onMoreOptionsClick(context, discussionAsset, view));

            // isTopLevel picks the layout. Only top-level comments get the reply button and the
            // expand behaviour.
            if (discussionAsset.isTopLevel) {
                renderTopLevelComment(context, discussionAsset);
            } else {
                renderReply();
            }
        }
    }

    // ==========================================================================================
    // rendering
    // ==========================================================================================

    private void renderReply() {
        // reply specific
        dividerLine.setVisibility(View.VISIBLE);

        // top level specific
        numReplies.setVisibility(View.GONE);
        // Clears the listeners a top-level bind may have left, since holders are reused for both
        // kinds of row.
        reply.setVisibility(View.GONE);
        reply.setOnClickListener(null);
        itemView.setOnClickListener(null);
        // Undoes the medium typeface that renderTopLevelComment sets.
        message.setTypeface(null, Typeface.NORMAL);
    }

    private void renderTopLevelComment(@NonNull Context context, @NonNull DiscussionAsset discussionAsset) {
        // reply specific
        dividerLine.setVisibility(View.GONE);

        // top level specific
        reply.setVisibility(View.VISIBLE);
        reply.setOnClickListener(view -> onReplyClick(context, discussionAsset, view));
        // Top-level messages use the medium sans-serif weight, and renderReply resets it to
        // normal.
        message.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        int numberOfReplies = discussionAsset.replies.size();

        // With replies, the count is shown and a tap anywhere on the row toggles them. With none,
        // the row listener is cleared so a recycled row cannot toggle an empty list. Example: 1
        // reply uses the singular string, 3 the plural.
        if (numberOfReplies > 0) {
            numReplies.setVisibility(View.VISIBLE);
            numReplies.setText(context.getString(numberOfReplies == 1 ?
                    R.string.x_reply : R.string.x_replies, numberOfReplies));
            itemView.setOnClickListener(view -> onRepliesClick(context, discussionAsset, view));
        } else {
            numReplies.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
        }
    }

    // ==========================================================================================
    // more options menu
    // ==========================================================================================

    private void showMoreOptionsMenu(@NonNull Context context, @NonNull View v, @NonNull DiscussionAsset discussionAsset) {
        PopupMenu popup = new PopupMenu(context, v);
        Menu menu = popup.getMenu();
        MenuInflater inflater = popup.getMenuInflater();
        // Only one of the two groups is made visible here, chosen by the same authorship test that
        // bindAsset uses.
        inflater.inflate(R.menu.menu_discussions_more_options, menu);

        if (discussionAsset.getUserId() == UserHelper.getActiveUser(context)) {
            menu.setGroupVisible(R.id.user_comment_options, true);
        } else {
            menu.setGroupVisible(R.id.peer_options, true);
        }

        popup.setOnMenuItemClickListener(item -> handleMoreOptionsItem(context, discussionAsset, item));

        popup.show();
    }

    /**
     * Returns true for the three handled ids so the popup treats the click as consumed, and false
     * for any other id.
     */
    private boolean handleMoreOptionsItem(Context context, DiscussionAsset discussionAsset, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.edit:
                openCommentDialog(context, discussionAsset, true);
                return true;

            case R.id.delete:
                deleteComment(context, discussionAsset);
                return true;

            case R.id.report:
                // Report builds an HTML email body from the report text, the quoted message, a
                // prompt for more detail, and then the app and device info. The subject carries
                // the product name and the comment id. The builder needs context to be an
                // Activity.
                String comment = AssetHelper.loadProductVar(context,
                        context.getString(R.string.comment_reported_message),
                        context.getString(R.string.report_comment));
                        String message = String.format(
                        Locale.getDefault(),
                        "<p>%s</p><p>\"%s\"</p><p>%s</p><br><br>%s",
                        comment,
                        discussionAsset.getMessage(),
                        context.getString(R.string.include_additional_info),
                        Utils.getAppAndDeviceInfo(context));
                String subject = context.getString(R.string.comment_reported,
                        App.getInstance(context).getProductName(),
                        discussionAsset.getId());

                Utils.SupportEmailIntentBuilder builder = new Utils.SupportEmailIntentBuilder((Activity)context)
                        .setSubject(subject)
                        .setBody(message);
                builder.startIntent();

                Analytics.getInstance().trackEvent(R.string.event_report_user_comment,
                        Utils.getFlashcardEventProperties(context, discussionAsset.flashcardAsset));

                return true;
        }

        return false;
    }

    private void deleteComment(@NonNull Context context, @NonNull DiscussionAsset discussionAsset) {
        // Looks up the active user's stored record. If none is found, nothing is sent and no toast
        // or callback runs.
        int userId = UserHelper.getActiveUser(context);
        UserAsset userAsset = AssetHelper.loadUser(context, userId);

        if (userAsset != null) {
            // The URL is the API base, then the path declared on DiscussionAsset's Api annotation,
            // then the comment id. For id 42 the last segment is 42.
            Uri.Builder builder = Uri.parse(NetworkClient.getApiBaseUrl(context))
                    .buildUpon()
                    .appendEncodedPath(DiscussionAsset.class.getAnnotation(Api.class).path())
                    .appendEncodedPath(String.valueOf(discussionAsset.getId()));

            // Failure only shows a toast. Success also calls the shared dismiss listener, the same
            // one the comment dialogs report to.
            NetworkClient.Callback deleteCallback = new NetworkClient.Callback() {
                @Override
                public void failed(Response response) {
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(Response response) {
                    Toast.makeText(context, R.string.comment_deleted, Toast.LENGTH_SHORT).show();
                    dialogDismissListener.onDismiss(Boolean.TRUE.toString());
                }
            };

            new NetworkClient.Builder(context)
                    .setUrl(builder.toString())
                    .setMethod(NetworkClient.Method.DELETE)
                    .setUserAsset(userAsset)
                    .setCallback(deleteCallback).buildAndExecute();
        }
    }

    /**
     * editing is true from the Edit menu item and false from the reply button. The cast means
     * context must be a FragmentActivity.
     */
    private void openCommentDialog(@NonNull Context context, @NonNull DiscussionAsset discussionAsset, boolean editing) {
        DiscussionDialogFragment dialog = DiscussionDialogFragment.newInstance(discussionAsset, editing);
        dialog.setOnDismissListener(dialogDismissListener);
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), DiscussionDialogFragment.class.getSimpleName());
    }

    // ==========================================================================================
    // replies, expand / collapse
    // ==========================================================================================

    private void toggleDiscussion(@NonNull Context context, @NonNull DiscussionAsset discussionAsset, int position) {
        Debug.v("position: %d, isTopLevel: %b, isExpanded: %b", position, discussionAsset.isTopLevel, discussionAsset.isExpanded);

        // Flipped before notifying, so the row refreshed at position is drawn from the new state.
        discussionAsset.isExpanded = !discussionAsset.isExpanded;

        // Replies occupy the rows right below their comment. Example: a comment at 5 with 2
        // replies inserts or removes rows 6 and 7, then refreshes row 5. Only expanding is tracked
        // in analytics.
        int startPosition = position + 1;
        int replyCount = discussionAsset.replies.size();

        if (discussionAsset.isExpanded) {
            // add
            Debug.v("Inserting items");
            mViewHolderAdapterNotifier.adapterItemRangeInserted(startPosition, replyCount);

            Analytics.getInstance().trackEvent(R.string.event_viewed_replies,
                    Utils.getFlashcardEventProperties(context, discussionAsset.flashcardAsset));
        } else {
            // remove
            Debug.v("Removing items");
            mViewHolderAdapterNotifier.adapterItemRangeRemoved(startPosition, replyCount);
        }
        mViewHolderAdapterNotifier.adapterItemChanged(position);
    }

    // ==========================================================================================
    // onclick handlers
    // ==========================================================================================

    private void onMoreOptionsClick(Context context, DiscussionAsset discussionAsset, View view) {
        showMoreOptionsMenu(context, view, discussionAsset);
    }

    private void onReplyClick(Context context, DiscussionAsset discussionAsset, View view) {
        openCommentDialog(context, discussionAsset, false);
    }

    private void onRepliesClick(Context context, DiscussionAsset discussionAsset, View view) {
        // The position is read at tap time, not bind time, so it reflects rows inserted or removed
        // since the bind.
        toggleDiscussion(context, discussionAsset, getAdapterPosition());
    }

    // ==========================================================================================
    // constructor
    // ==========================================================================================

    private DiscussionItemHolder(@NonNull View itemView, @NonNull ViewHolderAdapterNotifier viewHolderAdapterNotifier) {
        // Looks up each child view once. The public constructor inflates the layout and then
        // delegates here.
        super(itemView, viewHolderAdapterNotifier);

        name = itemView.findViewById(R.id.name);
        time = itemView.findViewById(R.id.time);
        moreOptions = itemView.findViewById(R.id.more_options);
        message = itemView.findViewById(R.id.message);
        reply = itemView.findViewById(R.id.reply);
        numReplies = itemView.findViewById(R.id.number_replies);
        userBg = itemView.findViewById(R.id.user_bg);
        dividerLine = itemView.findViewById(R.id.sub_level_divider_line);
    }
}
