/*
 * Callbacks that receive each runtime permission result as granted or denied.
 */
package mn.moco.monpaymerchant.util;

public interface RPResultListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
