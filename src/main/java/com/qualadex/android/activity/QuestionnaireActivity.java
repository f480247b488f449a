package com.qualadex.android.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Asks the questionnaire its navigation item names (resource id), titled with the item's name, and
 * keeps the user's answer, so it is not asked again; started for a result.
 */
public class QuestionnaireActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.submit).setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        ContentValues values = new ContentValues();
        values.put("questionnaire_id", String.valueOf(mNavigationItemAsset.getResourceId()));
        values.put("hlt_user_id", UserHelper.getActiveUser(this));
        values.put("response", ((EditText) findViewById(R.id.response)).getText().toString());
        values.put("timestamp", System.currentTimeMillis());
        Debug.v("values: %s", values);
        getContentResolver().insert(DatabaseContract.QuestionnaireState.CONTENT_URI, values);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_questionnaire;
    }
}
