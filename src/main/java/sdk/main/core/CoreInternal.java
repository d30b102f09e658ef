/*
 * Holds the SDK's single shared state. The one instance is built at class load, and init stores
 * the app key and a device id in preferences, then wires a request sender and the event, session,
 * crash and in-app modules, each given this core. The getters read config_, so init must run
 * before them. The modules read the core's fields, such as requests and currentActivity, directly.
 * Lifecycle calls feed the session counter and the in-app module, which shows its messages on the
 * activity kept here.
 */
package sdk.main.core;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

/**
 * The SDK's state and modules, behind CoreProxy.
 */
public class CoreInternal {
    static final String APP_KEY_PREF = "ir.[Intrack].android.api.appkey";
    static final String DEVICE_ID_PREF = "ir.[Intrack].android.api.DeviceId.id";
    static final String USER_ID_PREF = "intrack.user_id";
    /**
     * Created eagerly, so sharedInstance never returns null, but the instance stays uninitialized
     * until init runs.
     */
    private static final CoreInternal instance = new CoreInternal();

    ModuleLog L = new ModuleLog();
    Config config_;
    Context context_;
    ModuleIAM moduleIAM;
    RequestSender requests;
    Activity currentActivity;
    private ModuleEvents moduleEvents;
    private ModuleSessions moduleSessions;
    private ModuleCrashes moduleCrashes;

    public static CoreInternal sharedInstance() {
        return instance;
    }

    /**
     * Keeps the config, stores the app key and the device id, and creates the modules
     */
    public synchronized void init(Config config) {
        // Built first because the app key, the device id and, through the sender, every request
        // read it.
        config.sharedPref = new SharedPref(config.context, L);
        config.sharedPref.setPreference(APP_KEY_PREF, config.appKey);
        // A device id is made only when none is stored, so a second init keeps it; a random UUID
        // string has 36 characters, 32 hex digits and four hyphens.
        if (config.sharedPref.getPreference(DEVICE_ID_PREF) == null) {
            config.sharedPref.setPreference(DEVICE_ID_PREF, UUID.randomUUID().toString());
        }
        // Built before the modules, so a module that posts finds a sender in place.
        requests = new RequestSender(config, L);
        moduleEvents = new ModuleEvents(this);
        moduleSessions = new ModuleSessions(this);
        moduleCrashes = new ModuleCrashes(this);
        moduleIAM = new ModuleIAM(this);
        context_ = config.context;
        // Set last, so isInitialized turns true only after the sender and all modules exist.
        config_ = config;
    }

    public boolean isInitialized() {
        return config_ != null;
    }

    public String getDeviceID() {
        return config_.sharedPref.getPreference(DEVICE_ID_PREF);
    }

    public String getUserId() {
        return config_.sharedPref.getPreference(USER_ID_PREF);
    }

    public long getCurrentTimeMs() {
        return UtilsTime.currentTimestampMs();
    }

    public ModuleEvents events() {
        return moduleEvents;
    }

    public ModuleSessions sessions() {
        return moduleSessions;
    }

    public ModuleCrashes crashes() {
        return moduleCrashes;
    }

    public ModuleIAM iamModule() {
        return moduleIAM;
    }

    /**
     * Counts the started activity, keeps it as the current one and navigates to its screen
     */
    public void onStart(Activity activity) {
        // The session is counted first; the activity must be kept before its simple class name
        // becomes the current screen, so pending in-app messages can show on it.
        moduleSessions.onStart();
        currentActivity = activity;
        moduleIAM.customNavigatedTo(activity.getClass().getSimpleName());
    }

    /**
     * Forgets the current activity when the last one stops
     */
    public void onStop() {
        // The activity stays kept while others are still started and is cleared only when the
        // session module reports that the last one stopped.
        if (moduleSessions.onStop()) currentActivity = null;
    }
}
