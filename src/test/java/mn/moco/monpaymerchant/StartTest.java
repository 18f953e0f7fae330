/*
 * Checks that launching the app the way the system does opens LoginActivity inside MyApplication,
 * with both login fields visible.
 */
package mn.moco.monpaymerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userNameText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordEditText).getVisibility());
        // The button starts enabled; LoginTest shows that it is disabled once a field is typed
        // empty.
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }
}
