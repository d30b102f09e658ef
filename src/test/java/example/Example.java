/*
 * Walks through an app's typical use of the SDK under Robolectric against a local Backend. It runs
 * init, an activity start, two events, a login, a token refresh, a notification, a screen change
 * and a stop, then prints the requests the Backend received.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import sdk.main.core.Config;
import sdk.main.core.CoreProxy;
import sdk.main.core.UserDetails;

/**
 * What an app does with the SDK, against the Backend stand-in: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Backend backend = new Backend();
        Application app = RuntimeEnvironment.getApplication();
        // start(0) gives the port the server URL is built from, so the SDK posts to this Backend.
        CoreProxy.init(new Config(app, "http://localhost:" + backend.start(0), "AQI=", "example-auth-key"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreProxy.onStart(activity);
        CoreProxy.recordEvent("app_open");
        CoreProxy.recordEvent("purchase", Collections.singletonMap("price", 9.99));
        CoreProxy.recordLogin(new UserDetails("user-1").setFirstName("Sara").setEmail("sara@example.com"));
        CoreProxy.onTokenRefresh("push-token-1");
        Map<String, String> push = new HashMap<>();
        push.put("id", "m1");
        push.put("title", "Hello");
        push.put("body", "Welcome back");
        System.out.println("notification shown: "
                + CoreProxy.displayMessage(app, push, "news", android.R.drawable.ic_dialog_info, new Intent(app, Activity.class)));
        CoreProxy.customNavigatedTo("Cart");
        CoreProxy.onStop();
        // Reads six received requests in turn, waiting up to ten seconds for each.
        for (int i = 0; i < 6; i++) {
            System.out.println("received: " + backend.received.poll(10, TimeUnit.SECONDS));
        }
    }
}
