/*
 * Drives the CometPassport singleton through sign-ins and an update check against a local
 * SigninService, whose port comes from the same server string resource that CometPassport builds
 * each request URL from. Answers arrive on CometPassport's worker thread and post their work to
 * the main looper, so each step polls with ARDevice.waitFor, which idles that looper, until the
 * outcome shows: the account JSON in SharedPreferences, a toast, or the latest alert dialog.
 */
package com.soldevel.passport.xdsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.netease.insightar.ARDevice;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SigninService;

/**
 * The game's part for the passport: signs in a passport account, a Wegames account, a wrong
 * password and a typed token against the sign-in service's stand-in, then checks for an update and
 * presses each dialog button, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportExample {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void run() throws Exception {
        String server = activity.getString(activity.getResources().getIdentifier(Constants.SERVER_RES, "string", activity.getPackageName()));
        // The port must match the resource's URL, or every request fails in CometPassport and is
        // only logged, and the waits below time out.
        SigninService service = new SigninService(Uri.parse(server).getPort(), "2.0.0", "https://store.example/game",
                "txwy:alice:secret:1001", "wegames:bob:pw:2002", "google:carol:tok-1:1003");
        CometPassport passport = CometPassport.getInstance();

        passport.signin(activity, "alice", "secret", showDialog());
        printAccount("alice (passport)");
        passport.signin(activity, "bob", "pw", showDialog());
        printAccount("bob (Wegames)");
        // A refused password is not final: TxwySigninAnswer passes any status other than 1 on to
        // the signWithWegames path, so the test waits for a toast rather than an account and then
        // reports whether the dialog is still showing.
        Dialog dialog = showDialog();
        passport.signin(activity, "alice", "wrong", dialog);
        ARDevice.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("passport: wrong password: toast \"" + ShadowToast.getTextOfLatestToast() + "\", dialog showing "
                + dialog.isShowing());
        passport.signinWithType(activity, "google", "tok-1");
        printAccount("google token");

        // UpdateCheckAnswer shows its AlertDialog only for status 1 with a data object; any other
        // answer gives a toast instead, and this wait times out.
        passport.checkUpdate(activity, "1.0.0");
        ARDevice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        String[] names = {"update", "open store", "cancel"};
        // Indexes line up with names, and with the positive, neutral and negative listeners that
        // UpdateCheckAnswer sets.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < buttons.length; i++) {
            update.getButton(buttons[i]).performClick();
            // Idling the main looper runs anything the click posted before the started intent is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the intent off the queue, so a button that starts
            // nothing prints no intent instead of the previous button's.
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            System.out.println("passport: update dialog \"" + names[i] + "\": "
                    + (intent == null ? "no intent" : intent.getAction() + " " + intent.getDataString()));
        }
        service.stop();
    }

    /**
     * Clears the stored account to an empty string before each sign-in, so printAccount waits for
     * the new account and not the one left by the last sign-in.
     */
    private Dialog showDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.show();
        SP.putString(activity, Constants.ACCOUNT, "");
        return dialog;
    }

    /**
     * Ends once the account is non-empty, or throws AssertionError after waitFor's three seconds.
     */
    private void printAccount(String who) throws InterruptedException {
        ARDevice.waitFor(() -> !SP.getString(activity, Constants.ACCOUNT, "").isEmpty());
        System.out.println("passport: " + who + " signed in: " + SP.getString(activity, Constants.ACCOUNT, ""));
    }
}
