package com.soldevel.passport.xdsdk;

import org.json.JSONObject;

class DismissAndSigninAltRunnable implements Runnable{
    final JSONObject json;
    final long timestamp;
    final CometPassport$8 parent;

    DismissAndSigninAltRunnable(CometPassport$8 parent,JSONObject json,long timestamp ){
        this.parent = parent;
        this.json = json;
        this.timestamp = timestamp;

    }

    public void run() {
        // Same steps as DismissAndSigninRunnable, for CometPassport$8's dialog, which is closed
        // first if shown.
        if (parent.val$mDialog != null) {
            if (parent.val$mDialog.isShowing()) {
                parent.val$mDialog.dismiss();
            }
        }
        // The type is fixed to "txwy", not taken from the caller.
        CometPassport.m_obj.processSignin(parent.val$ctx, json, timestamp, "txwy", "");
    }


}
