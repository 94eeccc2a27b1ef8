/*
 * Carries the passport, context, username and dialog of a sign-in to WegamesSignRunnable, which
 * gets this object and the reply; onAnswer runs on CometPassport's worker thread and posts that
 * runnable to the main thread whatever the reply's status.
 */
package com.soldevel.passport.xdsdk;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * The Wegames sign service's answer; WegamesSignRunnable reads it.
 */
class WegamesSignAnswer implements CometPassport.Answer {
    final CometPassport passport;
    final Context ctx;
    final String username;
    final Dialog dialog;

    WegamesSignAnswer(CometPassport passport, Context ctx, String username, Dialog dialog) {
        this.passport = passport;
        this.ctx = ctx;
        this.username = username;
        this.dialog = dialog;
    }

    public void onAnswer(JSONObject json) {
        passport.runOnMain(new WegamesSignRunnable(this, json));
    }
}
