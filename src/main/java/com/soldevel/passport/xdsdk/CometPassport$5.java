package com.soldevel.passport.xdsdk;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * The passport's answer to a txwy sign-in: status 1 signs in, anything else tries Wegames.
 */
class CometPassport$5 implements CometPassport.Answer {
    final CometPassport this$0;
    final Context val$ctx;
    final Dialog val$mDialog;
    final String val$username;
    final String val$md5Password;

    CometPassport$5(CometPassport this$0, Context ctx, Dialog mDialog, String username, String md5Password) {
        this.this$0 = this$0;
        this.val$ctx = ctx;
        this.val$mDialog = mDialog;
        this.val$username = username;
        this.val$md5Password = md5Password;
    }

    public void onAnswer(JSONObject json) {
        if (json.optInt("status") == 1) {
            this$0.runOnMain(new DismissAndSigninRunnable(this, json, System.currentTimeMillis() / 1000));
        } else {
            this$0.runOnMain(new SignWithWegamesRunnable(this));
        }
    }
}
