/*
 * Reads and writes strings in the private SharedPreferences file named Constants.SP_NAME.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;

import com.soldevel.passport.xdsdk.Constants;

public class SP {
    public static String getString(Context ctx, String key, String defValue) {
        return ctx.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * apply updates the in-memory value at once and writes to disk later.
     */
    public static void putString(Context ctx, String key, String value) {
        ctx.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
