/*
 * Static one-line wrappers over platform setters for notification bubbles, the audio capture
 * policy, the mandatory system gesture insets and drawing a bitmap on a recording canvas, plus two
 * methods with empty bodies.
 */
package app.compat;

import android.app.NotificationChannel;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.RecordingCanvas;
import android.media.AudioAttributes;
import android.view.WindowInsets;

public final class AudioInsetsCompat {
    /**
     * Both empty methods have no effect when called.
     */
    public static void doNothing() {
    }

    public static void skip() {
    }

    public static void allowBubbles(NotificationChannel notificationChannel) {
        notificationChannel.setAllowBubbles(true);
    }

    public static void drawBitmapAtOrigin(RecordingCanvas recordingCanvas, Bitmap bitmap) {
        // Draws at the origin (0, 0) with a null Paint, so default paint settings apply.
        recordingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
    }

    public static void setCapturePolicy(AudioAttributes.Builder builder, int capturePolicy) {
        // The policy value is passed through unchanged, for example
        // AudioAttributes.ALLOW_CAPTURE_BY_ALL.
        builder.setAllowedCapturePolicy(capturePolicy);
    }

    public static void setGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }
}
