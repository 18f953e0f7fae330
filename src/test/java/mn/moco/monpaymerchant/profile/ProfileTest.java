/*
 * Robolectric tests of ProfileActivity opened from the main menu after login: the details shown
 * for two branches, whether the reward-phone row appears, editing and saving the reward phone, the
 * save icon's visibility while typing, and logout. Each test starts through profile(), which waits
 * until Realm holds the answer stored under Constants.API_GET_REWARD, so the checks run after it
 * arrives. The edit test changes the reward phone that other tests read for the same login, so a
 * finally block writes the earlier value back.
 */
package mn.moco.monpaymerchant.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import io.realm.Realm;

import mn.moco.monpaymerchant.AppTest;
import mn.moco.monpaymerchant.Constants;
import mn.moco.monpaymerchant.LoginActivity;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.model.MyData;
import mn.moco.monpaymerchant.util.RequestController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /** Logs in, opens the profile from the menu and waits for the reward phone's answer. */
    static ProfileActivity profile(String userName, String password) throws Exception {
        click(login(userName, password).findViewById(R.id.profileButton));
        ProfileActivity profile = (ProfileActivity) next();
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        // A new Realm on MyApplication.realmConfig reads the same in-memory tables the app writes
        // to, so the poll sees the entry as soon as it is stored.
        waitFor(() -> realm.where(MyData.class).equalTo("id", Constants.API_GET_REWARD).findFirst() != null);
        return profile;
    }

    static ProfileActivity reopen() throws Exception {
        ProfileActivity profile = (ProfileActivity) start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        // Waits on the layout rather than on Realm, since the reward entry stored by an earlier
        // profile() call would pass at once.
        waitFor(() -> profile.phoneRewardLayout.getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void detailsAndTheRewardPhoneOfAnEligibleBranch() throws Exception {
        ProfileActivity profile = profile("nomin", "nomin123");

        assertEquals("хэрэглэгчийн мэдээлэл", profile.getSupportActionBar().getTitle().toString());
        assertEquals("Номин салбар", profile.userNameText.getText().toString());
        assertEquals("nomin", profile.merchantNameText.getText().toString());
        assertEquals("5012345678", profile.merchantIdText.getText().toString());
        assertEquals("99112233", profile.phoneText.getText().toString());
        assertEquals(View.VISIBLE, profile.phoneRewardLayout.getVisibility());
        // Only the eight-digit form is checked, not a fixed number.
        assertTrue(profile.phoneRewardEdittext.getText().toString().matches("\\d{8}"));

        Toolbar toolbar = profile.findViewById(R.id.toolbar_main);
        // The toolbar's navigation button is found by scanning for ImageButton children, and
        // clicking it must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        assertTrue(profile.isFinishing());
    }

    @Test
    public void noRewardPhoneForABranchThatIsNotEligible() throws Exception {
        ProfileActivity profile = profile("tavan", "tavan123");

        assertEquals("Таван богд салбар", profile.userNameText.getText().toString());
        assertEquals(View.GONE, profile.phoneRewardLayout.getVisibility());
    }

    @Test
    public void anEditedRewardPhoneIsSavedAndSeenAgain() throws Exception {
        ProfileActivity profile = profile("nomin", "nomin123");
        String before = profile.phoneRewardEdittext.getText().toString();
        click(profile.awardImage);
        // One click enables editing, and a second click with the text unchanged must send nothing,
        // so no toast has appeared yet.
        click(profile.awardImage);
        assertNull("no change, nothing sent", ShadowToast.getLatestToast());

        click(profile.awardImage);
        assertTrue(profile.phoneRewardEdittext.isEnabled());
        profile.phoneRewardEdittext.setText("99887766");
        click(profile.awardImage);
        try {
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Урамшууллын утас хадгалагдлаа", ShadowToast.getTextOfLatestToast());
            assertEquals("99887766", reopen().phoneRewardEdittext.getText().toString());
        } finally {
            // Writes the old number back with action edit even when an assertion failed, so later
            // tests with the same login see it unchanged.
            new RequestController().postPhoneReward("mn", Constants.API_GET_REWARD_ACTION, "{\"action\":\"edit\",\"rewardPhone\":\"" + before + "\"}");
        }
    }

    @Test
    public void aFiveDigitPhoneHidesTheSaveIcon() throws Exception {
        ProfileActivity profile = profile("nomin", "nomin123");
        click(profile.awardImage);

        // Five digits hide the save icon while empty text shows it, so hiding depends on more than
        // the length falling short of eight.
        profile.phoneRewardEdittext.setText("99887");
        assertEquals(View.GONE, profile.awardImage.getVisibility());
        profile.phoneRewardEdittext.setText("");
        assertEquals(View.VISIBLE, profile.awardImage.getVisibility());
    }

    @Test
    public void logoutFromTheProfile() throws Exception {
        click(profile("nomin", "nomin123").findViewById(R.id.logoutButton));

        assertTrue(next() instanceof LoginActivity);
        // Logging out must also clear the stored user, not only return to LoginActivity.
        assertNull(storedUser());
    }
}
