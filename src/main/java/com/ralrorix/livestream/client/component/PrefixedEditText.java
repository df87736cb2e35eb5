/*
 * Adds no behaviour to EditText; the two constructors let it be built in code or inflated from a
 * layout with attributes.
 */
package com.ralrorix.livestream.client.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input fields of the feedback screen; callers use only EditText's members.
 */
public class PrefixedEditText extends EditText {

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
