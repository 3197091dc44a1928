package unnamed;

import com.vallenix.deekshapal.R;

/**
 * Attribute sets the custom views read with obtainStyledAttributes; each points at the styleable
 * declared in res/values/attrs.xml (CompoundButton comes from appcompat, index 0 is android:button).
 */
public class Styles {

    public static class Attrs {
        public static final int[] CompoundButton = R.styleable.CompoundButton;
        public static final int[] DeekhaText = R.styleable.DeekhaText;
        public static final int[] DeekshaTriangleView = R.styleable.DeekshaTriangleView;
    }
}
