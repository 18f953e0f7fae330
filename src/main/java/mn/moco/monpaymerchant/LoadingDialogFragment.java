/*
 * Builds a plain Dialog in the app's CustomDialog style from the dialog_loading layout and writes
 * the constructor's title into its title view. LoginTest reads that view to check the text shown
 * while logging in.
 */
package mn.moco.monpaymerchant;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Shows its title beside a spinner while a request runs; the caller dismisses it when done.
 */
public class LoadingDialogFragment extends DialogFragment {

    String title;

    public LoadingDialogFragment(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        dialog.setContentView(view);
        // A transparent window background lets only the inflated layout show, without the window's
        // default background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
