package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Shared email and password form logic. Subclasses call the setup methods after mView exists and
 * override updateActionButtonState to set the action button from mEmailState and mPasswordState.
 */
public abstract class BaseUserAccountFragment
		extends BaseFragment {


	/* Constructors */

	// Required empty public constructor
	public BaseUserAccountFragment() {
	}

	/* Enums */

	enum InputFieldState {EMPTY, INVALID, VALID}

	/* Strings */

	String mErrorEmailInvalid;
	String mErrorFirstNameInvalid;
	String mErrorFieldRequired;
	String mErrorPasswordInvalid;

	/* Resources */

	// UI
	TextInputLayout mEmailInputHolder;
	TextInputLayout mPasswordInputHolder;

	TextInputEditText mEmailInput;
	TextInputEditText mPasswordInput;

	Button mActionButton;
	Button mFacebookButton;

	InputFieldState mEmailState = InputFieldState.EMPTY;
	InputFieldState mPasswordState = InputFieldState.EMPTY;

	/* Listeners */

	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// GO on the keyboard acts like pressing the action button.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			onActionButtonClick();

			return true;
		}

		return false;
	}

	private void onEmailFocusChanged(View v, boolean hasFocus) {
		onEmailInputFocusChanged(hasFocus);
	}

	private void onPasswordFocusChanged(View v, boolean hasFocus) {
		onPasswordInputFocusChanged(hasFocus);
	}

	/* Interface */

	private void setEmailText(String emailAddress) {
		mEmailInput.setText(emailAddress);
	}

	@Override
	public void updateView(int force) {
		// Do nothing
	}

	/* Button Actions */

	/**
	 * Sets whether all buttons are enabled.
	 *
	 * @param enabled True for enabled; false for disabled.
	 */
	public void enableAllButtons(boolean enabled) {
		// Enabling re-derives the action button from form state, so an incomplete form stays
		// disabled. Disabling is unconditional.
		if (enabled) {
			updateActionButtonState();
		} else {
			setActionButtonEnabled(false);
		}

		if (mFacebookButton != null) {
			mFacebookButton.setEnabled(enabled);
		}
	}

	/* Input */

	/**
	 * Gets the text of an input field.
	 *
	 * @param inputField EditText
	 * @return String
	 */
	String getFieldText(@NonNull TextInputEditText inputField) {
		Editable text = inputField.getText();

		String fieldText = (text != null) ? text.toString() : "";

		// Convert string to lowercase if email address input
		if (inputField.equals((mEmailInput))) {
			// Email is lowercased and trimmed. Other fields are returned exactly as typed.
			fieldText = fieldText.toLowerCase(Locale.ROOT).trim();
		}

		return fieldText;
	}

	/* Internal */

	void onActionButtonClick() {
		// The base only hides the keyboard and disables buttons. Subclasses re-enable them with
		// enableAllButtons(true).
		Utils.hideKeyboard(mContext, mActionButton);

		// Disable all BUTTONS ONLY
		enableAllButtons(false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load error strings
		mErrorFieldRequired = getString(R.string.ua_required);
		mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
		mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
		mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
	}

	/**
	 * When focus is lost, an empty field shows the required error and an invalid one shows the
	 * format error. Otherwise the error is cleared.
	 */
	void onEmailInputFocusChanged(boolean hasFocus) {
		// Check whether field was empty
		if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
			setFieldError(mEmailInputHolder, mErrorFieldRequired);
		} else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
			setFieldError(mEmailInputHolder, mErrorEmailInvalid);
		} else {
			setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
		}
	}

	void onPasswordInputFocusChanged(boolean hasFocus) {
		// Check whether field was empty
		if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
			setFieldError(mPasswordInputHolder, mErrorFieldRequired);
		} else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
			setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
		} else {
			setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
		}
	}

	/**
	 * Sets the action button state.
	 *
	 * @param enabled boolean
	 */
	void setActionButtonEnabled(boolean enabled) {
		if (mActionButton != null) {
			mActionButton.setEnabled(enabled);
		}
	}

	/**
	 * Sets a email address in the email input field.
	 *
	 * @param emailAddress Email address.
	 */
	void setEmailInputValue(@NonNull String emailAddress) {
		// Posting to the view's queue delays the text change. Setting the text fires the watcher,
		// which updates mEmailState and the button.
		mEmailInput.post(() -> setEmailText(emailAddress));
	}

	/**
	 * Sets the UI to an error state.
	 *
	 * @param inputFieldHolder Field holder layout.
	 * @param errorMessage     Error message.
	 */
	void setFieldError(@NonNull TextInputLayout inputFieldHolder, @NonNull String errorMessage) {
		// Set error
		inputFieldHolder.setError(errorMessage);
	}

	/**
	 * Sets the field as active.
	 *
	 * @param inputFieldHolder TextInputLayout
	 * @param inputField       TextInputEditText
	 * @param focused          Whether the field has focus or not.
	 */
	void setFieldFocused(@NonNull TextInputLayout inputFieldHolder, @NonNull TextInputEditText inputField, boolean focused) {
		// Clear error
		inputFieldHolder.setError(null);

		// Check state
		if (focused) {
			Utils.showKeyboard(mContext, inputField);
		}
	}

	void setupActionButton(@IdRes int id) {
		mActionButton = mView.findViewById(id);
		mActionButton.setSelected(true);
		mActionButton.setOnClickListener(this);
	}

	void setupEmailInput(int imeOption) {
		// Inflate stubbed view
		ViewStub viewStub = mView.findViewById(R.id.email_holder);
		mEmailInputHolder = (TextInputLayout) viewStub.inflate();

		mEmailInput = mEmailInputHolder.findViewById(R.id.email);

		// Set IME action
		mEmailInput.setImeOptions(imeOption);

		// Listen for focus changes
		mEmailInput.setOnFocusChangeListener((view, hasFocus) -> onEmailFocusChanged(view, hasFocus));

		// Listen for changes
		mEmailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Set state
				mEmailState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY : (Patterns.EMAIL_ADDRESS.matcher(s).matches() ? InputFieldState.VALID : InputFieldState.INVALID);

				// Check state
				updateActionButtonState();
			}
		});

		// Set default value
		if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
			setEmailInputValue(mNavigationItemAsset.getExtraString());
		}
	}

	void setupFacebookButton(@StringRes int textRes) {
		// Check whether Facebook button is enabled
		if (!((UserAccountActivity) mContext).isFacebookLoginEnabled()) {
			return;
		}

		// Inflate stubbed view
		ViewStub viewStub = mView.findViewById(R.id.facebook_holder);

		// If the stub is missing, mFacebookButton stays null, which enableAllButtons tolerates.
		if (viewStub != null) {
			viewStub.inflate();

			mFacebookButton = mView.findViewById(R.id.facebook_button);
			mFacebookButton.setText(textRes);
			mFacebookButton.setOnClickListener(this);
		}
	}

	void setupPasswordInput() {
		// Inflate stubbed view
		ViewStub viewStub = mView.findViewById(R.id.password_holder);
		mPasswordInputHolder = (TextInputLayout) viewStub.inflate();

		mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);

		// Set IME action
		mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);

		// Listen for focus changes
		mPasswordInput.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChanged(view, hasFocus));

		// Listen for changes
		mPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Set state
				InputFieldState oldFieldState = mPasswordState;
				// Passwords need at least 8 characters. For example, "1234567" is INVALID and
				// "12345678" is VALID.
				mPasswordState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY : ((s.length() < 8) ? InputFieldState.INVALID : InputFieldState.VALID);

				// Check whether to clear error on valid input
				if (mPasswordState == InputFieldState.VALID && oldFieldState != mPasswordState) {
					setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
				}

				// Check state
				updateActionButtonState();
			}
		});

		// Listen for IME action
		mPasswordInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
	}

	/**
	 * Checks the form state and updates the action button accordingly.
	 */
	void updateActionButtonState() {
	}

	/**
	 * Opens another account screen (FragmentFactory's "user_account" codes, e.g. 101 sign up) in
	 * this activity, handing on the e-mail typed so far.
	 */
	void openAccountScreen(int screen) {
		NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
		navigationItemAsset.setExtraInt(screen);
		navigationItemAsset.setExtraString(mEmailInput != null ? getFieldText(mEmailInput) : null);
		FragmentFactory.commitFragment(getParentFragmentManager(), FragmentFactory.getFragment(requireActivity(), navigationItemAsset));
	}

	/**
	 * Sends the form to the server, as the signed-in user if there is one. A refusal shows errorRes
	 * (ua_no_connection when the server cannot be reached) on the field holder and enables the
	 * buttons again; an acceptance goes to onFormAccepted.
	 */
	void submitForm(@NonNull NetworkClient.Method method, @NonNull String path, @NonNull JsonObject form,
			@NonNull TextInputLayout errorHolder, @StringRes int errorRes) {
		new NetworkClient.Builder(mContext)
				.setUrl(NetworkClient.getApiBaseUrl(mContext) + path)
				.setMethod(method)
				.setBody(form.toString())
				.setUserAsset(AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)))
				.setCallback(new NetworkClient.Callback() {
					@Override
					public void success(Response response) {
						if (isAdded()) {
							onFormAccepted(response);
						}
					}

					@Override
					public void failed(Response response) {
						if (isAdded()) {
							setFieldError(errorHolder, getString(response.getCode() == 0 ? R.string.ua_no_connection : errorRes));
							enableAllButtons(true);
						}
					}
				})
				.buildAndExecute();
	}

	/**
	 * The server accepted the form and answered with the user's record: the user is stored and
	 * made the active user, and the account screens finish with RESULT_OK.
	 */
	void onFormAccepted(@NonNull Response response) {
		UserAsset userAsset = AssetFactory.createAssetFromResponse(UserAsset.class, JsonParser.parseString(response.getBody()));
		AssetHelper.saveUser(mContext, userAsset);
		UserHelper.setActiveUser(mContext, userAsset.getId());
		Activity activity = requireActivity();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
