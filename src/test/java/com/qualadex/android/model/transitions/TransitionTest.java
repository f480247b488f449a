/*
 * Parses a one-transition config with Gson, writes the transition to a Parcel and reads it back
 * through CREATOR. It then checks that the ids, the classification list and all three message
 * slots survive, including a missing message and a message that has a banner but no notification.
 */
package com.qualadex.android.model.transitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionTest {

    @Test
    public void configTransitionSurvivesParcel() {
        // message_2 is left out and message_3 has no push_notification, so both are expected to
        // read back as null; the empty banner object is still expected to yield a non-null banner.
        String json = "{\"transitions\": [{\"date_config_id\": 1, \"status_config_id\": 2, \"questionnaire_id\": 3,"
                + " \"classification_ids\": [4, 5],"
                + " \"message_1\": {\"time_offset_days\": 7, \"prompt_name\": \"first\","
                + " \"push_notification\": {\"title\": \"Hello\", \"text\": \"Soon\"}},"
                + " \"message_3\": {\"topic_id\": 9, \"banner\": {}}}]}";
        Transition transition = new Gson().fromJson(json, TransitionMessageConfig.class).transitions.get(0);

        Parcel parcel = Parcel.obtain();
        transition.writeToParcel(parcel, 0);
        // Rewind to the start; otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        Transition copy = Transition.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(3, copy.questionnaire_id);
        // TransitionHelper matches the user's classification against these ids.
        assertEquals(Arrays.asList(4, 5), copy.classification_ids);
        assertEquals(7, copy.message_1.time_offset_days);
        assertEquals("first", copy.message_1.prompt_name);
        assertEquals("Soon", copy.message_1.push_notification.text);
        assertNull(copy.message_2);
        assertEquals(9, copy.message_3.topic_id);
        assertNull(copy.message_3.push_notification);
        assertNotNull(copy.message_3.banner);
    }
}
