/*
 * Checks an event key and posts it with its segmentation map to the events path.
 */
package sdk.main.core;

import java.util.HashMap;
import java.util.Map;

public class ModuleEvents {
    private final CoreInternal core;

    ModuleEvents(CoreInternal core) {
        this.core = core;
    }

    /**
     * Sends an event with its segmentation
     */
    public void recordEvent(String key, Map<String, Object> segmentation) {
        // A null or empty key is logged and dropped, so no request is queued for it.
        if (key == null || key.isEmpty()) {
            core.L.e("[ModuleEvents] event key can't be null or empty");
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("key", key);
        body.put("segmentation", segmentation);
        core.requests.post("/events", body);
    }
}
