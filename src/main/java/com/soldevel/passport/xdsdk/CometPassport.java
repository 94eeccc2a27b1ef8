package com.soldevel.passport.xdsdk;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Signs the player in through the passport, or through Wegames when the passport refuses a txwy
 * account, and checks for updates. Requests run on a worker thread; each answer goes to an Answer
 * (TxwySigninAnswer and the others), which posts the SDK's runnables to the main thread.
 */
public class CometPassport {
    private static final String TAG = "SDK CometPassport";

    static CometPassport m_obj;

    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Takes one passport answer on the worker thread. */
    interface Answer {
        void onAnswer(JSONObject json);
    }

    private CometPassport() {
    }

    public static synchronized CometPassport getInstance() {
        if (m_obj == null) {
            m_obj = new CometPassport();
        }
        return m_obj;
    }

    /** A txwy sign-in; a refused one is tried as a Wegames account. */
    public void signin(Context ctx, String username, String password, Dialog mDialog) {
        String md5Password = md5(password);
        request(ctx, "/passport/signin", new String[]{"type", "txwy", "username", username, "password", md5Password},
                new TxwySigninAnswer(this, ctx, mDialog, username, md5Password));
    }

    /** A sign-in of the given type with that type's token. */
    public void signinWithType(Context ctx, String type, String token) {
        request(ctx, "/passport/signin", new String[]{"type", type, "token", token}, new TypedSigninAnswer(ctx, type));
    }

    /** Asks whether a newer version than this one is out; if so, saves its URL and shows the update dialog. */
    public void checkUpdate(Context ctx, String version) {
        request(ctx, "/passport/update", new String[]{"version", version}, new UpdateCheckAnswer(this, ctx));
    }

    void signWithWegames(Context ctx, String username, String md5Password, Dialog dialog) {
        request(ctx, "/wegames/sign", new String[]{"username", username, "password", md5Password},
                new WegamesSignAnswer(this, ctx, username, dialog));
    }

    void wegamesPassport(Context ctx, String openid, String username, String password, Dialog dialog) {
        request(ctx, "/passport/wegames", new String[]{"openid", openid, "username", username, "password", password},
                new WegamesPassportAnswer(ctx, dialog));
    }

    /** Stores the account in the answer's data, with its sign-in type and time. */
    void processSignin(Context ctx, JSONObject json, long timestamp, String type, String extra) {
        try {
            JSONObject account = new JSONObject(json.getJSONObject("data").toString());
            account.put("type", type);
            account.put("timestamp", timestamp);
            SP.putString(ctx, Constants.ACCOUNT, account.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** POSTs the name/value pairs as a form to the server's path and hands the JSON answer on. */
    private void request(Context ctx, String path, String[] params, Answer answer) {
        String server = ctx.getString(ctx.getResources().getIdentifier(Constants.SERVER_RES, "string", ctx.getPackageName()));
        Uri.Builder form = new Uri.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.appendQueryParameter(params[i], params[i + 1]);
        }
        byte[] body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
        requests.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    in.transferTo(text);
                }
                answer.onAnswer(new JSONObject(text.toString("UTF-8")));
            } catch (IOException | JSONException e) {
                LogUtil.d(TAG, path + " failed: " + e);
            }
        });
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
