package sdk.main.core;

import android.content.Context;

/**
 * Configuration that is used to initialize the SDK.
 */
public class Config {
    Context context;
    String serverURL;
    String appKey;
    String authKey;
    /**
     * Set by CoreInternal.init and null before it. RequestSender reads the device id and user id
     * through it.
     */
    SharedPref sharedPref;

    /**
     * @param context   application context
     * @param serverURL address of the server that receives the requests
     * @param appKey    Base64 app key, which holds the product id
     * @param authKey   key sent in the Authorization header of every request
     */
    public Config(Context context, String serverURL, String appKey, String authKey) {
        this.context = context;
        this.serverURL = serverURL;
        this.appKey = appKey;
        this.authKey = authKey;
    }
}
