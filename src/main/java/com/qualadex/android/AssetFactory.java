package com.qualadex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.qualadex.android.model.Asset;

/**
 * Makes models from the JSON the server and the dashboard widget configs hand over. Only the
 * fields a model marks with {@link com.google.gson.annotations.Expose} are read, under their own
 * names (e.g. resume_card_attachment_id).
 */
public class AssetFactory {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private AssetFactory() {
    }

    /**
     * Reads a model of the given class from JSON.
     *
     * @return the model, or null for a null or JSON null response
     * @throws com.google.gson.JsonParseException when the JSON does not fit the class
     */
    @Nullable
    public static <T extends Asset> T createAssetFromResponse(@NonNull Class<T> assetClass, @Nullable JsonElement response) {
        Debug.v("assetClass: %s, response: %s", assetClass.getSimpleName(), response);
        return GSON.fromJson(response, assetClass);
    }
}
