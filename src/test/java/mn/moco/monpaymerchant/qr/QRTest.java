/*
 * Robolectric tests of the QR tab, MyQRFragment, reached from the bottom navigation after login.
 * The drawn code must decode to the merchant payload. A download must write a JPEG under Pictures
 * only with storage permission, and a failed write must say so. Sharing needs a prior download and
 * then sends a provider URI, and a changed account number must end in LoginActivity. qrTab() waits
 * for the fragment and its bitmap, dialogText() reads the first child dialog's message, and
 * saved() names the one file every download test checks.
 */
package mn.moco.monpaymerchant.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.realm.Realm;

import java.io.File;

import mn.moco.monpaymerchant.AppTest;
import mn.moco.monpaymerchant.LoginActivity;
import mn.moco.monpaymerchant.MenuMainActivity;
import mn.moco.monpaymerchant.MyApplication;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.dialogs.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics make the bitmap hold real drawn pixels, which the centre check and the ZXing
 * decode read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRTest extends AppTest {

    static File saved() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Camera/MonpayMerchantQR/nomin_MonpayMerchantQR.jpg");
    }

    static MyQRFragment qrTab(MenuMainActivity menu) throws Exception {
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottomBarItemQR);
        waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MyQRFragment);
        MyQRFragment fragment = (MyQRFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Callers use the image at once, so the helper returns only after the fragment's bitmap is
        // set.
        waitFor(() -> fragment.bitmap != null);
        return fragment;
    }

    static String dialogText(MyQRFragment fragment) throws Exception {
        waitFor(() -> !fragment.getChildFragmentManager().getFragments().isEmpty());
        // The message dialog is taken to be the first child fragment; another child ahead of it
        // would break the cast or the text read.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        return ((TextView) dialog.getDialog().findViewById(R.id.desc)).getText().toString();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void theShownQrDecodesToTheServersPayload() throws Exception {
        MyQRFragment fragment = qrTab(login("nomin", "nomin123"));

        Bitmap shown = ((BitmapDrawable) fragment.qrImage.getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(600, shown.getHeight());
        int[] pixels = new int[600 * 600];
        shown.getPixels(pixels, 0, 600, 0, 0, 600, 600);
        // Index 300 * 600 + 300 = 180300 is the centre pixel; a value there that is neither opaque
        // black nor opaque white shows an icon drawn over the code.
        assertFalse("the centre icon is drawn", pixels[300 * 600 + 300] == 0xFF000000 || pixels[300 * 600 + 300] == 0xFFFFFFFF);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(600, 600, pixels)));
        // The reader must still decode the code with the icon covering its middle, which leans on
        // QR error correction.
        assertEquals("MERCHANTQR|5012345678|nomin|99112233", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void downloadSavesTheJpegWithPermission() throws Exception {
        grantStorage();
        MyQRFragment fragment = qrTab(login("nomin", "nomin123"));
        click(fragment.downloadButton);

        // A length above zero shows bytes were written, not only that an empty file was created.
        assertTrue(saved().length() > 0);
        assertEquals("nomin_MonpayMerchantQR.jpg файл амжилттай хадгалагдлаа", dialogText(fragment));
    }

    @Test
    public void downloadAsksForPermissionAndSavesOnceGranted() throws Exception {
        MyQRFragment fragment = qrTab(login("nomin", "nomin123"));
        click(fragment.downloadButton);
        assertFalse(saved().exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(fragment.getActivity()).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage();
        // Robolectric shows no permission prompt, so the answer is delivered by calling the
        // callback with the fragment's own request code; granting it must trigger the save.
        fragment.onRequestPermissionsResult(MyQRFragment.MY_PERMISSIONS_REQUEST_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(saved().length() > 0);

        // Refused once, the permission is asked for again.
        Object first = shadowOf(fragment.getActivity()).getLastRequestedPermission();
        // Deleting the file lets the assertFalse below prove that this second click saved nothing.
        saved().delete();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With a rationale due for both permissions, the click must issue a new request object
        // rather than save.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click(fragment.downloadButton);
        assertNotSame(first, shadowOf(fragment.getActivity()).getLastRequestedPermission());
        assertFalse(saved().exists());
    }

    @Test
    public void aSaveThatFailsSaysSo() throws Exception {
        grantStorage();
        File folder = saved().getParentFile();
        // Deleting the file first lets the folder delete succeed; a plain file then takes the
        // folder's path, so the save cannot make the folder and must report failure.
        saved().delete();
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue("a file where the folder goes", folder.createNewFile());
        MyQRFragment fragment = qrTab(login("nomin", "nomin123"));
        click(fragment.downloadButton);

        assertEquals("nomin_MonpayMerchantQR.jpg файл хадгалагдсангүй", dialogText(fragment));
    }

    @Test
    public void sendAsksForADownloadFirstThenSharesTheFile() throws Exception {
        grantStorage();
        // As on a device, Pictures lies under the external storage root that the provider's paths name.
        ShadowEnvironment.setExternalStorageDirectory(saved().getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        MyQRFragment fragment = qrTab(login("nomin", "nomin123"));
        saved().delete();
        click(fragment.sendButton);
        assertEquals("Та илгээхээс ѳмнѳ дээрх QR КОДЫГ татна уу", dialogText(fragment));

        click(fragment.downloadButton);
        click(fragment.sendButton);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("mn.moco.monpaymerchant.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/nomin_MonpayMerchantQR.jpg"));
    }

    @Test
    public void anAnswerWithCodeOneLogsOut() throws Exception {
        MenuMainActivity menu = login("nomin", "nomin123");
        Realm realm = Realm.getInstance(MyApplication.realmConfig);
        realm.beginTransaction();
        // The stub Realm shares its objects, so this account number is what later queries for the
        // stored user return; opening the QR tab with it must lead back to LoginActivity.
        storedUser().setAccountNo("0000000000");
        realm.commitTransaction();
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottomBarItemQR);

        assertTrue(next() instanceof LoginActivity);
    }
}
