/*
 * Button that applies a font read from its layout attributes through FontHelper. It skips this in
 * the layout editor preview, and the code-only constructor applies no font.
 */
package com.vallenix.deekshapal.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontHelper;

public class DeekshaButton extends Button {

    public DeekshaButton(Context context) {
        super(context);
    }

    public DeekshaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode())
            FontHelper.applyFont(context, attrs, this);
    }

    public DeekshaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode())
            FontHelper.applyFont(context, attrs, this);
    }
}
