/* Stand-in for the resource class of PayU's UI SDK (billing, not served by any registry): only
   the colour the app uses, pointing at the platform's own black. */
package com.payu.payuui;

public final class R {
    public static final class color {
        public static final int black = android.R.color.black;
    }
}
