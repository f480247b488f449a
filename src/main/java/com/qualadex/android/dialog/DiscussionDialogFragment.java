/*
 * Builds a single-line text editor for a comment, then sends it to the discussions endpoint when
 * Post is tapped. The argument asset and the editing flag decide three cases: editing PUTs the new
 * text to that comment's URL, a nonzero asset id POSTs a reply to that comment, and id 0 POSTs a
 * new comment on the asset's resource. A successful response closes the dialog with "true" through
 * the base dismiss listener. A failure only shows a toast.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.DiscussionsLoader;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Writes a comment to the server: a new comment on the resource the asset names (an asset without
 * an id), a reply to the comment handed in, or, when editing, that comment's new text. Closes
 * with "true" once the server has it.
 */
public class DiscussionDialogFragment extends SuperDialogFragment {

    private static final String ARGS_DISCUSSION = "args_discussion";
    private static final String ARGS_EDITING = "args_editing";

    public static DiscussionDialogFragment newInstance(@NonNull DiscussionAsset discussionAsset, boolean editing) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_DISCUSSION, discussionAsset);
        args.putBoolean(ARGS_EDITING, editing);
        DiscussionDialogFragment fragment = new DiscussionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Both values come back from the arguments, so the dialog rebuilds the same way after
        // recreation.
        DiscussionAsset discussionAsset = requireArguments().getParcelable(ARGS_DISCUSSION);
        boolean editing = requireArguments().getBoolean(ARGS_EDITING);
        EditText message = new EditText(requireContext());
        if (editing) {
            message.setText(discussionAsset.getMessage());
        }
        // Title choice, for example: editing is edit; not editing with id 42 is reply; not editing
        // with id 0 is add comment.
        return new AlertDialog.Builder(requireContext())
                .setTitle(editing ? R.string.edit : discussionAsset.getId() != 0 ? R.string.reply : R.string.add_comment)
                .setView(message)
                .setPositiveButton(R.string.post, (dialog, which) -> post(discussionAsset, editing, message.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Builds the JSON body and URL from the same three cases the title uses, then sends the
     * request asynchronously with the active user's asset attached.
     */
    private void post(@NonNull DiscussionAsset discussionAsset, boolean editing, @NonNull String message) {
        // The application context is captured here; the network callback uses it for its toast
        // instead of the fragment's context.
        Context context = requireContext().getApplicationContext();
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        String url = DiscussionsLoader.getDiscussionsUrl(context);
        // Editing comment 42 gives the discussions URL plus "/42", and the body carries only
        // "message".
        if (editing) {
            url += "/" + discussionAsset.getId();
        } else {
            // A reply points at the comment itself: resource_type "discussion" and resource_id 42
            // for asset id 42. A new comment copies the asset's own resource type and id instead.
            boolean reply = discussionAsset.getId() != 0;
            body.addProperty("resource_type", reply ? "discussion" : discussionAsset.getResourceType());
            body.addProperty("resource_id", reply ? discussionAsset.getId() : discussionAsset.getResourceId());
            body.addProperty("user_id", UserHelper.getActiveUser(context));
            // The display name is null when the active user's asset could not be loaded.
            body.addProperty("display_name", user != null ? user.getFirstName() : null);
            // Creation time is the device clock in epoch milliseconds.
            body.addProperty("created_at", System.currentTimeMillis());
        }
        Debug.v("%s %s", url, body);
        // The same user asset that supplied the display name is handed to the request.
        new NetworkClient.Builder(context)
                .setUrl(url)
                .setMethod(editing ? NetworkClient.Method.PUT : NetworkClient.Method.POST)
                .setBody(body.toString())
                .setUserAsset(user)
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void success(Response response) {
                        // Hands "true" to the dismiss listener so the caller knows the server
                        // accepted the comment.
                        dismiss(Boolean.TRUE.toString());
                    }

                    @Override
                    public void failed(Response response) {
                        // On failure the listener is not told anything, and the typed text is not
                        // kept.
                        Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }).buildAndExecute();
    }
}
