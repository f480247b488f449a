/*
 * Sends the entered e-mail to the server's password endpoint and, once the form is accepted, shows
 * a long toast and leaves the screen. onCreateView wires the e-mail field and the action button,
 * whose enabled state follows the e-mail's validation state. A click on that button posts the form
 * through submitForm in the base class, and onFormAccepted handles the server's answer.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Asks the server to send the user a link for a new password, then goes back.
 */
public class ResetPasswordFragment extends BaseUserAccountFragment {

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // IME_ACTION_DONE, as the e-mail is the only field on this screen.
        setupEmailInput(EditorInfo.IME_ACTION_DONE);
        setupActionButton(R.id.btn_reset_password);
        // Applies the rule below once, so the button starts in step with the current e-mail state.
        updateActionButtonState();
        mTitle = getString(R.string.reset_password);
        return mView;
    }

    @Override
    void updateActionButtonState() {
        setActionButtonEnabled(mEmailState == InputFieldState.VALID);
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        JsonObject form = new JsonObject();
        form.addProperty("email", getFieldText(mEmailInput));
        submitForm(NetworkClient.Method.POST, "/users/password", form, mEmailInputHolder, R.string.ua_request_failed);
    }

    @Override
    void onFormAccepted(@NonNull Response response) {
        Toast.makeText(mContext, R.string.reset_password_sent, Toast.LENGTH_LONG).show();
        // Going back closes this screen as the system back key would, returning to the screen
        // before it.
        requireActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the reset button is handled here.
        if (view.getId() == R.id.btn_reset_password) {
            onActionButtonClick();
        }
    }
}
