/*
 * Wraps the design TabLayout so that a repeated call with the same ViewPager skips re-running
 * setupWithViewPager.
 */
package com.torberel.news360app.view.toolbar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TabLayout extends android.support.design.widget.TabLayout {

    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPagerIfNeeded(ViewPager viewPager) {
        // The comparison is by reference. Passing null once unbinds, and after that only a
        // different pager binds again.
        if (this.viewPager != viewPager) {
            this.viewPager = viewPager;

            setupWithViewPager(viewPager);
        }
    }
}
