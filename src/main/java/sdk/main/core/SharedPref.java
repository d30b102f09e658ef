package sdk.main.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's preferences file: stored keys and the cache of push messages.
 */
public class SharedPref {
    /**
     * One private file, shared by the instances and the static cache methods.
     */
    private static final String PREFERENCES_NAME = "ir.beltetra.android.sdk";
    private static final String PUSH_CACHE_KEY = "intrack.push_cache";
    private final SharedPreferences preferences;
    private final ModuleLog L;

    public SharedPref(Context context, ModuleLog L) {
        this.preferences = preferences(context);
        this.L = L;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or null when there is none
     */
    public String getPreference(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Stores the value; null removes the key
     */
    public void setPreference(String key, String value) {
        L.v("[SharedPref] setting " + key);
        // apply writes in the background, but a read right after it still sees the new value.
        if (value == null) preferences.edit().remove(key).apply();
        else preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns the cached push messages by id
     */
    public static Map<String, PushAmpCacheMessage> getCachedPushMessages(Context context) {
        Map<String, PushAmpCacheMessage> messages = new HashMap<>();
        try {
            // The cache is one JSON object that maps each id to its showed flag, e.g. {"m1":true}.
            JSONObject cache = new JSONObject(preferences(context).getString(PUSH_CACHE_KEY, "{}"));
            for (Iterator<String> ids = cache.keys(); ids.hasNext(); ) {
                String id = ids.next();
                messages.put(id, new PushAmpCacheMessage(id, cache.getBoolean(id)));
            }
        } catch (JSONException e) {
            CoreInternal.sharedInstance().L.e("[SharedPref] unreadable push cache, " + e.getMessage());
        }
        return messages;
    }

    /**
     * Returns the cached push message with this id, or null when there is none
     */
    public static PushAmpCacheMessage getCachedPushMessage(String id, Context context) {
        return getCachedPushMessages(context).get(id);
    }

    /**
     * Adds the message to the cache, or replaces the one with its id
     *
     * @param commit true to write at once, false to write in the background
     */
    public static void addCachedPushMessage(PushAmpCacheMessage message, Context context, boolean commit) {
        // The whole object is read, changed and written back, and every cached id is kept.
        Map<String, Boolean> cache = new HashMap<>();
        for (PushAmpCacheMessage cached : getCachedPushMessages(context).values()) {
            cache.put(cached.getId(), cached.getShowed());
        }
        cache.put(message.getId(), message.getShowed());
        SharedPreferences.Editor editor = preferences(context).edit().putString(PUSH_CACHE_KEY, new JSONObject(cache).toString());
        // commit blocks until written. apply returns at once.
        if (commit) editor.commit();
        else editor.apply();
    }
}
