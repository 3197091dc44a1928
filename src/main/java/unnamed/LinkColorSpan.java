/*
 * Clickable text span whose click does nothing. Its link color comes from a color resource read
 * through the application context on every draw; the no-argument constructor uses new_tnc_color.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.vallenix.deekshapal.DeekshapalApplication;
import com.vallenix.deekshapal.R;

public class LinkColorSpan extends ClickableSpan {
    int colorRes;

    public LinkColorSpan() {
        colorRes = R.color.new_tnc_color;
    }

    public LinkColorSpan(int colorRes) {
        this.colorRes = colorRes;
    }


    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.linkColor = DeekshapalApplication.getAppContext().getResources().getColor(colorRes);
        super.updateDrawState(ds);
    }
}
