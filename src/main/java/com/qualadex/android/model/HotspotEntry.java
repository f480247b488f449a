package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * The point the user marked on a hotspot image, in pixels of the image at its full width, saved
 * as raw answer data in its JSON form {"x":120,"y":80}.
 */
public class HotspotEntry {

    private int x;
    private int y;

    public HotspotEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Whether the point lies inside the hotspot's rectangle, edges included.
     */
    public boolean isAnsweredCorrectly(@NonNull HotspotAsset hotspotAsset) {
        return x >= hotspotAsset.getX1() && x <= hotspotAsset.getX2()
                && y >= hotspotAsset.getY1() && y <= hotspotAsset.getY2();
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
