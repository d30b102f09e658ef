package sdk.main.core.pushmessaging;

/**
 * A push message as it is shown in a notification.
 */
public class PushMessage {
    /**
     * Any field may be null when its key is missing from the push data.
     */
    public final String id;
    public final String title;
    public final String body;

    public PushMessage(String id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }
}
