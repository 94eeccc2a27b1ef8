package com.soldevel.passport.xdsdk;

import android.app.AlertDialog;
import android.content.Context;

import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONObject;

/**
 * The answer to an update check: status 1 saves the update URL and shows the update dialog on the
 * main thread; anything else is shown as a toast.
 */
class CometPassport$24 implements CometPassport.Answer, Runnable {
    final CometPassport this$0;
    final Context val$ctx;
    private String message;

    CometPassport$24(CometPassport this$0, Context ctx) {
        this.this$0 = this$0;
        this.val$ctx = ctx;
    }

    public void onAnswer(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (json.optInt("status") == 1 && data != null) {
            SP.putString(val$ctx, Constants.UPDATE_URL, data.optString("url"));
            message = json.optString("msg");
            this$0.runOnMain(this);
        } else {
            this$0.runOnMain(new ErrorToastRunnable(new CometPassport$19(val$ctx), json));
        }
    }

    public void run() {
        new AlertDialog.Builder(val$ctx)
                .setMessage(message)
                .setPositiveButton("Update", new DialogUpdateListener(this))
                .setNeutralButton("Open store", new DialogOpenStoreListener(this))
                .setNegativeButton("Cancel", new DialogCancelListener(this))
                .show();
    }
}
