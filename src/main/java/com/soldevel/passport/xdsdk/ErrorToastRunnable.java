/*
 * Runnable that shows the "msg" field of a reply as a toast in ErrorToastContext's context.
 */
package com.soldevel.passport.xdsdk;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorToastRunnable  implements Runnable {
    final JSONObject json;
    final ErrorToastContext parent;

    ErrorToastRunnable(ErrorToastContext parent, JSONObject json){
        this.parent = parent;
        this.json = json;

    }

    public void run() {
        try {
            // If "msg" is missing, getString throws, so no toast appears and only a stack trace is
            // printed.
            String msg = json.getString("msg");
            XDHelper.showToast(parent.ctx, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
