package com.soldevel.passport.xdsdk;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorToastRunnable  implements Runnable {
    final JSONObject json;
    final CometPassport$19 parent;

    ErrorToastRunnable(CometPassport$19 parent, org.json.JSONObject json){
        this.parent = parent;
        this.json = json;

    }

    public void run() {
        try {
            // Shows the server's msg as a toast; a missing msg only prints the stack trace.
            String msg = json.getString("msg");
            XDHelper.showToast(parent.val$ctx, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
