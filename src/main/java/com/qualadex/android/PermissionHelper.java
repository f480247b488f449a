package com.qualadex.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the runtime permissions the app needs.
 */
public class PermissionHelper {

    /**
     * Requests the permission to post notifications (the player's and the life-stage transitions'),
     * a runtime permission from Android 13, when it is not granted yet.
     */
    public static void checkRuntimePermissions(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Debug.v("Requesting POST_NOTIFICATIONS");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    RequestCode.RUNTIME_PERMISSIONS);
        }
    }
}
