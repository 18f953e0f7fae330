/*
 * Stand-in for BottomNavigationViewEx (not served): Material's BottomNavigationView with the
 * enable and per-item set methods that MenuMainActivity calls, done through Material's own API.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarItemView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private NavigationBarItemView itemAt(int position) {
        return (NavigationBarItemView) ((ViewGroup) getMenuView()).getChildAt(position);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void setTextSize(int labelId, float sp) {
        for (int i = 0; i < getMenu().size(); i++) {
            ((TextView) itemAt(i).findViewById(labelId)).setTextSize(sp);
        }
    }

    /** Off: the selected label keeps the size of the others, so nothing scales on selection. */
    public void enableAnimation(boolean enable) {
        // Passing true changes nothing in this stub, whereas the library puts back the label sizes
        // and shift it saved when animation was turned off.
        if (!enable) {
            for (int i = 0; i < getMenu().size(); i++) {
                TextView small = itemAt(i).findViewById(R.id.navigation_bar_item_small_label_view);
                TextView large = itemAt(i).findViewById(R.id.navigation_bar_item_large_label_view);
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
            }
        }
    }

    /** Off: every item shows its label, whatever the number of items. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_AUTO : LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setIconSizeAt(int position, float width, float height) {
        View icon = itemAt(position).findViewById(R.id.navigation_bar_item_icon_view);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = dp(width);
        params.height = dp(height);
        icon.setLayoutParams(params);
    }

    public void setIconTintList(int position, ColorStateList tint) {
        itemAt(position).setIconTintList(tint);
    }

    public void setIconMarginTop(int position, int marginTop) {
        itemAt(position).setItemPaddingTop(marginTop);
    }

    public void setItemBackground(int position, int background) {
        itemAt(position).setItemBackground(background);
    }

    public void setLargeTextSize(float sp) {
        setTextSize(R.id.navigation_bar_item_large_label_view, sp);
    }

    public void setSmallTextSize(float sp) {
        setTextSize(R.id.navigation_bar_item_small_label_view, sp);
    }
}
