/*
 * Drives the login screen and what follows it against the test merchant server, then checks the
 * side effects the app leaves behind. These are the User row in Realm, the login flag in default
 * SharedPreferences, toasts, dialog fragments and the activity started next. Tests that need a
 * session call login, which waits for the login screen to finish before taking the menu.
 * RequestController is also called directly to test its offline cache.
 */
package mn.moco.monpaymerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.realm.Realm;

import mn.moco.monpaymerchant.dialogs.DialogFragment;
import mn.moco.monpaymerchant.model.MyData;
import mn.moco.monpaymerchant.model.User;
import mn.moco.monpaymerchant.util.RequestController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * These are the application's default preferences, where the app keeps its logged-in flag.
     */
    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginStoresTheUserOpensTheMenuAndRemembersTheName() throws Exception {
        Activity login = enter("nomin", "nomin123");
        // Remember is ticked before logging in, so the fresh login screen launched afterwards must
        // show the name filled in and the green check.
        click(login.findViewById(R.id.rememberButton));
        click(login.findViewById(R.id.loginButton));

        assertTrue(next() instanceof MenuMainActivity);
        User user = storedUser();
        assertFalse(user.getAccessToken().isEmpty());
        assertEquals("nomin", user.getUserName());
        assertEquals("Номин салбар", user.getFirstName());
        assertEquals("5012345678", user.getAccountNo());
        assertEquals("99112233", user.getPhoneNumber());
        // The default is false, so the check passes only if a flag was actually stored as true.
        assertTrue(preferences().getBoolean(Constants.SHARED_PREFERENCE_IS_LOGIN, false));
        Activity again = launch();
        assertEquals("nomin", ((TextView) again.findViewById(R.id.userNameText)).getText().toString());
        assertEquals(R.mipmap.ic_greencheck, shadowOf(((ImageView) again.findViewById(R.id.rememberImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWrongPasswordToastsTheServersAnswer() throws Exception {
        FragmentActivity login = (FragmentActivity) enter("nomin", "wrong");
        click(login.findViewById(R.id.loginButton));
        // Fragment commits run later on the main thread. Executing them now puts the loading
        // dialog in the manager, so index 0 finds it while the request is still under way.
        login.getSupportFragmentManager().executePendingTransactions();
        LoadingDialogFragment loading = (LoadingDialogFragment) login.getSupportFragmentManager().getFragments().get(0);
        assertEquals(login.getString(R.string.to_login), ((TextView) loading.getDialog().findViewById(R.id.title)).getText().toString());

        waitFor(() -> ShadowToast.getLatestToast() != null);
        // By the time the toast shows, the loading dialog has been dismissed and no fragment
        // remains.
        assertTrue(login.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("Амжилтгүй. Нэвтрэх нэр эсвэл нууц үг буруу байна", ShadowToast.getTextOfLatestToast());
        assertNull(storedUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndDisablesTheButton() throws Exception {
        // There is no click: typing an empty password alone sets the field's error and disables
        // the login button.
        Activity login = enter("nomin", "");

        EditText password = login.findViewById(R.id.passwordEditText);
        assertEquals(login.getString(R.string.empty_password), password.getError().toString());
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void withoutNetworkTheFailureDialogShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The activity is built through a controller, unlike enter(), so the same activity can be
        // recreated below.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        click(enter(controller.get(), "nomin", "nomin123").findViewById(R.id.loginButton));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("Амжилтгүй", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        assertNull(storedUser());

        // Turned, the screen makes the dialog anew with its text.
        controller.recreate();
        dialog = (DialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("Амжилтгүй", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void backOnTheMenuLeavesIt() throws Exception {
        MenuMainActivity menu = login("nomin", "nomin123");
        // Back finishes the menu; the login screen had already finished before the menu was taken.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void logoutFromTheMenuForgetsTheUserAndTheCachedAnswers() throws Exception {
        MenuMainActivity menu = login("nomin", "nomin123");
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        // Waits until some answer is cached, so the empty cache checked after logout proves that
        // logout cleared it.
        waitFor(() -> realm.where(MyData.class).findFirst() != null);

        click(menu.findViewById(R.id.logoutButton));

        assertTrue(next() instanceof LoginActivity);
        assertNull(storedUser());
        assertNull(realm.where(MyData.class).findFirst());
        // The default is true here, so the check passes only if false was explicitly stored.
        assertFalse(preferences().getBoolean(Constants.SHARED_PREFERENCE_IS_LOGIN, true));
    }

    @Test
    public void anAnswerWithCodeOneLogsOut() throws Exception {
        login("nomin", "nomin123");
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        // Realm allows changes to a stored object only inside a write transaction.
        realm.beginTransaction();
        storedUser().setAccessToken("expired");
        realm.commitTransaction();

        // Opening the menu with the replaced token sends a request whose answer ends the session
        // and reopens login.
        start(new Intent(RuntimeEnvironment.getApplication(), MenuMainActivity.class));

        assertTrue(next() instanceof LoginActivity);
        assertNull(storedUser());
    }

    @Test
    public void aFailedRequestReturnsTheCachedAnswer() throws Exception {
        login("nomin", "nomin123");
        RequestController controller = new RequestController();
        // Both calls succeed while the server runs, which caches each answer. The GET answer is
        // checked to be real data before the server stops.
        String get = controller.getHttpAccessTokenRequest("mn", Constants.API_GET_REWARD);
        String post = controller.postPhoneReward("mn", Constants.API_GET_REWARD_ACTION, "{\"action\":\"edit\",\"rewardPhone\":\"88001122\"}");
        assertTrue(get.contains("rewardPhone"));

        server.stop();
        try {
            // With the server down, each call returns the cached answer for the same URL.
            assertEquals(get, controller.getHttpAccessTokenRequest("mn", Constants.API_GET_REWARD));
            // The body differs from the first POST, yet the cached answer still comes back, so the
            // cache is keyed by URL, not by body.
            assertEquals(post, controller.postPhoneReward("mn", Constants.API_GET_REWARD_ACTION, "{}"));
            // A URL that was never answered has nothing cached, so null comes back.
            assertNull(controller.getHttpAccessTokenRequest("mn", Constants.API_GET_REWARD + "?never=asked"));
        } finally {
            // The server is restarted on the same port because every test shares it and the app's
            // base URL names that port.
            server.start(port);
        }
    }

    @Test
    public void setLocaleChangesTheLanguageSentAndAnswered() throws Exception {
        // Switches the language for everything after, so the request carries English and the
        // server's message comes back in English.
        MyApplication.setLocale(RequestController.LANGUAGE_EN, RuntimeEnvironment.getApplication());
        click(enter("nomin", "wrong").findViewById(R.id.loginButton));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The "Амжилтгүй. " prefix stays the same; only the server's part follows the language.
        assertEquals("Амжилтгүй. Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());

        Activity english = launch();
        MyApplication.checkAndRecreateActivity(english);
        assertFalse(english.isFinishing());
        // Storing Mongolian under "lang" in the "ContactList" preferences makes the stored
        // language and the current one disagree. The next check therefore finishes the activity
        // and starts the login screen again.
        english.getSharedPreferences("ContactList", 0).edit().putString("lang", RequestController.LANGUAGE_MN).commit();
        MyApplication.checkAndRecreateActivity(english);
        assertTrue(english.isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }
}
