package com.soldevel.passport.xdsdk;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * The passport's answer for a Wegames account: status 1 signs in, a refusal is shown as a toast.
 */
class CometPassport$8 implements CometPassport.Answer {
    final Context val$ctx;
    final Dialog val$mDialog;

    CometPassport$8(Context ctx, Dialog mDialog) {
        this.val$ctx = ctx;
        this.val$mDialog = mDialog;
    }

    public void onAnswer(JSONObject json) {
        if (json.optInt("status") == 1) {
            CometPassport.m_obj.runOnMain(new DismissAndSigninAltRunnable(this, json, System.currentTimeMillis() / 1000));
        } else {
            CometPassport.m_obj.runOnMain(new ErrorToastRunnable(new CometPassport$19(val$ctx), json));
        }
    }
}
