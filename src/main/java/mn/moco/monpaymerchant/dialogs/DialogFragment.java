/*
 * Shows a dialog with a title, a description and a success or failure animation; its close button
 * dismisses it. The three-argument constructor stores the values in the arguments bundle and
 * onCreate reads them back. onCreateDialog builds a custom-styled Dialog from R.layout.dialog with
 * no title and a transparent background. Both known alert types hide the OK button.
 */
package mn.moco.monpaymerchant.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import carbon.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;

import mn.moco.monpaymerchant.R;

public class DialogFragment extends androidx.fragment.app.DialogFragment {

    public static int ALERT_TYPE_SUCCESS = 1;
    /**
     * With no initializer this is 0, so an alertType of 0 selects the failure style.
     */
    public static int ALERT_TYPE_FAIL;

    TextView title, desc;
    String titleValue, descValue;
    int alertType;

    LottieAnimationView lottieAnimationView;
    FrameLayout closeButton;
    FrameLayout okButton;

    /** The system makes the dialog anew with this constructor, its values kept in the arguments. */
    public DialogFragment() {
    }

    /**
     * The values go into the arguments rather than fields, so they survive when the system
     * re-creates the dialog through the no-argument constructor.
     */
    public DialogFragment(String titleValue, String descValue, int alertType) {
        Bundle arguments = new Bundle();
        arguments.putString("titleValue", titleValue);
        arguments.putString("descValue", descValue);
        arguments.putInt("alertType", alertType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleValue = getArguments().getString("titleValue");
        descValue = getArguments().getString("descValue");
        alertType = getArguments().getInt("alertType");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog, null);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets only the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = view.findViewById(R.id.title);
        desc = view.findViewById(R.id.desc);
        lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        closeButton = view.findViewById(R.id.closeButton);
        okButton = view.findViewById(R.id.okButton);

        title.setText(titleValue);
        desc.setText(descValue);

        // Any other alertType sets no animation and leaves the OK button visible.
        if (alertType == ALERT_TYPE_FAIL) {
            lottieAnimationView.setAnimation("failed.json");
            okButton.setVisibility(View.GONE);
        } else if (alertType == ALERT_TYPE_SUCCESS) {
            lottieAnimationView.setAnimation("success.json");
            okButton.setVisibility(View.GONE);
        }

        dialog.setContentView(view);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment.this.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This changes the host activity's window background, not the dialog's.
        getActivity().getWindow().getDecorView().setBackgroundResource(R.color.colorTrans);
    }
}
