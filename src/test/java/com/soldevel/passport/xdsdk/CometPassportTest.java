/*
 * Drives passport sign-in, typed sign-in, the update check and the raw answer runnables against a
 * local sign-in HTTP service on the port of the Constants.SERVER_RES string resource. Each test
 * seeds the service with three accounts, a newest version and a store url, and shows a plain
 * dialog so sign-ins can be checked for closing it. Results are awaited with ARDevice.waitFor
 * until a saved account, a toast or an alert appears. The account is the JSON that SP keeps under
 * Constants.ACCOUNT.
 */
package com.soldevel.passport.xdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SigninService;

@RunWith(RobolectricTestRunner.class)
public class CometPassportTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CometPassport passport = CometPassport.getInstance();
    private final Dialog dialog = new Dialog(activity);
    private SigninService service;

    @Before
    public void start() throws Exception {
        String server = activity.getString(activity.getResources().getIdentifier(Constants.SERVER_RES, "string", activity.getPackageName()));
        // Accounts read type:username:secret:uid. So alice/secret is the passport account with uid
        // 1001, bob/pw is the Wegames account with platform uid 2002, and google token tok-1 gives
        // uid 1003.
        service = new SigninService(Uri.parse(server).getPort(), "2.0.0", "https://store.example/game",
                "txwy:alice:secret:1001", "wegames:bob:pw:2002", "google:carol:tok-1:1003");
        dialog.show();
    }

    @After
    public void stop() {
        service.stop();
    }


    private JSONObject account() throws Exception {
        return new JSONObject(SP.getString(activity, Constants.ACCOUNT, "{}"));
    }

    private void waitForAccount() throws InterruptedException {
        // Waits for any stored account, not a particular one; the tests check its fields
        // afterwards.
        ARDevice.waitFor(() -> !SP.getString(activity, Constants.ACCOUNT, "").isEmpty());
    }

    @Test
    public void aPassportAccountSignsInAsTxwyAndClosesTheDialog() throws Exception {
        // The service compares the MD5 hex of the stored secret with the password field, so
        // alice/secret gives uid 1001.
        passport.signin(activity, "alice", "secret", dialog);
        waitForAccount();

        assertEquals("1001", account().getString("uid"));
        assertEquals("txwy", account().getString("type"));
        assertTrue(account().getLong("timestamp") > 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTxwySigninThePassportRefusesIsTriedAsAWegamesAccount() throws Exception {
        // bob has no passport account, so a Wegames sign-in is expected to follow. It returns
        // platform uid 2002, which /passport/wegames maps to uid wg2002, while the saved type
        // stays txwy.
        passport.signin(activity, "bob", "pw", dialog);
        waitForAccount();

        assertEquals("wg2002", account().getString("uid"));
        assertEquals("bob", account().getString("username"));
        assertEquals("txwy", account().getString("type"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRefusedWegamesSignShowsTheMessageAndClosesTheDialog() throws Exception {
        // Both services refuse, the Wegames one with errcode 1001 and this message, so a toast and
        // an empty account are expected.
        passport.signin(activity, "alice", "wrong", dialog);
        ARDevice.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("{}", account().toString());
    }

    @Test
    public void aTypedSigninKeepsItsTypeAndARefusalIsAToast() throws Exception {
        // Tokens are compared as sent, without hashing, so tok-1 matches the google account.
        passport.signinWithType(activity, "google", "tok-1");
        waitForAccount();
        assertEquals("1003", account().getString("uid"));
        assertEquals("google", account().getString("type"));

        passport.signinWithType(activity, "google", "stolen");
        ARDevice.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUpdateDialogOpensTheSavedUrlFromUpdateAndStoreButCancelDoesNothing() throws Exception {
        // 1.0.0 differs from the service's 2.0.0, so the service answers with the store url, which
        // the test expects saved under UPDATE_URL.
        passport.checkUpdate(activity, "1.0.0");
        ARDevice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://store.example/game", SP.getString(activity, Constants.UPDATE_URL, ""));

        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            update.getButton(button).performClick();
            // Idling runs whatever the click posted. getNextStartedActivity removes the intent it
            // returns, so each check sees only its own.
            shadowOf(Looper.getMainLooper()).idle();
            Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://store.example/game", browser.getDataString());
        }
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        passport.checkUpdate(activity, "2.0.0");
        ARDevice.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("already the newest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersOutsideTheRulesSignNobodyInAndShowNothing() throws Exception {
        WegamesSignAnswer wegames = new WegamesSignAnswer(passport, activity, "bob", dialog);
        // Status 2 is neither the ok value 1 nor the refusal 0, and this ok answer lacks the
        // existThisGame field that the service sends. Neither answer is expected to sign anyone
        // in.
        new WegamesSignRunnable(wegames, new JSONObject("{\"status\":2,\"msg\":\"later\"}")).run();
        new WegamesSignRunnable(wegames, new JSONObject("{\"status\":1,\"msg\":\"ok\",\"data\":{\"platform_uid\":\"2002\"}}")).run();
        new ErrorToastRunnable(new ErrorToastContext(activity), new JSONObject("{\"status\":0}")).run();
        // The pause and the idle let background and main-looper work run, so the checks below
        // don't pass just because nothing had run yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("{}", account().toString());

        // A mock lets the test prove that this refusal never dismisses the dialog, while its
        // message still shows as a toast.
        Dialog closed = mock(Dialog.class);
        new WegamesSignRunnable(new WegamesSignAnswer(passport, activity, "bob", closed),
                new JSONObject("{\"status\":0,\"errcode\":1001,\"msg\":\"refused\"}")).run();
        verify(closed, never()).dismiss();
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
    }
}
