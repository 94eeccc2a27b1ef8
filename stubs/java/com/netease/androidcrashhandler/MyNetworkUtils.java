package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement of the crash-report SDK (stubs/): the shared default entity, and the upload of an
 * entity to its URL as a multipart/form-data POST.
 */
public class MyNetworkUtils {
    private static final String TAG = "MyNetworkUtils";
    private final MyPostEntity defaultEntity = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return defaultEntity;
    }

    /** Sends the entity and returns the HTTP status, or -1 when it could not be sent. */
    public int post(MyPostEntity entity) {
        String boundary = "----" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : entity.getParams().entrySet()) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
            for (MyPostEntity.Part part : entity.files) {
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + part.name + "\"\r\nContent-Type: " + part.mime + "\r\n\r\n");
                body.write(part.data);
                write(body, "\r\n");
            }
            write(body, "--" + boundary + "--\r\n");

            HttpURLConnection conn = (HttpURLConnection) new URL(entity.getURL()).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(body.size());
            try (OutputStream out = conn.getOutputStream()) {
                body.writeTo(out);
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            return code;
        } catch (IOException e) {
            Log.e(TAG, "post to " + entity.getURL() + " failed: " + e);
            return -1;
        }
    }

    public int postScriptError(MyPostEntity entity) {
        entity.setParam("error_type", "SCRIPT");
        return post(entity);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
