package sdk.main.core;

/**
 * A push message id in the duplicate cache, and whether it was shown.
 */
public class PushAmpCacheMessage {
    /**
     * Immutable. The cache stores only the id and the showed flag.
     */
    private final String id;
    private final boolean showed;

    public PushAmpCacheMessage(String id, boolean showed) {
        this.id = id;
        this.showed = showed;
    }

    public String getId() {
        return id;
    }

    public boolean getShowed() {
        return showed;
    }
}
