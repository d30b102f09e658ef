/*
 * Builds each request body on the caller's thread. The body merges the app key, the stored device
 * id, the stored user id if there is one and a timestamp with the caller's fields. The JSON text
 * then goes to one background thread, which posts it to the server URL plus the path with the auth
 * key as Authorization.
 */
package sdk.main.core;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON requests to the server, one at a time, on a background thread.
 */
class RequestSender {
    /**
     * Static, so every sender shares one worker, and requests are posted in the order post was
     * called, even across repeated init.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Config config;
    private final ModuleLog L;

    RequestSender(Config config, ModuleLog L) {
        this.config = config;
        this.L = L;
    }

    /**
     * Adds the app key, device id, user id and timestamp to the fields and posts them to the path
     */
    void post(final String path, Map<String, Object> fields) {
        Map<String, Object> body = new HashMap<>();
        body.put("appKey", config.appKey);
        body.put("deviceId", config.sharedPref.getPreference(CoreInternal.DEVICE_ID_PREF));
        // Read at call time, so a user id cleared after post, as recordLogout does, still appears
        // in that request.
        String userId = config.sharedPref.getPreference(CoreInternal.USER_ID_PREF);
        if (userId != null) body.put("userId", userId);
        body.put("timestamp", UtilsTime.currentTimestampMs());
        // Caller fields go in last and override any base key with the same name.
        body.putAll(fields);
        final String json = new JSONObject(body).toString();
        executor.execute(() -> send(path, json));
    }

    private void send(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(config.serverURL + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", config.authKey);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the exchange. Any code other than 200 is only
            // logged, and exceptions are logged too, so a failed request is dropped without a
            // retry.
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code != HttpURLConnection.HTTP_OK) L.e("[RequestSender] " + path + " answered " + code);
        } catch (Exception e) {
            L.e("[RequestSender] posting to " + path + " failed, " + e.getMessage());
        }
    }
}
