/*
 * Handles the reply to a txwy sign-in on CometPassport's worker thread and posts the next step to
 * the main thread, keeping the dialog, username and hashed password for the runnable that gets
 * this object.
 */
package com.soldevel.passport.xdsdk;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * The passport's answer to a txwy sign-in: status 1 signs in, anything else tries Wegames.
 */
class TxwySigninAnswer implements CometPassport.Answer {
    final CometPassport passport;
    final Context ctx;
    final Dialog dialog;
    final String username;
    final String md5Password;

    TxwySigninAnswer(CometPassport passport, Context ctx, Dialog dialog, String username, String md5Password) {
        this.passport = passport;
        this.ctx = ctx;
        this.dialog = dialog;
        this.username = username;
        this.md5Password = md5Password;
    }

    public void onAnswer(JSONObject json) {
        // optInt reads a missing or non-numeric status as 0, which counts as a refusal.
        if (json.optInt("status") == 1) {
            // Seconds since the epoch: 1700000000123 ms divided by 1000 gives 1700000000.
            passport.runOnMain(new DismissAndSigninRunnable(this, json, System.currentTimeMillis() / 1000));
        } else {
            passport.runOnMain(new SignWithWegamesRunnable(this));
        }
    }
}
