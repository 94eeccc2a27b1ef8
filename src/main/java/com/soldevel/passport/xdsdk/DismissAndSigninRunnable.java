package com.soldevel.passport.xdsdk;

import org.json.JSONObject;

class DismissAndSigninRunnable implements Runnable {
    final JSONObject json;
    final long timestamp;
    final CometPassport$5 parent;

    DismissAndSigninRunnable(CometPassport$5 parent,JSONObject json,long timestamp ){
        this.parent = parent;
        this.json = json;
        this.timestamp = timestamp;

    }

    public void run() {
        // Dismiss before processing so the dialog is closed whatever processSignin does next.
        if (parent.val$mDialog != null) {
            if (parent.val$mDialog.isShowing()) {
                parent.val$mDialog.dismiss();
            }
        }
        // The sign-in type is always "txwy" here.
        CometPassport.m_obj.processSignin(parent.val$ctx, json, timestamp, "txwy", "");
    }

}
