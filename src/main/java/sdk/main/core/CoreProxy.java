package sdk.main.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import ir.beltetra.android.sdk.BuildConfig;
import sdk.main.core.pushmessaging.PushMessage;

/**
 * This class is a proxy that calls the real, actual API functionalities that are located in the CoreInternal class.
 * <p>
 * There are lots of helper methods here that can be used for application development.
 */
public class CoreProxy {

    /**
     * Both checks run independently, so a single message can send both a silent-push log and a
     * cached-id log. Any exception is discarded on purpose so that logging can never break message
     * handling.
     */
    private static void sendPushDeliveryLog(Map<String, String> pushData) {
        try {
            CoreInternal.sharedInstance().L.v("[Delivery Log] checking source for delivery log sending.");

            sendLogOnSilentPushInTrack(pushData);
            sendLogOnDebugFieldInBody(pushData);
        } catch (Exception e) {
        }
    }

    private static void sendLogOnSilentPushInTrack(Map<String, String> pushData) {
        if (Utils.isSilentPushFromInTrack(pushData)) {
            CoreInternal.sharedInstance().L.v("[Delivery Log] Silent Push From InTrack Detected");
            CoreInternal.sharedInstance().L.sendLog("Silent Push message received");
            CoreInternal.sharedInstance().L.v("[Delivery Log] delivery Log sent");
        } else {
            CoreInternal.sharedInstance().L.v("[Delivery Log] message is not Silent Push From InTrack");
        }
    }

    private static void sendLogOnDebugFieldInBody(Map<String, String> pushData) {
        if (Utils.isMessageDebugActive(pushData)) {
            CoreInternal.sharedInstance().L.v("[Delivery Log] debug key found and is true");

            // The log lists every cached push id, which lets the server inspect the local
            // duplicate cache on request.
            Map<String, PushAmpCacheMessage> cachedPushIds = SharedPref.getCachedPushMessages(CoreInternal.sharedInstance().context_);
            String joinedIDs = Utils.adaptCacheMessage4Log(cachedPushIds);

            CoreInternal.sharedInstance().L.v("[Delivery Log] cached push IDs: " + joinedIDs);
            CoreInternal.sharedInstance().L.sendLog("cached push IDs: " + joinedIDs);
        } else {
            CoreInternal.sharedInstance().L.v("[Delivery Log] data does not contain `debug` or `debug: true`");
        }
    }

    /**
     * Initialization of the InTrack Android framework with the given configuration.
     *
     * @param config config that will be used to initialize
     */
    public static void init(final Config config) {
        try {
            CoreInternal.sharedInstance().init(config);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in initialization, " + e.getMessage());
        }
    }

    public static long getCurrentTimeMs() {
        return CoreInternal.sharedInstance().getCurrentTimeMs();
    }

    /**
     * Return SDK initialization state
     */
    public static boolean isInitialized() {
        try {
            return CoreInternal.sharedInstance().isInitialized();
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in getting initialization status " + e.getMessage());
            return false;
        }
    }

    /**
     * Initialization of the Push Notification Service with InTrack with the given messaging provider.
     * This initialization is necessary to enable messaging functionality
     *
     * @param application       the referenced application that needs the push notification service
     * @param messagingProvider specified messaging provider
     */
    public static void initNotificationService(final Application application, final MessagingProvider messagingProvider) {
        try {
            // This flag is set before PushHandler.init, so the redirection checks are already on
            // during initialization.
            PushHandler.useAdditionalIntentRedirectionChecks = true;
            PushHandler.init(application, messagingProvider);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in notification service initialization, " + e.getMessage());
        }
    }

    /**
     * Report a single event without any segmentation set
     *
     * @param eventKey name of the event that is being recorded
     */
    public static void recordEvent(final String eventKey) {
        try {
            // An empty segmentation map is passed instead of null, so the one-argument form
            // behaves like the two-argument form with no segments.
            CoreInternal.sharedInstance().events().recordEvent(eventKey, new HashMap<>());
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recording event, " + e.getMessage());
        }
    }

    /**
     * Report a single event with segmentation included
     *
     * @param eventKey     name of the event that is being recorded
     * @param segmentation segmentation that is added to the event
     */
    @SuppressWarnings("unused")
    public static void recordEvent(final String eventKey, final Map<String, Object> segmentation) {
        try {
            CoreInternal.sharedInstance().events().recordEvent(eventKey, segmentation);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recording event, " + e.getMessage());
        }
    }

