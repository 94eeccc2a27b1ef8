package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the passport and Wegames sign-in services: an HTTP server on 127.0.0.1 that answers
 * from the accounts it is given when it starts. An account is "type:username:secret:uid": type
 * "txwy" (a passport account, secret its password), "wegames" (a Wegames account, secret its
 * password) or any other sign-in type (secret its token).
 */
public class SigninService {
    private final HttpServer server;
    private final String[][] accounts;
    private final String latestVersion;
    private final String storeUrl;

    public SigninService(int port, String latestVersion, String storeUrl, String... accounts) throws IOException {
        this.latestVersion = latestVersion;
        this.storeUrl = storeUrl;
        this.accounts = new String[accounts.length][];
        for (int i = 0; i < accounts.length; i++) {
            this.accounts[i] = accounts[i].split(":");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        JSONObject json;
        try {
            json = answer(exchange.getRequestURI().getPath(), form);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(json.has("status") ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/passport/signin": {
                String type = form.get("type");
                String[] account = "txwy".equals(type)
                        ? find(type, form.get("username"), form.get("password"))
                        : findByToken(type, form.get("token"));
                return account == null ? refuse("wrong account or password")
                        : ok(new JSONObject().put("uid", account[3]).put("username", account[1]));
            }
            case "/wegames/sign": {
                String[] account = find("wegames", form.get("username"), form.get("password"));
                if (account == null) {
                    return refuse("wrong account or password").put("errcode", 1001);
                }
                return ok(new JSONObject().put("platform_uid", account[3]).put("existThisGame", 1));
            }
            case "/passport/wegames": {
                for (String[] account : accounts) {
                    if (account[0].equals("wegames") && account[3].equals(form.get("openid"))) {
                        return ok(new JSONObject().put("uid", "wg" + account[3]).put("username", account[1]));
                    }
                }
                return refuse("unknown Wegames account");
            }
            case "/passport/update":
                return latestVersion.equals(form.get("version")) ? refuse("already the newest version")
                        : ok(new JSONObject().put("url", storeUrl)).put("msg", "version " + latestVersion + " is out");
            default:
                return new JSONObject();
        }
    }

    private String[] find(String type, String username, String md5Password) {
        for (String[] account : accounts) {
            if (account[0].equals(type) && account[1].equals(username) && md5(account[2]).equals(md5Password)) {
                return account;
            }
        }
        return null;
    }

    private String[] findByToken(String type, String token) {
        for (String[] account : accounts) {
            if (account[0].equals(type) && account[2].equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("msg", "ok").put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
