/*
 * Checks the SDK through its public calls against the Backend that BackendTest starts and inits
 * for each test. expect takes the next received request, so each test must expect requests in the
 * exact order they were posted, an order the sender's single worker keeps. Calls that post
 * nothing, such as an empty event key or an empty user id, sit between expects to show that no
 * request slips in.
 */
package sdk.main.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class CoreTest extends BackendTest {
    @Test
    public void initKeepsKeysAndDeviceId() {
        assertTrue(CoreProxy.isInitialized());
        String deviceId = CoreProxy.getDeviceId();
        assertEquals(36, deviceId.length());
        // Re-init with another server URL must keep the stored device id, because init writes one
        // only when none exists.
        CoreProxy.init(new Config(app, "http://localhost:1", "AQI=", "auth-key"));
        assertEquals(deviceId, CoreProxy.getDeviceId());
        assertEquals(deviceId, CoreProxy.getIFA());
        assertEquals("AQI=", CoreProxy.getAppKey());
        assertEquals("auth-key", CoreProxy.getAuthKey());
    }

    @Test
    public void recordEvent() throws Exception {
        CoreProxy.recordEvent("open");
        expect("/events", "\"key\":\"open\"", "\"segmentation\":{}", "\"appKey\":\"AQI=\"", "\"deviceId\":\"" + CoreProxy.getDeviceId());
        // Dropped without a request, so the next expect sees the "buy" event.
        CoreProxy.recordEvent("");
        CoreProxy.recordEvent("buy", Collections.singletonMap("price", 5));
        expect("/events", "\"key\":\"buy\"", "\"segmentation\":{\"price\":5}");
    }

    @Test
    public void loginProfileLogout() throws Exception {
        // Refused, so the first request is the u1 login.
        CoreProxy.recordLogin(new UserDetails(""));
        CoreProxy.recordLogin(new UserDetails("u1").setFirstName("Ann").setCustomAttribute("age", 30));
        expect("/login", "\"userId\":\"u1\"", "\"firstName\":\"Ann\"", "\"customAttributes\":{\"age\":30}");
        assertEquals("u1", CoreProxy.getUserId());
        CoreProxy.updateProfile(new UserDetails("u1").setEmail("a@b.c"));
        expect("/profile", "\"email\":\"a@b.c\"");
        CoreProxy.recordLogout();
        // Logout still carries the user id because the sender reads it before the preference is
        // cleared.
        expect("/logout", "\"userId\":\"u1\"");
        assertNull(CoreProxy.getUserId());
        CoreProxy.recordEvent("after");
        // After logout no id is stored, and the sender adds userId only when one is stored.
        assertTrue(!expect("/events").contains("userId"));
    }

    @Test
    public void exceptions() throws Exception {
        CoreProxy.recordHandledException(new IllegalStateException("bad"));
        // The printed trace includes this test method's frame.
        expect("/crashes", "\"name\":\"java.lang.IllegalStateException\"", "\"message\":\"bad\"", "\"handled\":true", "CoreTest.exceptions");
        CoreProxy.recordUnhandledException(new Error("worse"));
        expect("/crashes", "\"message\":\"worse\"", "\"handled\":false");
    }

    @Test
    public void customChannel() throws Exception {
        CoreProxy.recordCustomChannelDelivery(app, "p1");
        expect("/custom-channel", "\"pushTokenId\":\"p1\"", "\"event\":\"DELIVERY\"", "\"appId\":\"" + app.getPackageName());
        CoreProxy.recordCustomChannelClick(app, "p1");
        expect("/custom-channel", "\"event\":\"CLICK\"");
    }

    @Test
    public void sessionLastsWhileActivitiesRun() throws Exception {
        // Two starts bring the count to 2 and send one begin. The first stop leaves 1, the second
        // ends the session, the third finds 0 and sends nothing, and the last start begins a new
        // session.
        CoreProxy.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        CoreProxy.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        CoreProxy.onStop();
        CoreProxy.recordEvent("between");
        CoreProxy.onStop();
        CoreProxy.onStop();
        CoreProxy.onStart(Robolectric.buildActivity(Activity.class).setup().get());
        expect("/session/begin");
        expect("/events");
        expect("/session/end", "\"duration\":");
        expect("/session/begin");
    }

    @Test
    public void deviceAndSdkFacts() {
        assertEquals("java-native-android", CoreProxy.getSdkName());
        assertEquals("3.0.1", CoreProxy.getSdkVersion());
        assertEquals(2, CoreProxy.getSDKVersionCode());
        assertEquals(app.getPackageName(), CoreProxy.getPackageName());
        assertEquals("Android", CoreProxy.getOS());
        assertEquals(Build.VERSION.RELEASE, CoreProxy.getOSVersion());
        assertEquals(35, CoreProxy.getOSVersionCode());
        assertTrue(Math.abs(System.currentTimeMillis() - CoreProxy.getCurrentTimeMs()) < 1000);
    }
}
