/*
 * Creates an account from a first name, an e-mail and a password. onCreateView finds the
 * first-name views and wires the shared e-mail, password, action and Facebook inputs, plus a link
 * back to sign-in. The action button's state follows only the e-mail and password states; the
 * first name is checked just on click by getFirstNameError, and its result is shown on its holder.
 * A valid form is posted to the users endpoint, and a failure goes to the e-mail holder with the
 * e-mail-taken message.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;

/**
 * Creates an account from a first name, an e-mail and a password, and signs the user in with it.
 */
public class SignUpFragment extends BaseUserAccountFragment {

    /**
     * Found in this class's onCreateView, not through a base-class setup call, so this screen
     * validates them itself.
     */
    private TextInputLayout mFirstNameInputHolder;
    private TextInputEditText mFirstNameInput;

    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        mFirstNameInputHolder = mView.findViewById(R.id.first_name_holder);
        mFirstNameInput = mView.findViewById(R.id.first_name);
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        setupActionButton(R.id.btn_create_account);
        setupFacebookButton(R.string.continue_with_facebook);
        mView.findViewById(R.id.btn_sign_in).setOnClickListener(this);
        updateActionButtonState();
        mTitle = getString(R.string.create_account);
        return mView;
    }

    /**
     * The first name's error: required, or letters, spaces, apostrophes, periods and hyphens only;
     * null when it is valid.
     */
    @Nullable
    private String getFirstNameError() {
        Editable text = mFirstNameInput.getText();
        // A null text counts as empty, and trimming makes a blank name count as missing too.
        String firstName = text != null ? text.toString().trim() : "";
        if (TextUtils.isEmpty(firstName)) {
            return mErrorFieldRequired;
        }
        // The whole trimmed name must match: letters of any script, spaces, apostrophes, periods
        // or hyphens. E.g. "Mary-Ann O'Neil" passes, while "J0hn" fails on the digit.
        return firstName.matches("[\\p{L} '.-]+") ? null : mErrorFirstNameInvalid;
    }

    @Override
    void updateActionButtonState() {
        setActionButtonEnabled(mEmailState == InputFieldState.VALID && mPasswordState == InputFieldState.VALID);
    }

    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        String firstNameError = getFirstNameError();
        // Setting null clears an earlier error once the name has been fixed.
        mFirstNameInputHolder.setError(firstNameError);
        if (firstNameError != null || mEmailState != InputFieldState.VALID || mPasswordState != InputFieldState.VALID) {
            onEmailInputFocusChanged(false);
            onPasswordInputFocusChanged(false);
            enableAllButtons(true);
            return;
        }
        JsonObject form = new JsonObject();
        // getText() is not null here, because a null text gave the required error above and
        // returned early.
        form.addProperty("first_name", mFirstNameInput.getText().toString().trim());
        form.addProperty("email", getFieldText(mEmailInput));
        form.addProperty("password", getFieldText(mPasswordInput));
        submitForm(NetworkClient.Method.POST, "/users", form, mEmailInputHolder, R.string.ua_email_taken);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_account:
                onActionButtonClick();
                break;
            case R.id.btn_sign_in:
                openAccountScreen(100);
                break;
        }
    }
}
