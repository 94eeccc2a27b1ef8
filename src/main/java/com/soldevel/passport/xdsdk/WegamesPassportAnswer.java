package com.soldevel.passport.xdsdk;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * The passport's answer for a Wegames account: status 1 signs in, a refusal is shown as a toast.
 */
class WegamesPassportAnswer implements CometPassport.Answer {
    final Context ctx;
    final Dialog dialog;

    WegamesPassportAnswer(Context ctx, Dialog dialog) {
        this.ctx = ctx;
        this.dialog = dialog;
    }

    public void onAnswer(JSONObject json) {
        if (json.optInt("status") == 1) {
            CometPassport.m_obj.runOnMain(new DismissAndSigninAltRunnable(this, json, System.currentTimeMillis() / 1000));
        } else {
            CometPassport.m_obj.runOnMain(new ErrorToastRunnable(new ErrorToastContext(ctx), json));
        }
    }
}
