package com.soldevel.passport.xdsdk;

import android.app.AlertDialog;
import android.content.Context;

import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONObject;

/**
 * The answer to an update check: status 1 saves the update URL and shows the update dialog on the
 * main thread; anything else is shown as a toast.
 */
class UpdateCheckAnswer implements CometPassport.Answer, Runnable {
    final CometPassport passport;
    final Context ctx;
    private String message;

    UpdateCheckAnswer(CometPassport passport, Context ctx) {
        this.passport = passport;
        this.ctx = ctx;
    }

    public void onAnswer(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (json.optInt("status") == 1 && data != null) {
            SP.putString(ctx, Constants.UPDATE_URL, data.optString("url"));
            message = json.optString("msg");
            passport.runOnMain(this);
        } else {
            passport.runOnMain(new ErrorToastRunnable(new ErrorToastContext(ctx), json));
        }
    }

    public void run() {
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton("Update", new DialogUpdateListener(this))
                .setNeutralButton("Open store", new DialogOpenStoreListener(this))
                .setNegativeButton("Cancel", new DialogCancelListener(this))
                .show();
    }
}
