package com.qualadex.android.mathml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for the cached images of MathML formulas: the cache key of a formula and the recolouring
 * of its svg image.
 */
public class MathmlUtils {

    private MathmlUtils() {
    }

    /**
     * The MD5 of the text as 32 lower-case hex digits, the name a formula's image is cached under.
     *
     * @return the hash, or null when MD5 is not available
     */
    @Nullable
    public static String getMD5Hash(@NonNull String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Debug.w(e);
            return null;
        }
    }

    /**
     * The svg drawn in the given colour: the image's currentColor strokes and fills, and the
     * black they default to, take the colour.
     *
     * @param color e.g. "#212121"; null leaves the image as it is
     */
    @Nullable
    public static String getColoredImage(@Nullable String svg, @Nullable String color) {
        if (svg == null || color == null) {
            return svg;
        }
        return svg.replace("currentColor", color).replace("<svg ", "<svg fill=\"" + color + "\" stroke=\"" + color + "\" ");
    }
}
