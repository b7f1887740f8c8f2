package bitmap;

import android.graphics.Bitmap;

/**
 * Gives a bitmap to draw a page into, or null when none of that size can be had.
 */
public interface PageBitmapProvider {

    Bitmap getBitmap(int width, int height);
}
