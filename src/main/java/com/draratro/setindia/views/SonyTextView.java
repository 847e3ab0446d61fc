/*
 * Behaves exactly as a TextView. No method is overridden and each constructor passes its arguments
 * straight through, so all styling comes from the layout attributes or the defStyle the caller
 * gives.
 */
package com.draratro.setindia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView subclass. Its three constructors forward to TextView's, and the two-argument one
 * allows inflation from XML.
 */
public class SonyTextView extends TextView {

    public SonyTextView(Context context) {
        super(context);
    }

    public SonyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SonyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
