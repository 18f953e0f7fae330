/*
 * Hosts the screen shown after login. A bottom navigation bar with three items swaps
 * StatementFragment, MyQRFragment and CouponFragment into the fragmentContainer through
 * switchFragment, and the statement tab is shown when the activity is created. Two header buttons
 * open ProfileActivity or hand logout to Util.logout. Each tab selection builds a new fragment
 * instance, and every switch after the first is added to the back stack.
 */
package mn.moco.monpaymerchant;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import carbon.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import io.realm.Realm;

import mn.moco.monpaymerchant.coupon.fragments.CouponFragment;
import mn.moco.monpaymerchant.model.User;
import mn.moco.monpaymerchant.profile.ProfileActivity;
import mn.moco.monpaymerchant.qr.MyQRFragment;
import mn.moco.monpaymerchant.statement.StatementFragment;
import mn.moco.monpaymerchant.util.Util;

public class MenuMainActivity extends AppCompatActivity {

    BottomNavigationViewEx bottomNavigationView;

    FrameLayout logoutButton;
    FrameLayout profileButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_main);

        logoutButton = findViewById(R.id.logoutButton);
        profileButton = findViewById(R.id.profileButton);

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });


        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is delegated entirely to Util.logout, which receives this activity as its
                // context.
                Util.logout(MenuMainActivity.this);
            }
        });


        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.enableAnimation(true);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);

        // Item indices follow the menu order; the middle item, index 1, gets a larger icon, a
        // white tint and its own background selector.
        bottomNavigationView.setIconSizeAt(0, 24f, 24f);
        bottomNavigationView.setIconSizeAt(1, 38f, 38f);
        bottomNavigationView.setIconSizeAt(2, 24f, 24f);

        bottomNavigationView.setIconTintList(1, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryWhite)));


        bottomNavigationView.setIconMarginTop(0, (int) getResources().getDimension(R.dimen.margin_xsmall));
        bottomNavigationView.setIconMarginTop(1, (int) getResources().getDimension(R.dimen.margin_xsmall));
        bottomNavigationView.setIconMarginTop(2, (int) getResources().getDimension(R.dimen.margin_xsmall));

        bottomNavigationView.setItemBackground(0, R.drawable.selector_item_bg);
        bottomNavigationView.setItemBackground(1, R.drawable.selector_item_qr_bg);
        bottomNavigationView.setItemBackground(2, R.drawable.selector_item_bg);


        bottomNavigationView.setLargeTextSize(10);
        bottomNavigationView.setSmallTextSize(10);


        // These calls come after the earlier enableAnimation(true), so they are the ones that take
        // effect: animation and both shifting modes end up off.
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);


        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Realm realm = Realm.getInstance(MyApplication.realmConfig);
                User user = realm.where(User.class).findFirst();
                realm.close();
                // Every selection creates a fresh fragment, so reselecting a tab rebuilds it from
                // scratch; an unknown item id changes nothing, but the method still returns true,
                // so the item is shown as selected.
                switch (item.getItemId()) {
                    case R.id.bottomBarItemHome:

                        switchFragment(new StatementFragment());
                        break;
                    case R.id.bottomBarItemQR:
                        switchFragment(new MyQRFragment());
                        break;
                    case R.id.bottomBarItemBilling:
                        switchFragment(new CouponFragment());

                        break;
                }
                return true;
            }
        });

        // The container is still empty at this point, so this first switch is not put on the back
        // stack.
        switchFragment(new StatementFragment());

    }

    /**
     * Replaces whatever fragment is in the container. The check below reads the container before
     * this transaction runs, because commit only schedules it; for example, on the first call the
     * container is empty and no back-stack entry is made.
     */
    void switchFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        // Every switch after the first goes on the back stack. Back walks through earlier tabs,
        // then leaves the menu.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();

    }


}
