/*
 * Posts a delivery or a click of a message from the app's own channel, tagged with the push token
 * id and the app's package name.
 */
package sdk.main.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports deliveries and clicks of messages sent through the app's own channel.
 */
public class CustomChannelHandler {
    public enum EventType {
        DELIVERY,
        CLICK
    }

    public static void recordEvent(Context context, String pushTokenId, EventType eventType) {
        Map<String, Object> body = new HashMap<>();
        body.put("pushTokenId", pushTokenId);
        body.put("event", eventType.name());
        body.put("appId", DeviceInfo.getAppId(context));
        // Uses the shared core's sender, so init must have run first.
        CoreInternal.sharedInstance().requests.post("/custom-channel", body);
    }
}
