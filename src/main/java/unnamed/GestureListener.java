/*
 * Callbacks a TouchGestureDetector sends for scale, fling and tap gestures.
 */
package unnamed;

public interface GestureListener {

    void onScale(float scaleFactor, float px, float py);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onTap(float mx, float my);

}
