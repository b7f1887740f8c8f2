package bitmap;

import android.graphics.Bitmap;

/**
 * Gives a bitmap to draw a page into, or null when none of that size can be had.
 */
public interface PageBitmapProvider {

    Bitmap getBitmap(int width, int height);

    /** Told once a page has been drawn into a bitmap it gave; a provider that shows it overrides this. */
    default void onBitmapDrawn(Bitmap bitmap) {
    }
}
