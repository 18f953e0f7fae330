/*
 * Robolectric tests of StatementFragment, the tab shown right after login. They cover the first
 * page of 50 entries and its amount formatting, the next page on scroll, pull-to-refresh, the
 * month filter and its prompt when no month is picked. statement(n) logs in and waits for n items,
 * and openFilter() opens FilterMonthDialog and waits until its dialog exists. assertChained checks
 * that paging and filtering keep the balances unbroken.
 */
package mn.moco.monpaymerchant.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import mn.moco.monpaymerchant.AppTest;
import mn.moco.monpaymerchant.MenuMainActivity;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.dialogs.FilterMonthDialog;
import mn.moco.monpaymerchant.statement.model.Statement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StatementTest extends AppTest {

    /** Logs in and waits for the statement tab's first page. */
    static StatementFragment statement(int entries) throws Exception {
        MenuMainActivity menu = login("nomin", "nomin123");
        StatementFragment fragment = (StatementFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        waitFor(() -> fragment.recyclerViewAdapter.getItemCount() == entries);
        return fragment;
    }

    /** Newest first, each entry's old balance is the next older one's balance: none lost or repeated. */
    static void assertChained(List<Statement> statements) {
        // With [A, B] newest first, B's balance must equal A's old balance; lists of zero or one
        // entry pass unchecked.
        for (int i = 0; i + 1 < statements.size(); i++) {
            assertEquals(statements.get(i + 1).getBalance(), statements.get(i).getBalanceOld());
        }
    }

    static FilterMonthDialog openFilter(StatementFragment fragment) throws Exception {
        click(fragment.searchMonthButton);
        // Both the field and its Dialog are awaited, since the clicks that follow go to views
        // inside the Dialog.
        waitFor(() -> fragment.filterMonthDialog != null && fragment.filterMonthDialog.getDialog() != null);
        return fragment.filterMonthDialog;
    }

    @Test
    public void thisMonthsEntriesThenTheNextPageOnScroll() throws Exception {
        StatementFragment fragment = statement(50);
        assertEquals("5012345678", fragment.accountNoText.getText().toString());
        assertEquals("nomin", fragment.merchantNameText.getText().toString());
        StatementFragment.RecyclerViewHolders newest = (StatementFragment.RecyclerViewHolders) fragment.statementList.findViewHolderForAdapterPosition(0);
        // Outgoing amounts show a minus sign in red and incoming ones a plus sign in green, with
        // thousands split by commas and the ₮ sign after.
        assertEquals("-40,000 ₮", newest.statementAmount.getText().toString());
        assertEquals(fragment.getResources().getColor(R.color.carbon_red_500), newest.statementAmount.getCurrentTextColor());
        assertEquals("Шилжүүлэг /Хэрэглэгч: 5012345678/", newest.descText.getText().toString());
        StatementFragment.RecyclerViewHolders next = (StatementFragment.RecyclerViewHolders) fragment.statementList.findViewHolderForAdapterPosition(1);
        assertEquals("+7,800 ₮", next.statementAmount.getText().toString());
        assertEquals(fragment.getResources().getColor(R.color.carbon_green_500), next.statementAmount.getCurrentTextColor());

        backgroundOf(() -> fragment.statementList.scrollToPosition(49));
        assertEquals("the list shown changes on the main thread alone", 50, fragment.statements.size());
        // Scrolling to the last of 50 rows brings a second page of 10, 60 in all; assertChained
        // then also checks the join between the two pages.
        waitFor(() -> fragment.recyclerViewAdapter.getItemCount() == 60);
        assertChained(fragment.statements);
    }

    @Test
    public void pullToRefreshReloadsThisMonthFromTheFirstPage() throws Exception {
        StatementFragment fragment = statement(50);
        // A month in 2000 empties the list, so the refresh has to bring entries back and reset the
        // offset.
        fragment.onFilterSet("2000-1-01 00:00:00", "2000-1-31 23:59:59");
        waitFor(() -> fragment.recyclerViewAdapter.getItemCount() == 0);

        // SwipeRefreshLayout offers no public call that fires its listener, so the private
        // mListener field is read and onRefresh is called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefresh)).onRefresh();

        waitFor(() -> fragment.recyclerViewAdapter.getItemCount() == 50);
        assertEquals(0, fragment.currentOffset);
    }

    @Test
    public void theFilterShowsAnEarlierMonth() throws Exception {
        StatementFragment fragment = statement(50);
        FilterMonthDialog dialog = openFilter(fragment);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        // Last month falls in the previous year only when the current month is January, and then
        // the dialog's year is moved back by one, for example from 2025 to 2024 for December.
        if (earlier.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) {
            click(dialog.getDialog().findViewById(R.id.leftYearButton));
        }
        int[] months = {R.id.month1, R.id.month2, R.id.month3, R.id.month4, R.id.month5, R.id.month6,
                R.id.month7, R.id.month8, R.id.month9, R.id.month10, R.id.month11, R.id.month12};
        // Calendar.MONTH is zero-based, so it indexes the array directly: December, 11, picks
        // R.id.month12.
        click(dialog.getDialog().findViewById(months[earlier.get(Calendar.MONTH)]));
        assertEquals(earlier.get(Calendar.YEAR) + " он " + (earlier.get(Calendar.MONTH) + 1) + " сар",
                ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        click(dialog.getDialog().findViewById(R.id.seeButton));

        waitFor(() -> fragment.recyclerViewAdapter.getItemCount() == 30);
        // Entry dates pad the month to two digits, as in "2024-03-", unlike the dialog's unpadded
        // begin date.
        String month = String.format("%d-%02d-", earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH) + 1);
        for (Statement statement : fragment.statements) {
            assertTrue(statement.getDate(), statement.getDate().startsWith(month));
        }
        assertChained(fragment.statements);

        // Closed with no month picked, the filter leaves the month for the next page.
        click(openFilter(fragment).getDialog().findViewById(R.id.closeButton));
        fragment.statementList.scrollToPosition(29);
        // An offset of 50 shows that the next page was requested for the filtered month, and a
        // count still at 30 shows that page added nothing.
        waitFor(() -> fragment.currentOffset == 50);
        assertEquals(30, fragment.recyclerViewAdapter.getItemCount());
    }

    @Test
    public void seeWithNoMonthPickedAsksForOne() throws Exception {
        FilterMonthDialog dialog = openFilter(statement(50));
        click(dialog.getDialog().findViewById(R.id.seeButton));

        assertEquals("Та сар сонгоно уу.", ShadowToast.getTextOfLatestToast());
        // The prompt leaves the dialog open so a month can still be picked.
        assertTrue(dialog.getDialog().isShowing());
    }
}
