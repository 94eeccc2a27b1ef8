/*
 * Runnable that closes WegamesPassportAnswer's dialog and then hands the sign-in JSON and
 * timestamp to CometPassport.m_obj.processSignin.
 */
package com.soldevel.passport.xdsdk;

import org.json.JSONObject;

class DismissAndSigninAltRunnable implements Runnable{
    final JSONObject json;
    final long timestamp;
    final WegamesPassportAnswer parent;

    DismissAndSigninAltRunnable(WegamesPassportAnswer parent,JSONObject json,long timestamp ){
        this.parent = parent;
        this.json = json;
        this.timestamp = timestamp;

    }

    public void run() {
        // Same steps as DismissAndSigninRunnable, for WegamesPassportAnswer's dialog, which is
        // closed first if shown.
        if (parent.dialog != null) {
            // The isShowing check skips calling dismiss on a dialog that is already closed.
            if (parent.dialog.isShowing()) {
                parent.dialog.dismiss();
            }
        }
        // Sign-in runs even when there was no dialog; the type is fixed to "txwy" and the last
        // argument is empty.
        CometPassport.m_obj.processSignin(parent.ctx, json, timestamp, "txwy", "");
    }


}
