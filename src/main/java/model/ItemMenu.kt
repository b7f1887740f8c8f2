package model

import android.graphics.RectF

/**
 * A saved signature: its image file, and for a drawn one the pen and the recorded path points
 * (a signature without points is a picture). progress is the size slider's position chosen for
 * it (0 until one is chosen: the slider then follows strokeWidth), type where it came from.
 */
class ItemMenu {
    var path: String = ""
    var imagePath: String? = null
    var isDefault: Boolean = false
    var type: Int = 0
    var source: Int = 0
    var color: Int = 0
    var strokeWidth: Int = 0
    var progress: Int = 0
    var width: Int = 0
    var height: Int = 0
    var displayRect: RectF? = null
    var pointList: ArrayList<PathPoint>? = null
    var createTime: Long = System.currentTimeMillis()

    val isBitmap: Boolean
        get() = pointList.isNullOrEmpty()

    /**
     * One step of a drawn signature: to (x, y), through the control point (x1, y1) for a quad,
     * with the pen it was drawn with.
     */
    class PathPoint(
        var type: Int,
        var x: Float,
        var y: Float,
        var x1: Float = 0f,
        var y1: Float = 0f,
    ) {
        var color: Int = 0
        var strokeWidth: Int = 0
        var widthPercent: Int = 0
    }
}
