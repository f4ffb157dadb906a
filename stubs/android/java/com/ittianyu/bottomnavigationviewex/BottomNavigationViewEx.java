/*
 * Stand-in for the BottomNavigationViewEx library, which no package registry reachable here
 * serves. It keeps only the members the app calls and builds them on the public API of the
 * design library's BottomNavigationView (28.0.0); nothing is reached by reflection.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {

    /**
     * The pager linked by setupWithViewPager, and the listener added to it, so a second call can
     * take the old listener off.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * True while a page change is selecting its tab, so the tab selection does not move the
     * pager again.
     */
    private boolean mSyncingFromPager;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With false, the selected and unselected labels get the same size, so a tab change only
     * changes the colour and no label grows or shrinks. True leaves the sizes as they are.
     */
    public void enableAnimation(boolean enable) {
        if (enable) {
            return;
        }
        float smallest = Float.MAX_VALUE;
        for (TextView textView : findTextViews(this, new ArrayList<TextView>())) {
            smallest = Math.min(smallest, textView.getTextSize());
        }
        if (smallest == Float.MAX_VALUE) {
            return;
        }
        for (TextView textView : findTextViews(this, new ArrayList<TextView>())) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallest);
        }
    }

    /**
     * With false, every tab shows its label, whatever the number of tabs; true goes back to the
     * platform's choice.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * With false, the selected tab's icon and label do not slide sideways.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * With false, the icons take no room and only the labels show. True gives the icons the
     * design library's default size of 24dp.
     */
    public void setIconVisibility(boolean visible) {
        if (visible) {
            setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    getResources().getDisplayMetrics()));
        } else {
            setItemIconSize(0);
        }
    }

    /**
     * Sets every label, selected or not, to sp scaled pixels.
     */
    public void setTextSize(float sp) {
        for (TextView textView : findTextViews(this, new ArrayList<TextView>())) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * Links the tabs and the pager by position: selecting tab i shows page i, and showing page i
     * selects tab i. This replaces any OnNavigationItemSelectedListener set before.
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        if (mViewPager != null && mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;

        setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int position = indexOfItem(item);
                // A selection made by a page change must not move the pager back.
                if (!mSyncingFromPager && position >= 0 && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
                return true;
            }
        });

        mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < 0 || position >= getMenu().size()) {
                    return;
                }
                int itemId = getMenu().getItem(position).getItemId();
                if (getSelectedItemId() != itemId) {
                    mSyncingFromPager = true;
                    try {
                        setSelectedItemId(itemId);
                    } finally {
                        mSyncingFromPager = false;
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);

        // The tab of the page shown now is selected at once.
        mPageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * The item's position in the menu, or -1 when the menu does not hold it.
     */
    private int indexOfItem(MenuItem item) {
        for (int i = 0; i < getMenu().size(); i++) {
            if (getMenu().getItem(i).getItemId() == item.getItemId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds every TextView below view to found, depth first, and returns found.
     */
    private static List<TextView> findTextViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findTextViews(group.getChildAt(i), found);
            }
        }
        return found;
    }
}
