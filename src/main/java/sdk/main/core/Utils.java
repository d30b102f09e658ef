package sdk.main.core;

import android.text.TextUtils;

import java.util.Map;

public class Utils {
    /**
     * True when the push data is a silent push
     */
    public static boolean isSilentPushFromInTrack(Map<String, String> data) {
        // An exact, case-sensitive match. An absent key gives false.
        return "SILENT".equals(data.get("pushType"));
    }

    /**
     * True when the push data asks for a debug log
     */
    public static boolean isMessageDebugActive(Map<String, String> data) {
        return "true".equals(data.get("debug"));
    }

    /**
     * Joins the cached push ids with commas
     */
    public static String adaptCacheMessage4Log(Map<String, PushAmpCacheMessage> cachedMessages) {
        // The order follows the map and is not fixed. An empty map gives an empty string.
        return TextUtils.join(",", cachedMessages.keySet());
    }
}
