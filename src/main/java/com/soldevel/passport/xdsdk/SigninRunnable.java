/*
 * Runnable that passes a sign-in JSON reply and timestamp to CometPassport.m_obj.processSignin,
 * tagged with the parent's inType.
 */
package com.soldevel.passport.xdsdk;

import org.json.JSONObject;

class SigninRunnable  implements Runnable {
    final JSONObject json;
    final long timestamp;
    final TypedSigninAnswer parent;

    SigninRunnable(TypedSigninAnswer parent,JSONObject json,long timestamp ){
        this.parent = parent;
        this.json = json;
        this.timestamp = timestamp;

    }

    public void run() {
        // Unlike DismissAndSigninRunnable, this runnable leaves any dialog alone.
        CometPassport.m_obj.processSignin(parent.ctx, json, timestamp, parent.inType, "");
    }


}