    /**
     * Records a login for the given user
     *
     * @param userDetails instance of UserDetails - users details
     */
    public static void recordLogin(final UserDetails userDetails) {
        try {
            CoreInternal.sharedInstance().sessions().recordLogin(userDetails);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recording login, " + e.getMessage());
        }
    }

    public static void recordLogout() {
        try {
            CoreInternal.sharedInstance().sessions().recordLogout();
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recording logout, " + e.getMessage());
        }
    }

    /**
     * Records a custom channel delivery event
     *
     * @param context      Context
     * @param pushTokenId  String
     */
    public static void recordCustomChannelDelivery(Context context, String pushTokenId) {
        try {
            CustomChannelHandler.recordEvent(context, pushTokenId, CustomChannelHandler.EventType.DELIVERY);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recording CustomChannelDelivery, " + e.getMessage());
        }
    }

    public static void recordCustomChannelClick(Context context, String pushTokenId) {
        try {
            CustomChannelHandler.recordEvent(context, pushTokenId, CustomChannelHandler.EventType.CLICK);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recording CustomChannelClick, " + e.getMessage());
        }
    }

    /**
     * Records handled exception
     *
     * @param exception java.lang.Exception
     */
    public static void recordHandledException(Exception exception) {
        try {
            CoreInternal.sharedInstance().crashes().recordHandledException(exception);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recordHandledException, " + e.getMessage());
        }
    }

    /**
     * Records handled exception
     *
     * @param throwable java.lang.Throwable
     */
    public static void recordHandledException(Throwable throwable) {
        try {
            CoreInternal.sharedInstance().crashes().recordHandledException(throwable);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recordHandledException, " + e.getMessage());
        }
    }

    /**
     * Records unhandled exception
     *
     * @param exception java.lang.Exception
     */
    public static void recordUnhandledException(Exception exception) {
        try {
            CoreInternal.sharedInstance().crashes().recordUnhandledException(exception);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recordUnhandledException, " + e.getMessage());
        }
    }

    /**
     * Records unhandled exception
     *
     * @param throwable java.lang.Throwable
     */
    public static void recordUnhandledException(Throwable throwable) {
        try {
            CoreInternal.sharedInstance().crashes().recordUnhandledException(throwable);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in recordUnhandledException, " + e.getMessage());
        }
    }

    /**
     * Notifies the in-app message module of navigation to a custom screen
     *
     * @param customScreenName Screen name for in-app message
     */
    public static void customNavigatedTo(String customScreenName) {
        // Unlike most methods here, the in-app calls are not wrapped in try/catch, so their
        // exceptions reach the caller.
        CoreInternal.sharedInstance().iamModule().customNavigatedTo(customScreenName);
    }

    /**
     * Notifies the in-app message module of navigation to a custom screen with screen data
     *
     * @param customScreenName Screen name for in-app message
     */
    public static void customNavigatedTo(String customScreenName, Map<String, Object> screenData) {
        CoreInternal.sharedInstance().iamModule().customNavigatedTo(customScreenName, screenData);
    }

    /**
     * Send screen data for show in-app message
     *
     * @param customScreenName Screen name for in-app message
     */
    public static void updateScreenData(String customScreenName, Map<String, Object> screenData) {
        CoreInternal.sharedInstance().iamModule().updateScreenData(customScreenName, screenData);
    }

    /**
     * Send screen data for show in-app message
     *
     * @param activity Activity
     */
    public static void updateScreenData(Activity activity, Map<String, Object> screenData) {
        CoreInternal.sharedInstance().iamModule().updateScreenData(activity, screenData);
    }

    /**
     * Send screen data for show in-app message
     *
     * @param fragment Fragment
     */
    public static void updateScreenData(Fragment fragment, Map<String, Object> screenData) {
        CoreInternal.sharedInstance().iamModule().updateScreenData(fragment, screenData);
    }

    /**
     * Updates the user profile with the given user details.
     *
     * @param userDetails instance of UserDetails that will have all the predefined and custom properties set.
     */
    public static void updateProfile(UserDetails userDetails) {
        try {
            CoreInternal.sharedInstance().sessions().updateProfile(userDetails);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in updating profile, " + e.getMessage());
        }
    }

    /**
     * Return user Id
     * @return userId
     */
    public static String getUserId(){
        try {
            return CoreInternal.sharedInstance().getUserId();
        }
        catch (Exception e){
            CoreInternal.sharedInstance().L.e("Exception occurred in getting user id, " + e.getMessage());
            // An empty string stands for "unavailable" on failure, so callers cannot tell a
            // failure from an empty id.
            return "";
        }
    }

