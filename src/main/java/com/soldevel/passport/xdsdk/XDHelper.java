/*
 * Shows msg as a short toast; Toast needs a Looper thread, such as the main one.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.widget.Toast;

public class XDHelper {
    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
