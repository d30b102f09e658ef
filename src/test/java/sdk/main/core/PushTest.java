/*
 * Robolectric tests cover push handling end to end. They check the messaging provider and token
 * reports to the stub backend, and that each message id is shown as a notification only once. They
 * also check that a trackingId yields a generated id, that silent and debug pushes write to /logs,
 * and that after initNotificationService an intent aimed at another package is refused. The
 * display helpers fix the "news" channel and a system icon, and by default use an intent for
 * Activity in the app's own package.
 */
package sdk.main.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class PushTest extends BackendTest {
    private boolean display(Map<String, String> data, Intent intent) {
        return CoreProxy.displayMessage(app, data, "news", android.R.drawable.ic_dialog_info, intent);
    }

    private boolean display(Map<String, String> data) {
        return display(data, new Intent(app, Activity.class));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void providerAndTokens() throws Exception {
        // No provider is recorded before init; after HMS init and initPush the stored method reads
        // 2.
        assertEquals(0, CoreProxy.getLastMessagingMethod(app));
        CoreProxy.initNotificationService(app, CoreProxy.MessagingProvider.HMS);
        CoreProxy.initPush(app);
        assertEquals(2, CoreProxy.getLastMessagingMethod(app));
        // Without an explicit provider the token is reported with the provider set at init, HMS.
        CoreProxy.onTokenRefresh("t");
        expect("/push/token", "\"token\":\"t\"", "\"provider\":\"HMS\"");
        // An explicit provider overrides the one from init in the request body.
        CoreProxy.onTokenRefresh("t2", CoreProxy.MessagingProvider.FCM);
        expect("/push/token", "\"token\":\"t2\"", "\"provider\":\"FCM\"");
    }

    @Test
    public void notificationShowsOncePerId() {
        assertTrue(display(payload("id", "1", "title", "Sale", "body", "Half price")));
        Notification shown = notifications().get(0);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("news", shown.getChannelId());
        // A repeated id returns false and posts nothing, even though the other fields differ; a
        // new id posts, for two in all.
        assertFalse(display(payload("id", "1", "title", "Sale")));
        assertTrue(display(payload("id", "2", "title", "Other")));
        assertEquals(2, notifications().size());
    }

    @Test
    public void trackingIdMakesTheId() {
        Map<String, String> data = payload("trackingId", "tr", "title", "Hi");
        // The payload has no id, so display writes one into the same map, which must therefore be
        // mutable.
        assertTrue(display(data));
        String made = new String(Base64.decode(data.get("id"), Base64.DEFAULT));
        // The decoded id is JSON holding the tracking id, productId 258, and an anonymousId that
        // begins with the device id.
        assertTrue(made, made.contains("\"id\":\"tr\"") && made.contains("\"productId\":258")
                && made.contains("\"anonymousId\":\"" + CoreProxy.getDeviceId()));
        // Passing the same map reuses the stored id, so the second call is treated as a duplicate.
        assertFalse(display(data));
        assertEquals(1, notifications().size());
    }

    @Test
    public void silentPushIsLoggedNotShown() throws Exception {
        // A silent push returns false, posts no notification and leaves a log line instead.
        assertFalse(display(payload("id", "s", "pushType", "SILENT")));
        expect("/logs", "\"message\":\"Silent Push message received\"");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void debugPushLogsCachedIds() throws Exception {
        display(payload("id", "a", "title", "A"));
        display(payload("id", "b", "title", "B", "debug", "true"));
        // The log names only "a", so id "b" is not yet among the cached ids when the debug push
        // logs them.
        expect("/logs", "\"message\":\"cached push IDs: a\"");
    }

    @Test
    public void foreignIntentRefusedAfterNotificationServiceInit() {
        CoreProxy.initNotificationService(app, CoreProxy.MessagingProvider.FCM);
        // A component in package "com.other" is refused, and nothing is posted.
        assertFalse(display(payload("id", "x", "title", "X"), new Intent().setClassName("com.other", "com.other.Main")));
        assertTrue(notifications().isEmpty());
    }
}
