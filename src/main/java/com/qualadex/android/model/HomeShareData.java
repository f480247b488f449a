package com.qualadex.android.model;

/**
 * The home screen share dialog, read with Gson from the product var home_share_message: first
 * shown message_delay days after the free purchase, then every message_interval days.
 */
public class HomeShareData {

    public String title;

    public String text;

    public String button_text;

    public String message_text;

    public String url;

    public String sc;

    public int attachment_id;

    public int message_delay;

    public int message_interval;
}
