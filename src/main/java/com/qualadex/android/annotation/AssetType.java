package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The type name of a model as the database and the server write it (e.g. "Attachment" in
 * tags_assets.asset_type or bookmarks.bookmarkable_type). {@code BaseAsset.getType()} returns it.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AssetType {
    String type();
}
