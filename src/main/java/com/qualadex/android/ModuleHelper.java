package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

/**
 * The optional parts (modules) of the app that a build may include.
 */
public class ModuleHelper {

    /**
     * The optional parts of the app.
     */
    public enum Module {
        /** A build for testing, whose purchases need no store signature. */
        test
    }

    /**
     * The modules this build includes: the app includes none of them.
     */
    private static final Set<Module> SUPPORTED_MODULES = Collections.emptySet();

    /**
     * Whether this build includes the module.
     */
    public static boolean isSupported(@NonNull Module module) {
        return SUPPORTED_MODULES.contains(module);
    }
}
