/*
 * Single no-argument callback, onClose, for reporting that something closed.
 */
package mn.moco.monpaymerchant.interfaces;

public interface OnCloseListener {

    void onClose();
}
