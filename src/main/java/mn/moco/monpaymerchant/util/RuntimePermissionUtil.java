/*
 * Static helpers around ActivityCompat that request and check runtime permissions, plus a
 * dispatcher that turns the grantResults array of onRequestPermissionsResult into RPResultListener
 * calls.
 */
package mn.moco.monpaymerchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class RuntimePermissionUtil {

    private RuntimePermissionUtil() {

    }

    public static void onRequestPermissionsResult(int[] grantResults, RPResultListener listener) {

        // Notify the listener once for each result
        if (grantResults.length > 0) {

            // For {GRANTED, DENIED} this calls onPermissionGranted and then onPermissionDenied. An
            // empty array, as when the request was interrupted, calls neither.
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied();
                }
            }
        }
    }

    public static void requestPermission(Activity activity, String[] permission, int requestCode) {

        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {

        Util.loge("permission", permission);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean checkPermissionGranted(Context context, String permission) {

        // True only when the permission is already held. The result does not say whether a request
        // dialog can still appear.
        if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }
}
