/*
 * Performs tap-to-focus on the helper's camera as a Kotlin no-argument function. It cancels any
 * running autofocus and picks auto or macro focus. It then aims the focus and metering areas at
 * the touched point, applies the parameters and starts autofocus, whose result AutoFocusListener
 * forwards to the callback. The helper's camera field is read again before each use and skipped
 * when null, so a camera released in the meantime ends the work quietly. Exceptions are logged and
 * swallowed, and each normal path returns Unit.
 */
package camera;

import kotlin.Unit;
import android.graphics.Rect;
import android.hardware.Camera;
import app.bridge2.ErrorLogger;
import camera.CameraHolder;

public final class FocusTask implements kotlin.jvm.functions.Function0 {
    public final CameraHelper host;
    public final float touchX;
    public final float touchY;
    public final CameraHolder callback;

    public FocusTask(CameraHelper host, float touchX, float touchY, CameraHolder callback) {
        this.host = host;
        this.touchX = touchX;
        this.touchY = touchY;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        CameraHelper ch = this.host;
        CameraHolder cb = this.callback;

        try {
            Camera openedCamera = ch.camera;
            if (openedCamera != null) {
                openedCamera.cancelAutoFocus();
            }

            Camera camera = ch.camera;
            if (camera == null) {
                return Unit.INSTANCE;
            }

            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                return Unit.INSTANCE;
            }
            // Auto focus is preferred and macro is the fallback. If neither mode is listed, the
            // camera keeps its current focus mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }

            int maxFocusAreas = parameters.getMaxNumFocusAreas();
            // Focus areas are set only when the device supports at least one. The rectangle comes
            // from getFocusArea for the touch point, and 1000 is the highest weight a Camera.Area
            // accepts.
            if (maxFocusAreas > 0) {
                Rect targetFocusRect = ch.getFocusArea(this.touchX, this.touchY);
                parameters.setFocusAreas(kotlin.collections.CollectionsKt.arrayListOf(new Camera.Area[]{new Camera.Area(targetFocusRect, 1000)}));
            }

            // Metering is aimed at the same touched point. getFocusArea is called again to build
            // its rectangle.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                Rect meteringRect = ch.getFocusArea(this.touchX, this.touchY);
                parameters.setMeteringAreas(kotlin.collections.CollectionsKt.arrayListOf(new Camera.Area[]{new Camera.Area(meteringRect, 1000)}));
            }

            Camera parametersTarget = ch.camera;
            if (parametersTarget != null) {
                // Parameters must be applied before autoFocus is called, or the new mode and areas
                // would not take part in this focus run.
                parametersTarget.setParameters(parameters);
            }
            Camera focusTarget = ch.camera;
            if (focusTarget != null) {
                focusTarget.autoFocus(new AutoFocusListener(ch, cb));
            }
        } catch (Exception e) {
            ErrorLogger.log("ocvcxyf", e);
        }
        return Unit.INSTANCE;
    }
}
