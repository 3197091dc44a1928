/*
 * Edit text that applies a font from its layout attributes through FontHelper whenever it is
 * inflated with attributes, even in the editor preview. The code-only constructor keeps the
 * default font.
 */
package com.vallenix.deekshapal.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.FontHelper;

public class DeekshaEditText extends EditText {

    public DeekshaEditText(Context context) {
        super(context);
    }

    public DeekshaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyFont(context, attrs, this);
    }

    public DeekshaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontHelper.applyFont(context, attrs, this);
    }
}
