package sdk.main.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * Inits the SDK against a Backend of its own, on a free port, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected final Backend backend = new Backend();
    protected Application app;

    @Before
    public void initSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test runs a fresh init, which keeps the stored device id but rebuilds the modules.
        CoreProxy.init(new Config(app, "http://localhost:" + backend.start(0), "AQI=", "auth-key"));
    }

    /**
     * Waits for the next request and checks its path, auth key and body fragments
     */
    protected String expect(String path, String... fragments) throws InterruptedException {
        // Requests arrive in the order posted, since one thread sends them.
        String line = backend.received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request for " + path, line);
        // Each received line is the path, then the auth key, then the JSON body.
        assertTrue(line, line.startsWith(path + " auth-key {"));
        for (String fragment : fragments) assertTrue(line + " lacks " + fragment, line.contains(fragment));
        return line;
    }

    /**
     * Builds a mutable push payload from keys and values
     */
    protected static Map<String, String> payload(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Keys and values alternate. An odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }
}
