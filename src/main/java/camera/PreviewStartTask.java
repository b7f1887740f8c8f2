/*
 * A Kotlin no-argument function that opens the helper's camera and picks a preview size for the
 * requested width and height. It records that size on the helper, posts a PreviewSizeSaver to the
 * view, and then starts the preview. A failure during size selection is logged, and the preview is
 * started anyway. Only a null camera after opening ends the task early, and that path skips
 * startPreview.
 */
package camera;

import kotlin.Unit;
import android.content.SharedPreferences;
import android.hardware.Camera;
import androidx.appcompat.app.a.CameraView;
import app.bridge2.ErrorLogger;
import app.geometry.AspectRatio;
import sizing.CameraSizes;

public final class PreviewStartTask implements kotlin.jvm.functions.Function0 {
    public final CameraHelper host;
    public final int width;
    public final int height;
    public final CameraView previewView;
    public final int focusWidth;
    public final int focusHeight;
    public final SharedPreferences prefs;

    public PreviewStartTask(CameraHelper host, int width, int height,
                     CameraView previewView, int focusWidth, int focusHeight, SharedPreferences prefs) {
        this.host = host;
        this.width = width;
        this.height = height;
        this.previewView = previewView;
        this.focusWidth = focusWidth;
        this.focusHeight = focusHeight;
        this.prefs = prefs;
    }

    @Override
    public Object invoke() {
        CameraHelper h = this.host;
        h.openCamera();
        try {
            Camera camera = h.camera;
            if (camera == null) {
                return Unit.INSTANCE;
            }
            // The requested width and height are wrapped as an AspectRatio and matched against the
            // sizes this camera offers.
            AspectRatio aspectRatio = CameraSizes.choosePreviewSize(camera, new AspectRatio(this.width, this.height));
            h.previewSize = aspectRatio;
            // focusWidth and focusHeight, not width and height, decide whether the size is
            // persisted: if either is 0, the saver writes it to preferences. Posting runs the view
            // change on the view's own thread.
            this.previewView.post(new PreviewSizeSaver(this.previewView, aspectRatio,
                    this.focusWidth, this.focusHeight, this.prefs));
        } catch (Throwable throwable) {
            ErrorLogger.log("dfhejterhs", throwable);
        }
        h.startPreview();
        return Unit.INSTANCE;
    }
}
