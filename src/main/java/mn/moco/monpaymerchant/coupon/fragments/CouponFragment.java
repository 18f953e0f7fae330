/*
 * Shows two swipeable pages under a custom tab strip: page 0 is a MerchantCouponFragment and page
 * 1 is a ScannedCouponFragment. onCreateView inflates the layout. onViewCreated then attaches a
 * SectionsPagerAdapter to the ViewPager and gives the SmartTabLayout a provider that inflates one
 * text cell per page. Only after that does it bind the strip to the pager.
 */
package mn.moco.monpaymerchant.coupon.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import mn.moco.monpaymerchant.R;

public class CouponFragment extends Fragment {

    SmartTabLayout viewPagerTab;
    ViewPager viewPager;
    SectionsPagerAdapter sectionsPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPagerTab = view.findViewById(R.id.viewPagerTab);
        viewPager = view.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages are nested inside this fragment, so
        // their lifecycle follows this fragment.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setScrollbarFadingEnabled(true);

        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());

        // The provider has to be set before setViewPager below, because setViewPager builds the
        // tab views from the adapter through the current provider.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                FrameLayout tab = (FrameLayout) inflater.inflate(R.layout.cell_tab_text_view, container, false);
                TextView tabText = tab.findViewById(R.id.tabText);

                // Position 0 gets the first label and every other position gets the second. With
                // getCount returning 2, that is only position 1, which matches getItem's split.
                if (position == 0) {
                    tabText.setText("зарагдаж буй купон");
                } else {
                    tabText.setText("уншуулсан купон");
                }
                return tab;
            }
        });
        viewPagerTab.setViewPager(viewPager);
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is created on each call; FragmentStatePagerAdapter asks for one
            // only when the page has no live fragment.
            if (position == 0) {
                return new MerchantCouponFragment();
            } else {
                return new ScannedCouponFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles stay empty because the visible tab text comes from the tab provider, not from
            // the adapter.
            return "";
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Together with the empty restoreState, this leaves no adapter state to restore, so pages
         * are rebuilt through getItem.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
