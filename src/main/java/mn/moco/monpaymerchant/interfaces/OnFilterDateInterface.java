package mn.moco.monpaymerchant.interfaces;

/**
 * Receives the first and last second of the month chosen in FilterMonthDialog.
 */
public interface OnFilterDateInterface {

    void onFilterSet(String beginDate, String endDate);
}
