package model

import android.graphics.Path

/**
 * A signature stroke: a Path that also records each step as a point, so that the stroke can be
 * saved and drawn again.
 */
class SignPath : Path() {
    var points: ArrayList<ItemMenu.PathPoint> = ArrayList()

    override fun moveTo(x: Float, y: Float) {
        super.moveTo(x, y)
        points.add(ItemMenu.PathPoint(SignPathType.MoveTo.value, x, y))
    }

    override fun lineTo(x: Float, y: Float) {
        super.lineTo(x, y)
        points.add(ItemMenu.PathPoint(SignPathType.LineTo.value, x, y))
    }

    override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
        super.quadTo(x1, y1, x2, y2)
        points.add(ItemMenu.PathPoint(SignPathType.QuadTo.value, x2, y2, x1, y1))
    }
}
