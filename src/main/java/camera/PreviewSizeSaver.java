/*
 * A Runnable posted onto the preview view. It applies the chosen preview size to the view. When
 * the given width or height is zero, it also saves the size's numerator and denominator in shared
 * preferences under two fixed keys.
 */
package camera;

import android.content.SharedPreferences;
import androidx.appcompat.app.a.CameraView;
import app.geometry.AspectRatio;

public final class PreviewSizeSaver implements Runnable {
    public final CameraView view;
    public final AspectRatio size;
    public final int width;
    public final int height;
    public final SharedPreferences prefs;

    public PreviewSizeSaver(CameraView view, AspectRatio size, int width, int height, SharedPreferences prefs) {
        this.view = view;
        this.size = size;
        this.width = width;
        this.height = height;
        this.prefs = prefs;
    }

    @Override
    public void run() {
        // The view update happens on every run, whether or not the size is saved.
        this.view.setCameraPreviewSize(this.size);
        // Store the chosen size when no complete size was given
        if (this.width == 0 || this.height == 0) {
            SharedPreferences sharedPreferences = this.prefs;
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the view's thread is not blocked by the two separate edits.
            sharedPreferences.edit().putInt("rtj5rj", this.size.getNumerator()).apply();
            sharedPreferences.edit().putInt("gfdh4df", this.size.getDenominator()).apply();
        }
    }
}
