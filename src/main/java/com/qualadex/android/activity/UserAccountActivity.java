package com.qualadex.android.activity;

/**
 * The account screens (sign in, sign up, password, welcome, profile, important dates), chosen by
 * the navigation item's extra int. Started for a result by the splash screen; each screen sets the
 * result before it finishes.
 */
public class UserAccountActivity extends ViewActivity {

    /**
     * Whether the account screens offer signing in with Facebook: this build has no Facebook sign-in.
     */
    public boolean isFacebookLoginEnabled() {
        return false;
    }
}
