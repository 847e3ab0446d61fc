/*
 * An EditText subclass whose three constructors only pass their arguments to the matching EditText
 * constructors, adding no behavior of its own.
 */
package com.draratro.setindia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SonyEditText extends EditText{

    public SonyEditText(Context context) {
        super(context);
    }

    public SonyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SonyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
