/*
 * Runnable for TxwySigninAnswer that closes its dialog if it is showing, then passes the sign-in
 * JSON and timestamp to CometPassport.m_obj.processSignin.
 */
package com.soldevel.passport.xdsdk;

import org.json.JSONObject;

class DismissAndSigninRunnable implements Runnable {
    final JSONObject json;
    final long timestamp;
    final TxwySigninAnswer parent;

    DismissAndSigninRunnable(TxwySigninAnswer parent,JSONObject json,long timestamp ){
        this.parent = parent;
        this.json = json;
        this.timestamp = timestamp;

    }

    public void run() {
        // A null dialog is skipped, so sign-in still goes ahead without one.
        if (parent.dialog != null) {
            if (parent.dialog.isShowing()) {
                parent.dialog.dismiss();
            }
        }
        CometPassport.m_obj.processSignin(parent.ctx, json, timestamp, "txwy", "");
    }

}
