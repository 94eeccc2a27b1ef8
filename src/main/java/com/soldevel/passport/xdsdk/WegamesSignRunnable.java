/*
 * Runnable that reads a Wegames sign reply: status 1 continues to wegamesPassport with the
 * returned platform_uid, and status 0 logs errcode, toasts msg and closes the dialog.
 */
package com.soldevel.passport.xdsdk;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class WegamesSignRunnable implements Runnable {
    final JSONObject json;
    final WegamesSignAnswer parent;

    WegamesSignRunnable(WegamesSignAnswer parent, JSONObject json){
        this.parent = parent;
        this.json = json;
    }

    public void run() {
        try {
            // Any status other than 0 or 1 matches neither branch, so nothing more happens.
            int status = (Integer) json.get("status");
            // msg is read before the branch, so a reply without it stops both paths.
            String msg = json.get("msg").toString();
            if (status == 1) {
                JSONObject userInfo = json.getJSONObject("data");
                String openid = userInfo.get("platform_uid").toString();
                // value unused, but a missing field aborts the sign-in
                userInfo.get("existThisGame").toString();
                // The dialog is left open here and handed on to wegamesPassport, together with an
                // empty string argument.
                parent.passport.wegamesPassport(parent.ctx, openid, parent.username,"", parent.dialog);
            }
            if (status == 0) {
                int code = json.getInt("errcode");
                LogUtil.d("SDK CometPassport", "parseWegamesSign --errcode:" + code);
                XDHelper.showToast(parent.ctx, msg);
                if (parent.dialog != null) {
                    if (parent.dialog.isShowing()) {
                        parent.dialog.dismiss();
                    }
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped field ends the run here and leaves the dialog as it was.
            e.printStackTrace();
        }
    }
}
