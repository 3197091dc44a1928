/*
 * Picasso transformation that halves a bitmap's height when it exceeds maxHeight and keeps its
 * width. For example, 500 px with maxHeight 400 becomes 250. key joins width and maxHeight, such
 * as "300x400", so Picasso caches results separately per setting.
 */
package unnamed;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class MaxHeightTransformation implements Transformation {
    int width, maxHeight;

    public MaxHeightTransformation(int width, int maxHeight) {
        this.width = width;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int targetHeight = bitmap.getHeight() > maxHeight ? bitmap.getHeight() / 2 : bitmap.getHeight();
        Bitmap result = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), targetHeight, false);
        // Picasso expects the input to be recycled when a new bitmap is returned.
        // createScaledBitmap can return the same object when the size is unchanged, and that one
        // must stay alive.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return width + "x" + maxHeight;
    }
}
