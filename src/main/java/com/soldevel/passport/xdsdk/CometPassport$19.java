package com.soldevel.passport.xdsdk;

import android.content.Context;

/**
 * Holds the context that ErrorToastRunnable shows a refusal in.
 */
class CometPassport$19 {
    final Context val$ctx;

    CometPassport$19(Context ctx) {
        this.val$ctx = ctx;
    }
}
