package com.soldevel.passport.xdsdk;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * The Wegames sign service's answer; WegamesSignRunnable reads it.
 */
class CometPassport$10 implements CometPassport.Answer {
    final CometPassport this$0;
    final Context val$ctx;
    final String val$username;
    final Dialog val$finalMDialog;

    CometPassport$10(CometPassport this$0, Context ctx, String username, Dialog finalMDialog) {
        this.this$0 = this$0;
        this.val$ctx = ctx;
        this.val$username = username;
        this.val$finalMDialog = finalMDialog;
    }

    public void onAnswer(JSONObject json) {
        this$0.runOnMain(new WegamesSignRunnable(this, json));
    }
}
