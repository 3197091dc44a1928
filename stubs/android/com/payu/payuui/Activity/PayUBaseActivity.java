/* Stand-in for PayU's payment screen (billing, not rebuilt here): it takes no payment and answers
   every launch as cancelled (RESULT_CANCELED, no data). Only a test's own call to
   answerNextAsPaidForTest() makes the next launch answer paid (RESULT_OK with a result). */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayUBaseActivity extends Activity {

    /**
     * Static: a flag that no launch consumed stays set for the next launch, even in a later test.
     */
    private static boolean answerPaid;

    /** For tests only: the next launch answers paid, once. */
    public static void answerNextAsPaidForTest() {
        answerPaid = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (answerPaid) {
            answerPaid = false;
            setResult(RESULT_OK, new Intent().putExtra("result", "success"));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
