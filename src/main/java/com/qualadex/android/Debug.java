package com.qualadex.android;

import android.util.Log;

import java.util.Locale;

/**
 * The app's logging: each line is tagged with the class and method that logged it.
 */
public final class Debug {

    private static final String TAG = "Qualadex";

    private Debug() {
    }

    /**
     * Logs the calling method.
     */
    public static void v() {
        log(Log.VERBOSE, "");
    }

    /**
     * Logs an object's text as it is; a String is not treated as a format.
     */
    public static void v(Object object) {
        log(Log.VERBOSE, String.valueOf(object));
    }

    /**
     * Logs a printf-style message.
     */
    public static void v(String format, Object... args) {
        log(Log.VERBOSE, String.format(Locale.US, format, args));
    }

    /**
     * Logs a warning: a message, or a throwable with its stack trace.
     */
    public static void w(Object object) {
        log(Log.WARN, text(object));
    }

    /**
     * Logs an error: a message, or a throwable with its stack trace.
     */
    public static void e(Object object) {
        log(Log.ERROR, text(object));
    }

    private static String text(Object object) {
        return object instanceof Throwable ? Log.getStackTraceString((Throwable) object) : String.valueOf(object);
    }

    private static void log(int priority, String message) {
        // 0 is this method, 1 the public one, 2 its caller
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        Log.println(priority, TAG, className.substring(className.lastIndexOf('.') + 1) + "."
                + caller.getMethodName() + "(): " + message);
    }
}
