/*
 * Signs the user in with e-mail and password and links to the account screens for a lost password
 * and for sign-up. onCreateView wires both fields, the sign-in and Facebook buttons and the two
 * links, and their clicks go to onClick. The sign-in button is enabled only while both fields are
 * valid; a click checks them again and either posts the form through submitForm or marks the
 * fields as if each had lost focus.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;

/**
 * Signs the user in with e-mail and password; links to the password reset and sign-up screens.
 */
public class SignInFragment extends BaseUserAccountFragment {

    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        SignInFragment fragment = new SignInFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // NEXT rather than DONE, since the password field follows the e-mail here.
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        setupActionButton(R.id.btn_sign_in);
        setupFacebookButton(R.string.continue_with_facebook);
        mView.findViewById(R.id.btn_forgot_password).setOnClickListener(this);
        mView.findViewById(R.id.btn_create_account).setOnClickListener(this);
        updateActionButtonState();
        mTitle = getString(R.string.sign_in);
        return mView;
    }

    @Override
    void updateActionButtonState() {
        setActionButtonEnabled(mEmailState == InputFieldState.VALID && mPasswordState == InputFieldState.VALID);
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        // An incomplete form shows its errors, as leaving each field does.
        if (mEmailState != InputFieldState.VALID || mPasswordState != InputFieldState.VALID) {
            onEmailInputFocusChanged(false);
            onPasswordInputFocusChanged(false);
            // No request goes out on this path, so the buttons are turned back on before
            // returning.
            enableAllButtons(true);
            return;
        }
        JsonObject form = new JsonObject();
        form.addProperty("email", getFieldText(mEmailInput));
        form.addProperty("password", getFieldText(mPasswordInput));
        // For a failed request submitForm gets the password holder and the
        // wrong-e-mail-or-password message, not the e-mail holder.
        submitForm(NetworkClient.Method.POST, "/users/sign_in", form, mPasswordInputHolder, R.string.ua_wrong_email_or_password);
    }

    @Override
    public void onClick(View view) {
        // Forgot password opens account screen 103 and create account opens 101; the sign-up
        // screen comes back here with 100.
        switch (view.getId()) {
            case R.id.btn_sign_in:
                onActionButtonClick();
                break;
            case R.id.btn_forgot_password:
                openAccountScreen(103);
                break;
            case R.id.btn_create_account:
                openAccountScreen(101);
                break;
        }
    }
}
