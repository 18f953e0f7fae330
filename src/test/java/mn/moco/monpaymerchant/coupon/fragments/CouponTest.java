/*
 * Logs in, opens the coupons tab of the bottom navigation and checks both of its pages against the
 * test server's data. The first page lists the products on sale with their prices, discounts,
 * expiry and images; the second lists the scanned coupons, with paging. The page and row helpers
 * wait for fragments and view holders to appear, because both arrive only after requests and
 * layout passes run on the main looper.
 */
package mn.moco.monpaymerchant.coupon.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashSet;
import java.util.Set;

import mn.moco.monpaymerchant.AppTest;
import mn.moco.monpaymerchant.MenuMainActivity;
import mn.moco.monpaymerchant.R;
import mn.moco.monpaymerchant.model.Coupon;

import org.junit.Test;

public class CouponTest extends AppTest {

    /** Opens the coupons tab and returns its page of the given type. */
    static <T> T page(MenuMainActivity menu, Class<T> type) throws Exception {
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bottomBarItemBilling);
        // Selecting the tab replaces the container's fragment through a transaction, so the new
        // fragment appears only after the looper runs.
        waitFor(() -> menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CouponFragment);
        CouponFragment coupons = (CouponFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Searching before both pages are attached could miss the one asked for.
        waitFor(() -> coupons.getChildFragmentManager().getFragments().size() == 2);
        for (Object page : coupons.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        // Reached only when no attached page is of the requested type.
        throw new AssertionError(type);
    }

    /** Scrolls the list to the row and returns its cell. */
    static <T> T row(androidx.recyclerview.widget.RecyclerView list, int position, Class<T> type) throws Exception {
        list.scrollToPosition(position);
        // The holder exists only after the scroll has been laid out, which the looper idling in
        // waitFor brings about.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return type.cast(list.findViewHolderForAdapterPosition(position));
    }

    static String text(MerchantCouponFragment.RecyclerViewProductHolders holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void couponsOnSaleAsTheServerGivesThem() throws Exception {
        MenuMainActivity menu = login("nomin", "nomin123");
        MerchantCouponFragment fragment = page(menu, MerchantCouponFragment.class);
        // The total comes from the server, so the test waits for it rather than reading it at
        // once.
        waitFor(() -> "4".equals(fragment.totalCouponText.getText().toString()));
        CouponFragment tabs = (CouponFragment) fragment.getParentFragment();
        assertEquals("зарагдаж буй купон", ((TextView) tabs.viewPagerTab.getTabAt(0).findViewById(R.id.tabText)).getText().toString());
        assertEquals("уншуулсан купон", ((TextView) tabs.viewPagerTab.getTabAt(1).findViewById(R.id.tabText)).getText().toString());
        assertEquals("4", fragment.totalCouponText.getText().toString());

        MerchantCouponFragment.RecyclerViewProductHolders discount = row(fragment.couponsRecyclerView, 0, MerchantCouponFragment.RecyclerViewProductHolders.class);
        assertEquals("Бялуу 25% хямдрал", text(discount, R.id.title));
        assertEquals("20,000 ₮", text(discount, R.id.mainPriceText));
        // The cell's figures agree: 5,000 off 20,000 is the 25 percent shown on the next line.
        assertEquals("15,000 ₮", text(discount, R.id.priceText));
        assertEquals("25 % OFF", text(discount, R.id.percentOffText));
        assertEquals("20 Ѳдѳр", text(discount, R.id.expireDayText));
        // The picture loads in the background and is posted later, so the test waits for it.
        waitFor(() -> discount.couponImage.getDrawable() != null);
        MerchantCouponFragment.RecyclerViewProductHolders gift = row(fragment.couponsRecyclerView, 1, MerchantCouponFragment.RecyclerViewProductHolders.class);
        assertEquals("Бэлэг", text(gift, R.id.priceText));
        // A gift shows Бэлэг instead of a price and counts as 100 percent off.
        assertEquals("100 % OFF", text(gift, R.id.percentOffText));
        MerchantCouponFragment.RecyclerViewProductHolders expired = row(fragment.couponsRecyclerView, 2, MerchantCouponFragment.RecyclerViewProductHolders.class);
        assertEquals("66 % OFF", text(expired, R.id.percentOffText));
        // Past its expiry, the cell shows Хугацаа дууссан instead of a day count.
        assertEquals("Хугацаа дууссан", text(expired, R.id.expireDayText));
        MerchantCouponFragment.RecyclerViewProductHolders bare = row(fragment.couponsRecyclerView, 3, MerchantCouponFragment.RecyclerViewProductHolders.class);
        assertEquals("no picture, no price", "Бэлэг", text(bare, R.id.priceText));
        // With no picture, nothing is loaded, so the image view stays empty.
        assertNull(bare.couponImage.getDrawable());

        // The expired coupon's cell, recycled for a valid one, loses its grey.
        ((MerchantCouponFragment.RecyclerViewProductAdapter) fragment.couponsRecyclerView.getAdapter()).onBindViewHolder(expired, 0);
        // getCreatedFromResId names the resource the background came from. Binding a valid product
        // must set that background back rather than leave the expired style in place.
        assertEquals(R.drawable.primary_gradient_border, shadowOf(expired.selecCouponButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void noCouponsShowTheNotFoundImage() throws Exception {
        // This account has no products on sale.
        MerchantCouponFragment fragment = page(login("tavan", "tavan123"), MerchantCouponFragment.class);
        waitFor(() -> fragment.productNotfound.getVisibility() == View.VISIBLE);
        assertEquals("0", fragment.totalCouponText.getText().toString());
    }

    @Test
    public void scannedCouponsWithTheirNextPage() throws Exception {
        ScannedCouponFragment fragment = page(login("nomin", "nomin123"), ScannedCouponFragment.class);
        waitFor(() -> "50".equals(fragment.totalScannedText.getText().toString()));
        ScannedCouponFragment.RecyclerViewHolders newest = row(fragment.couponsRecyclerView, 0, ScannedCouponFragment.RecyclerViewHolders.class);
        assertEquals("CP100070", newest.statementDestination.getText().toString());
        assertEquals("20% хөнгөлөлт", newest.descText.getText().toString());
        assertEquals("5,000 ₮", newest.statementAmount.getText().toString());
        assertEquals("Хэрэглэгч: 88112233", newest.phoneText.getText().toString());
        // Only the date's shape is checked, year-month-day hour:minute, not a fixed value.
        assertTrue(newest.statementDate.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ScannedCouponFragment.RecyclerViewHolders gift = row(fragment.couponsRecyclerView, 1, ScannedCouponFragment.RecyclerViewHolders.class);
        assertEquals("Бэлэг", gift.statementAmount.getText().toString());

        // Scrolling to the last of the 50 rows starts the next-page request. backgroundOf runs
        // that request's background work but holds the result back from the main thread, so the
        // list can be checked before it changes.
        backgroundOf(() -> fragment.couponsRecyclerView.scrollToPosition(49));
        assertEquals("the list shown changes on the main thread alone", 50, fragment.coupons.size());
        // Delivering the result adds the second page: 50 and 20 make 70.
        waitFor(() -> "70".equals(fragment.totalScannedText.getText().toString()));
        Set<String> codes = new HashSet<>();
        for (Coupon coupon : fragment.coupons) {
            codes.add(coupon.getCouponCode());
        }
        // 70 distinct codes prove that the next page was appended without repeating any coupon
        // from the first.
        assertEquals(70, codes.size());
    }
}
