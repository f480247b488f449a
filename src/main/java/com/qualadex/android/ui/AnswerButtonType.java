package com.qualadex.android.ui;

/**
 * The look of an answer's status button: a radio for one answer, a checkbox for several, each
 * plain or lettered (A, B, C, D).
 */
public enum AnswerButtonType {
    TYPE_RADIO,
    TYPE_CHECKBOX,
    TYPE_ABCD_RADIO,
    TYPE_ABCD_CHECKBOX
}