    /**
     * Return InTrack deviceId
     * @return deviceID
     */
    public static String getDeviceId(){
        try {
            return CoreInternal.sharedInstance().getDeviceID();
        }
        catch (Exception e){
            CoreInternal.sharedInstance().L.e("Exception occurred in getting device id, " + e.getMessage());
            return "";
        }
    }

    /**
     * This method should be called from onNewToken event to pass the new push token
     */
    public static void onTokenRefresh(String token) {
        try {
            PushHandler.onTokenRefresh(token);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in refreshing token, " + e.getMessage());
        }
    }

    /**
     * This method should be called from onNewToken event to pass the new push token of the specified messaging provider
     */
    public static void onTokenRefresh(String token, MessagingProvider messagingProvider) {
        try {
            PushHandler.onTokenRefresh(token, messagingProvider);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in refreshing token, " + e.getMessage());
        }
    }

    /**
     * This method should be called from onMessageReceived event from the service of a messaging provider.
     * The method returns true or false, depending on whether the message was handled and displayed.
     *
     * @param context      any context to use for cache messages
     * @param pushData     data from onMessageReceived
     * @param channelId    channelId that will be used when building the notification
     * @param smallIconRes smallIcon id resource that will be used when building the notification
     * @param intent intent to handle notification tap action
     */
    public static Boolean displayMessage(Context context, Map<String, String> pushData, String channelId, int smallIconRes, Intent intent) {
        try {
            // When the payload carries a trackingId but no id, an id is synthesized below from a
            // JSON object, so the duplicate-display check further down still has a key to work
            // with.
            String id = pushData.get("id");
            String tid = pushData.get("trackingId");

            // Delivery logging runs before any filtering, so it also runs for duplicates and
            // in-app payloads. Its own failures are swallowed and never block display.
            sendPushDeliveryLog(pushData);

            if (id == null && tid != null) {
                SharedPref sharedPref;
                // After init the configured SharedPref is reused; before init a fresh one is built
                // on the given context, so this path also works when a push wakes the app before
                // the SDK is initialized.
                if(CoreInternal.sharedInstance().isInitialized()) {
                    sharedPref = CoreInternal.sharedInstance().config_.sharedPref;
                } else {
                    ModuleLog L = new ModuleLog();
                    sharedPref = new SharedPref(context, L);
                }

                JSONObject idJson = new JSONObject();
                try {
                    idJson.put("id", tid);
                    String userId = sharedPref.getPreference("intrack.user_id");
                    String deviceId = sharedPref.getPreference("ir.[Intrack].android.api.DeviceId.id");
                    // A missing or malformed stored app key makes decode throw; the outer catch
                    // then logs the error and the whole method returns false, so nothing is
                    // displayed.
                    byte[] appKeyBytes = Base64.decode(sharedPref.getPreference("ir.[Intrack].android.api.appkey"), Base64.DEFAULT);
                    // the decoded app key bytes form a big-endian product id
                    int productId = 0;
                    // Each byte shifts the total left by 8 and adds its unsigned value, so bytes
                    // {0x01, 0x02} give 0x0102 = 258. Only the last four bytes survive in an int,
                    // so longer keys wrap.
                    for (byte b : appKeyBytes) productId = (productId << 8) + (b & 0xFF);
                    idJson.put("productId", productId);
                    idJson.put("timestamp", UtilsTime.currentTimestampMs());
                    // A stored user id takes precedence; only without one is the device id sent as
                    // anonymousId.
                    if (userId != null) idJson.put("userId", userId);
                    else idJson.put("anonymousId", deviceId);
                    byte[] encBytes;
                    // Both branches give the same UTF-8 bytes; the charset lookup by name covers
                    // API levels below KITKAT, which lack StandardCharsets.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        encBytes = idJson.toString().getBytes(StandardCharsets.UTF_8);
                    } else {
                        encBytes = idJson.toString().getBytes(Charset.forName("UTF-8"));
                    }
                    // Base64.DEFAULT inserts line breaks, so the synthesized id can contain
                    // newline characters; it serves as a cache key, so every producer of this key
                    // must encode it the same way.
                    id = Base64.encodeToString(encBytes, Base64.DEFAULT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The synthesized id is written into the caller's map, so the map must be mutable;
                // decodeMessage below then sees the id as well.
                pushData.put("id", id);
            }

            /* Handle push message in case of IAM type */
            if(pushData.containsKey("pushType") && Objects.equals(pushData.get("pushType"), "IN_APP")) {
                CoreInternal.sharedInstance().moduleIAM.updateMessages(pushData.get("messages"));
                return true;
            }

            // Messages with no id, even after synthesis, are displayed every time, because there
            // is no key to deduplicate on.
            if (id != null) {
                PushAmpCacheMessage cacheMessage = SharedPref.getCachedPushMessage(id, context);

                // A message already marked as shown is dropped, so a repeated delivery of the same
                // id produces at most one notification.
                if (cacheMessage != null && cacheMessage.getShowed()) return false;

                // The message is marked as shown before it is actually displayed; if display then
                // fails, a redelivery of the same id is still dropped.
                SharedPref.addCachedPushMessage(new PushAmpCacheMessage(id, true), context, true);
            }

            PushMessage message = PushHandler.decodeMessage(pushData);
            return PushHandler.displayMessage(context, message, channelId, smallIconRes, intent);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in displaying message, " + e.getMessage());
            return false;
        }
    }

    /**
     * Initialize the push notification service from the messaging provider
     *
     * @param application the referenced application that needs the push notification service
     */
    public static void initPush(Application application) {
        try {
            PushHandler.init(application);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in initializing push, " + e.getMessage());
        }
    }

    @SuppressWarnings("unused")
    public static int getLastMessagingMethod(Context context) {
        try {
            return PushHandler.getLastMessagingMethod(context);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in getting last messaging method, " + e.getMessage());
            // 0 is returned on failure; callers must not take it as a real messaging method.
            return 0;
        }
    }

    public static void onStart(Activity activity) {
        try {
            CoreInternal.sharedInstance().onStart(activity);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in onStart, " + e.getMessage());
        }
    }

    /**
     * Forwards the activity stop to the SDK core.
     */
    public static void onStop() {
        try {
            CoreInternal.sharedInstance().onStop();
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("Exception occurred in onStop, " + e.getMessage());
        }
    }

    /**
     * Returns the authKey
     *
     * @return String authKey
     */
    public static String getAuthKey() {
        // These getters read config_ directly without a guard, so before init they may throw
        // rather than return a default.
        return CoreInternal.sharedInstance().config_.authKey;
    }

    /**
     * Returns the appKey
     *
     * @return String appKey
     */
    public static String getAppKey() {
        return CoreInternal.sharedInstance().config_.appKey;
    }

    /**
     * Available messaging providers names
     */
    public enum MessagingProvider {
        FCM,
        HMS
    }

    /**
     * Public selectors for connected SDK module features
     */
    public static class SdkFeatureNames {
        public static final String sessions = "sessions";
        public static final String events = "events";
        public static final String location = "location";
        public static final String crashes = "crashes";
        public static final String attribution = "attribution";
        public static final String users = "users";
        public static final String push = "push";
        public static final String starRating = "star-rating";
        public static final String apm = "apm";
        public static final String feedback = "feedback";
        public static final String iam = "iam";
    }

    /**
     * Return sdk name
     * @return sdk name
     */
    public static String getSdkName() {
        return BuildConfig.SDK_NAME;
    }

    /**
     * Return App  package name
     * @return app package name
     */
    public static String getPackageName() {
        try {
            return DeviceInfo.getAppId(CoreInternal.sharedInstance().context_);
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Return sdk version code
     * @return sdk version code
     */
    public static long getSDKVersionCode() {
        try {
            return DeviceInfo.getSdkVersionCode(CoreInternal.sharedInstance().context_);
        } catch (Exception ignore) {
            // -1 marks a failed lookup, since a real version code is not negative.
            return -1;
        }
    }

    /**
     * Return OS name
     * @return Os name
     */
    public static String getOS() {
        return DeviceInfo.getOS();
    }

    /**
     * Return OS version
     * @return Os version
     */
    public static String getOSVersion() {
        return DeviceInfo.getOSVersion();
    }

    /**
     * Return OS version code
     * @return Os version code
     */
    public static long getOSVersionCode() {
        return DeviceInfo.getOSVersionCode();
    }

    /**
     * Return sdk version
     * @return sdk version
     */
    public static String getSdkVersion() {
        return BuildConfig.SDK_VERSION_NAME;
    }

    /**
     * Return IFA
     * @return IFA
     */
    public static String getIFA() {
        // The IFA is the SDK device id, not a separate advertising identifier.
        return CoreInternal.sharedInstance().getDeviceID();
    }

    /**
     * This always returns false, whatever the configuration.
     */
    public static boolean isTrackingLimitedEnabled() {
        return false;
    }

    /**
     * This always returns false, whatever the configuration.
     */
    public static boolean isCoppaEnabled() {
        return false;
    }
}
