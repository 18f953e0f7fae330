/*
 * Checks the first and last second of a month that FilterMonthDialog derives from its year and
 * month strings.
 */
package mn.moco.monpaymerchant.dialogs;

import static org.junit.Assert.assertEquals;

import mn.moco.monpaymerchant.AppTest;

import org.junit.Test;

public class FilterMonthDialogTest extends AppTest {

    @Test
    public void theMonthRunsFromItsFirstToItsLastSecond() {
        FilterMonthDialog dialog = new FilterMonthDialog(null, null);
        dialog.year = "2024";
        // The month is zero-based: "1" is February, with 29 days in 2024 but 28 in 2023, and "11"
        // is December.
        dialog.month = "1";
        assertEquals("2024-2-01 00:00:00", dialog.beginDate());
        assertEquals("2024-2-29 23:59:59", dialog.endDate());
        dialog.year = "2023";
        assertEquals("2023-2-28 23:59:59", dialog.endDate());
        dialog.month = "11";
        assertEquals("2023-12-01 00:00:00", dialog.beginDate());
        assertEquals("2023-12-31 23:59:59", dialog.endDate());
    }
}
