/*
 * Names the allowed string values for a widget type as constants. With SOURCE retention the
 * annotation is dropped at compile time and only serves checks on code that uses it.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WidgetType {
    /**
     * Fields in an annotation type are implicitly public static final, so each value is a
     * compile-time constant that can be used in a switch.
     */
    String CAROUSEL = "carousel";
    String COUNTDOWN = "countdown";
    String DIRECTORY = "directory";
    String MEDIA_LIBRARY = "media_library";
    String MESSAGES_MARQUEE = "messages_marquee";
    String POSSIBILITY_OF_PASSING = "possibility_of_passing";
    String RECOMMENDED_QUEUE = "recommended_queue";
    String RESUME = "resume";
    String SHOWCASE = "showcase";
    String SOCIAL_PROOF = "social_proof";
    String TEST_PREP = "test_prep";
    String TILES = "tiles";
    String TODAY = "today";
    String CUSTOM_QUIZ = "custom_quiz";
    String SEARCH = "search";
    String BLOCK = "block";
    String REFERENCE = "reference";
}
