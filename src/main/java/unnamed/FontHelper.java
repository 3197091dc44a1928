/*
 * Sets a TextView's typeface from bundled Roboto asset fonts. applyFont reads the customFont
 * integer of the DeekhaText styleable from the view's attributes and passes it to setFontByStyle,
 * which maps 4 to Regular, 5 to Medium, 6 to Bold and 7 to Condensed Regular; any other value
 * leaves the current typeface unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vallenix.deekshapal.R;

/**
 * Application Text fonts and styles
 */
public class FontHelper {
    private static final String ROBOTO_REGULAR_PATH = "fonts/Roboto-Regular.ttf";
    private static final String ROBOTO_MEDIUM_PATH = "fonts/Roboto-Medium.ttf";
    private static final String ROBOTO_BOLD_PATH = "fonts/Roboto-Bold.ttf";
    private static final String ROBOTO_CONDENSED_REGULAR_PATH = "fonts/RobotoCondensed-Regular.ttf";

    public static void applyFont(Context context, AttributeSet attrs,
                                 TextView tv) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DeekhaText);
        // Reads customFont of DeekhaText with a default of 0. A value of 0 matches no font in
        // setFontByStyle.
        int fontStyle = typedArray.getInteger(R.styleable.DeekhaText_customFont, 0);
        setFontByStyle(context, tv, fontStyle);
        // Recycled after setFontByStyle because the font value was already read into an int; the
        // TypedArray must not be used after this.
        typedArray.recycle();
    }

    /**
     * Map a Style name to a TypeFace
     *
     * @param fontStyle
     */
    public static void setFontByStyle(Context context, TextView textView, int fontStyle) {

        String assetPath = null;
        switch (fontStyle) {
            case 4:
                assetPath = ROBOTO_REGULAR_PATH;
                break;
            case 5:
                assetPath = ROBOTO_MEDIUM_PATH;
                break;
            case 6:
                assetPath = ROBOTO_BOLD_PATH;
                break;
            case 7:
                assetPath = ROBOTO_CONDENSED_REGULAR_PATH;
                break;
        }
        if (assetPath != null) {
            // Loads the asset through the TextView's own context, not the context argument, and
            // creates a new Typeface on each call.
            Typeface typefaceToSet = Typeface.createFromAsset(textView.getContext().getAssets(),
                    assetPath);
            textView.setTypeface(typefaceToSet);
        }
    }
}
