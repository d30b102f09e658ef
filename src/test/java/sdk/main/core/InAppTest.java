/*
 * Robolectric tests check that in-app messages sent through displayMessage with pushType IN_APP
 * post no notification and are held until the app reports their target screen. Each message then
 * appears as an AlertDialog. Screens come from customNavigatedTo, from onStart and from
 * updateScreenData, where an Activity or Fragment stands for its simple class name. Messages with
 * conditions also wait until the screen data matches. Every test starts from a live Activity that
 * has already been passed to onStart.
 */
package sdk.main.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class InAppTest extends BackendTest {
    /**
     * Empty fragment whose simple class name, "CartFragment", is the screen name one message
     * targets.
     */
    public static class CartFragment extends Fragment {
    }

    private Activity activity;

    @Before
    public void startActivity() {
        // setup() takes the activity through create, start and resume, so it can host dialogs;
        // onStart then makes "Activity" the current screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreProxy.onStart(activity);
    }

    private void receive(String messages) {
        // displayMessage must return true for an IN_APP payload even though no notification is
        // posted; the channel and icon are arbitrary here.
        assertTrue(CoreProxy.displayMessage(app, payload("pushType", "IN_APP", "messages", messages), "news", 1, new Intent()));
    }

    private void assertShown(String title, String body) {
        // Only the most recent dialog is checked, so in a test that shows two dialogs the second
        // assertShown sees only the later one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(body, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void pushedMessageShowsOnceOnItsScreen() {
        receive("[{\"id\":\"1\",\"screen\":\"Cart\",\"title\":\"Cart deal\",\"body\":\"10% off\"},"
                + "{\"id\":\"2\",\"screen\":\"Home\",\"title\":\"Home\",\"body\":\"hi\"}]");
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only the Cart message may show here, never the Home one.
        CoreProxy.customNavigatedTo("Cart");
        assertShown("Cart deal", "10% off");
        CoreProxy.customNavigatedTo("Cart");
        // Visiting Cart a second time must not show message 1 again, so the count of shown dialogs
        // stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void conditionsWaitForMatchingScreenData() {
        receive("[{\"id\":\"1\",\"screen\":\"Cart\",\"title\":\"Gold\",\"body\":\"for you\",\"conditions\":{\"plan\":\"gold\"}}]");
        // Navigating alone shows nothing, because the plan condition has no screen data yet, and
        // "silver" still fails to match "gold".
        CoreProxy.customNavigatedTo("Cart");
        CoreProxy.updateScreenData("Cart", Collections.singletonMap("plan", "silver"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        CoreProxy.updateScreenData("Cart", Collections.singletonMap("plan", "gold"));
        assertShown("Gold", "for you");
    }

    @Test
    public void activityAndFragmentDataKeyedBySimpleName() {
        receive("[{\"screen\":\"Activity\",\"title\":\"A\",\"body\":\"a\",\"conditions\":{\"n\":1}},"
                + "{\"screen\":\"CartFragment\",\"title\":\"F\",\"body\":\"f\",\"conditions\":{\"n\":2}}]");
        // The activity is current since startActivity, so data keyed under "Activity" matches at
        // once and shows message A.
        CoreProxy.updateScreenData(activity, Collections.singletonMap("n", 1));
        assertShown("A", "a");
        CoreProxy.updateScreenData(new CartFragment(), Collections.singletonMap("n", 2));
        // The fragment's data is stored under "CartFragment", but its message shows only once that
        // screen is navigated to.
        CoreProxy.customNavigatedTo("CartFragment");
        assertShown("F", "f");
    }

    @Test
    public void startedActivityShowsItsMessage() {
        receive("[{\"screen\":\"Activity\",\"title\":\"Welcome\",\"body\":\"back\"}]");
        CoreProxy.customNavigatedTo("Home");
        // Calling onStart again moves the current screen from "Home" back to "Activity", which
        // shows the held message.
        CoreProxy.onStart(activity);
        assertShown("Welcome", "back");
    }
}
