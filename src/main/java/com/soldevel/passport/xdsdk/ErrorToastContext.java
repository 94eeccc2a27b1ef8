package com.soldevel.passport.xdsdk;

import android.content.Context;

/**
 * Holds the context that ErrorToastRunnable shows a refusal in.
 */
class ErrorToastContext {
    final Context ctx;

    ErrorToastContext(Context ctx) {
        this.ctx = ctx;
    }
}
