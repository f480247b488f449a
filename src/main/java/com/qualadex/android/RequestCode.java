/*
 * Holds the request codes passed when starting activities for a result, so each result can be
 * matched to its request; the values are consecutive and distinct, and a new code must not reuse
 * one.
 */
package com.qualadex.android;

/**
 * Integers used for activity for result calls.
 */
public class RequestCode {
    public static final int REQUEST_USER_ACCOUNT        = 0x47;
    public static final int RUNTIME_PERMISSIONS         = 0x48;
    public static final int REQUEST_FENTETEC_PUSH_NOTIFICATION = 0x49;
    public static final int REQUEST_CUSTOM_QUIZ_BUILDER = 0x4A;
    public static final int REQUEST_GOOGLE_SMART_LOCK_SAVE_PASSWORD = 0x4B;
    public static final int REQUEST_GOOGLE_SMART_LOCK_CHOOSE_ACCOUNT = 0x4C;
    public static final int REQUEST_VOICE_RECOGNIZER = 0x4D;
    public static final int REQUEST_NEW_USER_ONBOARDING = 0x4E;
    public static final int REQUEST_QUESTIONNAIRE       = 0x4F;
    public static final int REQUEST_APP_UPDATE          = 0x50;
}
