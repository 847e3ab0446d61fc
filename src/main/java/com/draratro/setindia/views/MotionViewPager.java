/*
 * Adds nothing to ViewPager. Both constructors forward unchanged, so it behaves exactly like the
 * base class in code and in layouts.
 */
package com.draratro.setindia.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Plain ViewPager subclass. The two-argument constructor allows inflation from XML.
 */
public class MotionViewPager extends ViewPager {

    public MotionViewPager(Context context) {
        super(context);
    }

    public MotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
