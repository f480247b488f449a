package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.SplashActivityLoader;

/**
 * The launcher screen: prepares the app through {@link SplashActivityLoader}, opens the welcome
 * screen (sign up or sign in) when nobody is signed in, asks the pending questionnaire, then opens
 * the home screen with the launch intent (deep link, shortcut, message) and the loader's results.
 */
public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<SplashLoaderResults> {

    /**
     * The loader's arguments: the launch intent's extras, then what the account screen returned.
     */
    private Bundle mLoaderArgs;
    private SplashLoaderResults mResults;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mLoaderArgs = extras != null ? new Bundle(extras) : new Bundle();
        mLoaderManager.initLoader(0, mLoaderArgs, this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @NonNull
    @Override
    public Loader<SplashLoaderResults> onCreateLoader(int id, @Nullable Bundle args) {
        return new SplashActivityLoader(this, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SplashLoaderResults> loader, SplashLoaderResults results) {
        Debug.v("results: %s", results);
        if (results == null) {
            return;
        }
        mResults = results;
        if (AssetHelper.loadUser(this, UserHelper.getActiveUser(this)) == null) {
            FragmentFactory.startUserAccountActivityForResults(this, getIntent(), null, 105);
        } else if (results.questionnaireNavigationItem != null) {
            FragmentFactory.setFragment(this, results.questionnaireNavigationItem);
        } else {
            startHome();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SplashLoaderResults> loader) {
        Debug.v();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);
        switch (requestCode) {
            case RequestCode.REQUEST_USER_ACCOUNT:
                // Signed in or up: prepare again for this user; else the user left the app.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        mLoaderArgs.putAll(data.getExtras());
                    }
                    mLoaderArgs.putInt(getString(R.string.property_result_code), resultCode);
                    mLoaderManager.restartLoader(0, mLoaderArgs, this);
                } else {
                    finish();
                }
                break;
            case RequestCode.REQUEST_QUESTIONNAIRE:
                startHome();
                break;
        }
    }

    private void startHome() {
        ShortcutsHelper.updateShortcuts(this);
        FragmentFactory.startHomeActivity(this, getIntent(), mResults);
        finish();
    }
}
