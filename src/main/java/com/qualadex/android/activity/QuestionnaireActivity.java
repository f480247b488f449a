/*
 * onCreate resolves the question in three queries. The dashboard widget gives the question id, the
 * flashcards table gives the question text, and the question's answers URI gives one checkbox per
 * answer, tagged with the answer id. onSubmitClick walks the checkboxes in order, collects the
 * checked tags, writes one questionnaire state row and returns RESULT_OK.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Asks the questionnaire its navigation item names (resource id: the dashboard widget whose
 * question it asks), titled with the item's name: the question's answers as choices. Keeps the
 * question and the ids of the answers chosen (e.g. "[12,14]"), as the recommended queue reads
 * them, so it is not asked again; started for a result.
 */
public class QuestionnaireActivity extends BaseActivity {

    /**
     * Stays 0 when the widget row is missing; the later queries then ask for question id 0.
     */
    private int mQuestionId;
    private ViewGroup mChoices;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.DashboardWidgets.CONTENT_URI, new String[]{"question_id"}, "id=?",
                new String[]{String.valueOf(mNavigationItemAsset.getResourceId())}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mQuestionId = cursor.getInt(0);
            }
            cursor.close();
        }
        cursor = resolver.query(DatabaseContract.Flashcards.CONTENT_URI, new String[]{"question"}, "id=?",
                new String[]{String.valueOf(mQuestionId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ((TextView) findViewById(R.id.question)).setText(Html.fromHtml(cursor.getString(0)).toString().trim());
            }
            cursor.close();
        }
        mChoices = findViewById(R.id.choices);
        cursor = resolver.query(DatabaseContract.Flashcards.buildAnswersDirUri(String.valueOf(mQuestionId)),
                new String[]{"id", "raw_content"}, null, null, "sort_order ASC");
        // A null cursor leaves no choices; submitting then stores "[]".
        while (cursor != null && cursor.moveToNext()) {
            CheckBox choice = new CheckBox(this);
            // Answer text is shown raw, unlike the question, whose HTML is stripped.
            choice.setText(cursor.getString(1));
            // The tag holds the answer id as an Integer; onSubmitClick reads it back.
            choice.setTag(cursor.getInt(0));
            mChoices.addView(choice);
        }
        if (cursor != null) {
            cursor.close();
        }
        Debug.v("questionId: %d, choices: %d", mQuestionId, mChoices.getChildCount());
        findViewById(R.id.submit).setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        ArrayList<Object> answerIds = new ArrayList<>();
        for (int i = 0; i < mChoices.getChildCount(); i++) {
            // The cast holds because onCreate adds only CheckBoxes to this group.
            CheckBox choice = (CheckBox) mChoices.getChildAt(i);
            if (choice.isChecked()) {
                answerIds.add(choice.getTag());
            }
        }
        ContentValues values = new ContentValues();
        // The questionnaire id is stored as text while the question id is stored as an int.
        values.put("questionnaire_id", String.valueOf(mNavigationItemAsset.getResourceId()));
        values.put("question_id", mQuestionId);
        values.put("hlt_user_id", UserHelper.getActiveUser(this));
        // TextUtils.join calls toString on each tag, so ids 12 and 14 give "[12,14]" and nothing
        // checked gives "[]". The order follows the checkboxes, which is the answers' sort_order.
        values.put("response", "[" + TextUtils.join(",", answerIds) + "]");
        values.put("timestamp", System.currentTimeMillis());
        Debug.v("values: %s", values);
        getContentResolver().insert(DatabaseContract.QuestionnaireState.CONTENT_URI, values);
        // The caller gets RESULT_OK only through submit; leaving with back gives Android's default
        // cancelled result.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_questionnaire;
    }
}
