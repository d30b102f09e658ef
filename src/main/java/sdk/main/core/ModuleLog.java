package sdk.main.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes the SDK's log and sends log messages to the server.
 */
public class ModuleLog {
    private static final String TAG = "InTrack";

    public void v(String msg) {
        Log.v(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Sends a message to the server's log
     */
    public void sendLog(String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("message", message);
        CoreInternal.sharedInstance().requests.post("/logs", body);
    }
}
