/*
 * Shows a dialog where the user picks a year with two arrow buttons and one of twelve month tiles,
 * then reports that month as a pair of start and end timestamp strings through an
 * OnFilterDateInterface callback. All the click listeners share the chosen year and month in the
 * string fields year and month. Year starts at the current calendar year, and month stays null
 * until a tile is tapped. Each tap rewrites the title text, and a tile tap also moves the
 * highlight through selectMonthView. The confirm button fires the callback and dismisses only once
 * a month has been chosen.
 */
package mn.moco.monpaymerchant.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import carbon.widget.FrameLayout;

import java.util.Calendar;

import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.interfaces.OnFilterDateInterface;
import mn.moco.monpaymerchant.util.Util;

/**
 * Runs as a retained fragment, so the selection fields outlive the dialog view that displays them.
 */
public class FilterMonthDialog extends DialogFragment {

    FrameLayout leftYearButton, rightYearButton, seeButton, closeButton;
    FrameLayout month1, month2, month3, month4, month5, month6, month7, month8, month9, month10, month11, month12;
    /**
     * Read once, when the instance is created, only to seed the default year in onCreateDialog.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Receives the begin and end strings from the confirm button, then the dialog closes.
     */
    OnFilterDateInterface onFilterDateInterface;
    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private int mRadius;
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private float mDownScaleFactor;
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private boolean mDimming;
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";
    private boolean mDebug;
    /**
     * Used only as the context for the toast shown when confirming without a month.
     */
    Context context;
    private static boolean isBeginDate = true;
    TextView yearSelect, title;
    /**
     * year is always a decimal string, because it is set only from the calendar or from integer
     * arithmetic, so parseInt on it succeeds; month is null until a tile is tapped, then holds the
     * zero-based index "0" to "11".
     */
    String year = "", month;

    /**
     * Both arguments are stored for later use inside the click listeners rather than used here.
     */
    public FilterMonthDialog(OnFilterDateInterface onFilterDateInterface, Context context) {
        this.onFilterDateInterface = onFilterDateInterface;
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getArguments();

        mRadius = 30;
        mDownScaleFactor = 5.0f;
        mDimming = false;
        mDebug = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it year and month, across configuration changes;
        // onDestroyView works with this flag.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom style and the transparent window background below let the inflated layout
        // draw its own outline instead of the default dialog frame.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_date, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        leftYearButton = view.findViewById(R.id.leftYearButton);
        rightYearButton = view.findViewById(R.id.rightYearButton);
        yearSelect = view.findViewById(R.id.yearSelect);
        title = view.findViewById(R.id.title);
        seeButton = view.findViewById(R.id.seeButton);
        closeButton = view.findViewById(R.id.closeButton);
        month1 = view.findViewById(R.id.month1);
        month2 = view.findViewById(R.id.month2);
        month3 = view.findViewById(R.id.month3);
        month4 = view.findViewById(R.id.month4);
        month5 = view.findViewById(R.id.month5);
        month6 = view.findViewById(R.id.month6);
        month7 = view.findViewById(R.id.month7);
        month8 = view.findViewById(R.id.month8);
        month9 = view.findViewById(R.id.month9);
        month10 = view.findViewById(R.id.month10);
        month11 = view.findViewById(R.id.month11);
        month12 = view.findViewById(R.id.month12);

        // Uses the calendar captured at construction, so the default is the year at the moment the
        // fragment was created.
        year = calendar.get(Calendar.YEAR) + "";
        yearSelect.setText(year);

        leftYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year has no bound, so repeated taps keep counting down.
                year = (Integer.parseInt(year) - 1) + "";
                yearSelect.setText(year);
                // With a month chosen, the title is rebuilt with the new year and the one-based
                // month, e.g. year 2022 and month "4" give 2022 followed by 5; with no month, the
                // title shows only the year.
                if (month != null && !month.isEmpty()) {
                    try {
                        title.setText(year + " он " + (Integer.parseInt(month) + 1) + " сар");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    title.setText(year);
                }
            }
        });

        rightYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button with an increment and also has no upper bound.
                year = (Integer.parseInt(year) + 1) + "";
                yearSelect.setText(year);
                if (month != null && !month.isEmpty()) {
                    try {
                        title.setText(year + " он " + (Integer.parseInt(month) + 1) + " сар");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    title.setText(year);
                }
            }
        });

        seeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with no month shows a toast and leaves the dialog open, so beginDate
                // and endDate never run with a null month.
                if (month != null) {
                    // The callback receives the start-of-month string first and the end-of-month
                    // string second.
                    onFilterDateInterface.onFilterSet(beginDate(), endDate());
                    dismiss();
                } else {
                    Toast.makeText(context, "Та сар сонгоно уу.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        month1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the zero-based index used by Calendar, while the title shows the
                // one-based number; every tile follows this pattern with its own index.
                month = "0";
                title.setText(year + " он" + " 1 сар");
                selectMonthView(month1);
            }
        });

        month2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "1";
                title.setText(year + " он" + " 2 сар");
                selectMonthView(month2);
            }
        });

        month3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "2";
                title.setText(year + " он" + " 3 сар");
                selectMonthView(month3);
            }
        });

        month4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "3";
                title.setText(year + " он" + " 4 сар");
                selectMonthView(month4);
            }
        });

        month5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "4";
                title.setText(year + " он" + " 5 сар");
                selectMonthView(month5);
            }
        });

        month6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "5";
                title.setText(year + " он" + " 6 сар");
                selectMonthView(month6);
            }
        });

        month7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "6";
                title.setText(year + " он" + " 7 сар");
                selectMonthView(month7);
            }
        });

        month8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "7";
                title.setText(year + " он" + " 8 сар");
                selectMonthView(month8);
            }
        });

        month9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "8";
                title.setText(year + " он" + " 9 сар");
                selectMonthView(month9);
            }
        });

        month10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "9";
                title.setText(year + " он" + " 10 сар");
                selectMonthView(month10);
            }
        });

        month11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "10";
                title.setText(year + " он" + " 11 сар");
                selectMonthView(month11);
            }
        });

        month12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = "11";
                title.setText(year + " он" + " 12 сар");
                selectMonthView(month12);
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Repaints all twelve tiles white first and only then gives the passed tile the gradient
     * border; in the reverse order, the reset would wipe the new highlight, and without the reset
     * the earlier choices would stay highlighted.
     */
    void selectMonthView(FrameLayout month) {

        month1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month3.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month4.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month5.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month6.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month7.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month8.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month9.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month10.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month11.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));
        month12.setBackgroundColor(getResources().getColor(R.color.colorPrimaryWhite));

        month.setBackgroundDrawable(getResources().getDrawable(R.drawable.primary_gradient_border));
    }

    /**
     * Passes the zero-based month and the year to Util.getDaysInMonth and uses its result as the
     * day field; the month is printed one-based without zero padding, e.g. year "2023" and month
     * "1" give 2023-2-, then that day count, then 23:59:59.
     */
    String endDate() {
        int year_ = Integer.parseInt(year);
        int month_ = Integer.parseInt(month);
        return year_ + "-" + (month_ + 1) + "-" + Util.getDaysInMonth(month_, year_) + " 23:59:59";
    }

    /**
     * Always uses day 01 at midnight, e.g. year "2023" and month "1" give 2023-2-01 00:00:00; the
     * month number is not zero-padded while the day is.
     */
    String beginDate() {
        return Integer.parseInt(year) + "-" + (Integer.parseInt(month) + 1) + "-01" + " 00:00:00";
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the teardown of the dialog
        // view during a configuration change from dismissing the fragment itself.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
