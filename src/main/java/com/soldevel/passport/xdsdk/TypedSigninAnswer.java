package com.soldevel.passport.xdsdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * The passport's answer to a sign-in of a given type: status 1 signs in, a refusal is shown as a
 * toast.
 */
class TypedSigninAnswer implements CometPassport.Answer {
    final Context ctx;
    final String inType;

    TypedSigninAnswer(Context ctx, String inType) {
        this.ctx = ctx;
        this.inType = inType;
    }

    public void onAnswer(JSONObject json) {
        if (json.optInt("status") == 1) {
            CometPassport.m_obj.runOnMain(new SigninRunnable(this, json, System.currentTimeMillis() / 1000));
        } else {
            CometPassport.m_obj.runOnMain(new ErrorToastRunnable(new ErrorToastContext(ctx), json));
        }
    }
}
