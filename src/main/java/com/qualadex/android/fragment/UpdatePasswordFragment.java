/*
 * Lets the signed-in user set a new password by sending it to the server, then shows a toast and
 * goes back once the server accepts it. The password field and action button are wired through
 * BaseUserAccountFragment helpers, and the button is enabled only while the field's state is
 * VALID. A tap runs onActionButtonClick, which either re-checks an invalid field or submits a PUT
 * form. onFormAccepted handles an accepted reply.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Sets a new password for the signed-in user, then goes back.
 */
public class UpdatePasswordFragment extends BaseUserAccountFragment {

    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_update_password, container, false);
        setupPasswordInput();
        setupActionButton(R.id.btn_update_password);
        // Runs once at creation so the button matches the field's state before the user types
        // anything.
        updateActionButtonState();
        mTitle = getString(R.string.update_password);
        return mView;
    }

    @Override
    void updateActionButtonState() {
        setActionButtonEnabled(mPasswordState == InputFieldState.VALID);
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        // The invalid branch sends no request and re-enables all buttons, so the user can correct
        // the field and tap again.
        if (mPasswordState != InputFieldState.VALID) {
            // Runs the field's lose-focus handling on the invalid password before returning.
            onPasswordInputFocusChanged(false);
            enableAllButtons(true);
            return;
        }
        JsonObject form = new JsonObject();
        form.addProperty("password", getFieldText(mPasswordInput));
        // The active user's id forms the path, e.g. user 42 gives PUT /users/42 with body
        // {"password": <field text>}; a failed request is reported on the password holder with
        // ua_request_failed.
        submitForm(NetworkClient.Method.PUT, "/users/" + UserHelper.getActiveUser(mContext), form, mPasswordInputHolder, R.string.ua_request_failed);
    }

    @Override
    void onFormAccepted(@NonNull Response response) {
        Toast.makeText(mContext, R.string.password_updated, Toast.LENGTH_LONG).show();
        // Leaves the screen only after the success toast is shown.
        requireActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the update button triggers a submit; clicks from any other view are ignored.
        if (view.getId() == R.id.btn_update_password) {
            onActionButtonClick();
        }
    }
}
