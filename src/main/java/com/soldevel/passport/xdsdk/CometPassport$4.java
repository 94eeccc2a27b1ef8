package com.soldevel.passport.xdsdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * The passport's answer to a sign-in of a given type: status 1 signs in, a refusal is shown as a
 * toast.
 */
class CometPassport$4 implements CometPassport.Answer {
    final Context val$ctx;
    final String val$inType;

    CometPassport$4(Context ctx, String inType) {
        this.val$ctx = ctx;
        this.val$inType = inType;
    }

    public void onAnswer(JSONObject json) {
        if (json.optInt("status") == 1) {
            CometPassport.m_obj.runOnMain(new SigninRunnable(this, json, System.currentTimeMillis() / 1000));
        } else {
            CometPassport.m_obj.runOnMain(new ErrorToastRunnable(new CometPassport$19(val$ctx), json));
        }
    }
}
