/*
 * Receives the camera's autofocus result and reposts it, with the callback and this helper, onto
 * the helper's main handler as an ActionRunnable, so the result is handled there rather than
 * inside the camera callback.
 */
package camera;

import android.hardware.Camera;
import camera.CameraHolder;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    public final CameraHelper host;
    public final CameraHolder callback;

    public AutoFocusListener(CameraHelper host, CameraHolder callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        CameraHelper helper = this.host;
        helper.mainHandler.post(new ActionRunnable(0, callback, helper, success));
    }
}
