/*
 * Hands a URI to whichever activity handles ACTION_VIEW.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CometUtility {
    /** Opens the uri in a browser. */
    public static void startBrower(Context ctx, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a Context that is not an Activity needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
