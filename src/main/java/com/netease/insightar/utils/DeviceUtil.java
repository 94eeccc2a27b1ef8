package com.netease.insightar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class DeviceUtil {

    /**
     * check is permission granted
     *
     * @param context    context
     * @param permission permission to check
     * @return true if is permission allowed
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Returns true only for PERMISSION_GRANTED, so a denied or unknown permission string
        // yields false.
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
