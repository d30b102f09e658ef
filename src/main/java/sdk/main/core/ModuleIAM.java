/*
 * Keeps in-app messages parsed from a JSON array, plus a data map for each screen. Each time the
 * messages, the current screen or that screen's data change, showMessages picks the messages whose
 * screen and conditions match. A match is removed from the list and shown as a dialog on the
 * core's current activity, on its UI thread, so each message is shown at most once. With no
 * current activity nothing is shown, and the messages wait for a later check.
 */
package sdk.main.core;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * In-app messages: each is shown once, as a dialog, on the screen it is meant for.
 */
public class ModuleIAM {
    private final CoreInternal core;
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, Map<String, Object>> screenData = new HashMap<>();
    private String currentScreen;

    ModuleIAM(CoreInternal core) {
        this.core = core;
    }

    /**
     * Replaces the messages held with the JSON array of an in-app push
     */
    public void updateMessages(String json) {
        // Cleared first; on a parse error the list keeps only the objects read before it, possibly
        // none, and the check still runs.
        messages.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) messages.add(array.getJSONObject(i));
        } catch (JSONException e) {
            core.L.e("[ModuleIAM] unreadable in-app messages, " + e.getMessage());
        }
        showMessages();
    }

    public void customNavigatedTo(String screen) {
        currentScreen = screen;
        showMessages();
    }

    public void customNavigatedTo(String screen, Map<String, Object> data) {
        // Stored before the screen switches, so the check sees this data.
        screenData.put(screen, data);
        customNavigatedTo(screen);
    }

    public void updateScreenData(String screen, Map<String, Object> data) {
        screenData.put(screen, data);
        // Data for another screen is only stored; it is checked when that screen is navigated to.
        if (screen.equals(currentScreen)) showMessages();
    }

    public void updateScreenData(Activity activity, Map<String, Object> data) {
        // Keys by the simple class name, the same name CoreInternal.onStart uses as the screen.
        updateScreenData(activity.getClass().getSimpleName(), data);
    }

    public void updateScreenData(Fragment fragment, Map<String, Object> data) {
        updateScreenData(fragment.getClass().getSimpleName(), data);
    }

    /**
     * Shows, on the current activity, each message that fits the current screen and its data
     */
    private void showMessages() {
        final Activity activity = core.currentActivity;
        if (activity == null) return;
        Map<String, Object> data = screenData.get(currentScreen);
        for (Iterator<JSONObject> it = messages.iterator(); it.hasNext(); ) {
            final JSONObject message = it.next();
            if (message.optString("screen").equals(currentScreen) && conditionsMet(message.optJSONObject("conditions"), data)) {
                // Removing through the iterator avoids a concurrent modification error during the
                // loop.
                it.remove();
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setTitle(message.optString("title"))
                        .setMessage(message.optString("body"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show());
            }
        }
    }

    private static boolean conditionsMet(JSONObject conditions, Map<String, Object> data) {
        if (conditions == null) return true;
        for (Iterator<String> keys = conditions.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each condition value must equal the string form of the data value, so "2" matches an
            // Integer 2. Any condition fails when there is no data map, while null or empty
            // conditions always pass.
            if (data == null || !conditions.optString(key).equals(String.valueOf(data.get(key)))) return false;
        }
        return true;
    }
}
