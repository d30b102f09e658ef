/*
 * Handles push messaging through static methods. It remembers which messaging provider was last
 * set in the SDK's preferences, posts refreshed tokens tagged with a provider, turns a push data
 * map into a PushMessage and shows it as a notification. Providers are stored by constant name and
 * read back by position, so the order of CoreProxy.MessagingProvider's constants fixes the numbers
 * getLastMessagingMethod returns. Token posting needs the SDK initialized, since it uses the
 * shared core's context and sender.
 */
package sdk.main.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import sdk.main.core.pushmessaging.PushMessage;

/**
 * Push messages: the messaging provider, tokens and notifications.
 */
public class PushHandler {
    private static final String MESSAGING_PROVIDER_PREF = "intrack.messaging_provider";

    /**
     * When true, only intents for a component of the app itself are shown
     */
    public static boolean useAdditionalIntentRedirectionChecks = false;

    /**
     * Stores the messaging provider as the last messaging method
     */
    public static void init(Application application, CoreProxy.MessagingProvider messagingProvider) {
        // Makes a new helper over the preferences file, which needs only the context, so storing
        // the provider does not depend on the core's init.
        new SharedPref(application, CoreInternal.sharedInstance().L).setPreference(MESSAGING_PROVIDER_PREF, messagingProvider.name());
    }

    /**
     * Uses the last messaging method, FCM when there is none
     */
    public static void init(Application application) {
        // Re-stores the last provider; when none is stored this writes FCM, so later calls return
        // FCM's number instead of 0.
        init(application, lastProvider(application));
    }

    /**
     * @return 1 for FCM, 2 for HMS, 0 when none is stored
     */
    public static int getLastMessagingMethod(Context context) {
        String provider = new SharedPref(context, CoreInternal.sharedInstance().L).getPreference(MESSAGING_PROVIDER_PREF);
        // Position plus one, so the first constant gives 1 and no stored name gives 0; a stored
        // name that matches no constant makes valueOf throw.
        return provider == null ? 0 : CoreProxy.MessagingProvider.valueOf(provider).ordinal() + 1;
    }

    private static CoreProxy.MessagingProvider lastProvider(Context context) {
        // Only the value 2 picks HMS, and both 0 and 1 fall back to FCM.
        return getLastMessagingMethod(context) == 2 ? CoreProxy.MessagingProvider.HMS : CoreProxy.MessagingProvider.FCM;
    }

    public static void onTokenRefresh(String token) {
        onTokenRefresh(token, lastProvider(CoreInternal.sharedInstance().context_));
    }

    /**
     * Sends the push token of the messaging provider
     */
    public static void onTokenRefresh(String token, CoreProxy.MessagingProvider messagingProvider) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("provider", messagingProvider.name());
        CoreInternal.sharedInstance().requests.post("/push/token", body);
    }

    public static PushMessage decodeMessage(Map<String, String> data) {
        // Missing keys give null fields; displayMessage treats a message with both title and body
        // null as silent.
        return new PushMessage(data.get("id"), data.get("title"), data.get("body"));
    }

    /**
     * Shows the message as a notification that opens the intent
     *
     * @return false when nothing was shown
     */
    public static boolean displayMessage(Context context, PushMessage message, String channelId, int smallIconRes, Intent intent) {
        ModuleLog L = CoreInternal.sharedInstance().L;
        // A message with only a title or only a body is still shown.
        if (message.title == null && message.body == null) {
            L.v("[PushHandler] silent push, nothing to show");
            return false;
        }
        ComponentName component = intent.getComponent();
        // With the check on, an intent with no explicit component, or with a component in another
        // package, is refused.
        if (useAdditionalIntentRedirectionChecks && (component == null || !context.getPackageName().equals(component.getPackageName()))) {
            L.e("[PushHandler] intent for a component outside the app refused");
            return false;
        }
        // The id's hash keys both the notification and the pending intent, so a repeated id
        // replaces the earlier notification. For id "m1" this is 109 * 31 + 49 = 3428, and all
        // messages without an id share 0.
        int notificationId = message.id == null ? 0 : message.id.hashCode();
        // FLAG_UPDATE_CURRENT refreshes the extras of a pending intent already made with this
        // request code, and FLAG_IMMUTABLE stops the receiver from changing the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 26 a notification needs a channel, so channelId is used only there.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setContentTitle(message.title)
                .setContentText(message.body)
                .setSmallIcon(smallIconRes)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
        return true;
    }
}
