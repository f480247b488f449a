package com.qualadex.android.model;

/**
 * One slide of the preferred purchase order screen's carousel, naming a benefit.
 */
public class PreferredPoModalSlide {

    /**
     * The slide's first line, the benefit it names.
     */
    public String line1;
}
