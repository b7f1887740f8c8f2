/*
 * Declares two SurfaceTexture callbacks alongside the three SurfaceHolder.Callback methods, so one
 * implementer can handle events from both surface kinds, though it does not extend
 * SurfaceHolder.Callback.
 */
package app.surface;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public interface SurfaceEventListener {
    void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height);

    boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void surfaceCreated(SurfaceHolder holder);

    void surfaceDestroyed(SurfaceHolder holder);
}
