/*
 * CALLBACKS THE DETECTION HELPER USES TO GATE, REPORT AND TRIGGER CAPTURE.
 */
package app.detect2

public interface PreviewDetectListener {
    public fun isReady(): Boolean

    public fun onStateChanged(state: Int)

    public fun takeCapture(): Boolean

    public suspend fun updateCorners(list: List<Float>)
}
