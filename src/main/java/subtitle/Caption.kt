/*
 * Holds one caption's text or bitmap and its layout values. The Builder collects the values, and
 * build copies them into read-only properties, so reassigning builder fields afterwards leaves a
 * built caption unchanged.
 */
package subtitle

import android.graphics.Bitmap
import android.text.Layout
import mediacommon.BundleStorable

/** One caption shown over the video: its text or bitmap and where and how it is laid out. */
class Caption private constructor(builder: Builder) : BundleStorable {
    val text: CharSequence? = builder.text
    val textAlignment: Layout.Alignment? = builder.textAlignment
    val multiRowAlignment: Layout.Alignment? = builder.multiRowAlignment
    val bitmap: Bitmap? = builder.bitmap
    /**
     * Like the other float layout values, this equals UNSET_FLOAT when it was never set, so
     * readers must check for it before using it as a number.
     */
    val line: Float = builder.line
    /**
     * Like the other int kinds and anchors, this equals UNSET when it was never set.
     */
    val lineType: Int = builder.lineType
    val lineAnchor: Int = builder.lineAnchor
    val position: Float = builder.position
    val positionAnchor: Int = builder.positionAnchor
    val textSize: Float = builder.textSize
    val textSizeType: Int = builder.textSizeType
    val size: Float = builder.size
    val bitmapHeight: Float = builder.bitmapHeight
    val windowColor: Int = builder.windowColor
    /**
     * windowColor always holds a colour, opaque black by default, so only this flag tells a chosen
     * colour from the default.
     */
    val windowColorSet: Boolean = builder.windowColorSet
    val verticalType: Int = builder.verticalType
    /**
     * Defaults to 0 rather than UNSET_FLOAT, so an unset shear means no slant.
     */
    val shearDegrees: Float = builder.shearDegrees

    /** Collects the caption's values; unset numbers stay at UNSET. */
    class Builder {
        var text: CharSequence? = null
        var textAlignment: Layout.Alignment? = null
        var multiRowAlignment: Layout.Alignment? = null
        var bitmap: Bitmap? = null
        var line: Float = UNSET_FLOAT
        var lineType: Int = UNSET
        var lineAnchor: Int = UNSET
        var position: Float = UNSET_FLOAT
        var positionAnchor: Int = UNSET
        var textSize: Float = UNSET_FLOAT
        var textSizeType: Int = UNSET
        var size: Float = UNSET_FLOAT
        var bitmapHeight: Float = UNSET_FLOAT
        var windowColor: Int = 0xFF000000.toInt()
        var windowColorSet: Boolean = false
        var verticalType: Int = UNSET
        var shearDegrees: Float = 0f

        /**
         * Each call makes a new Caption from the builder's current values, so one builder can
         * produce several captions.
         */
        fun build(): Caption = Caption(this)
    }

    companion object {
        /**
         * Int.MIN_VALUE is the marker, which leaves 0 and every other value as a real setting.
         */
        const val UNSET = Int.MIN_VALUE
        /**
         * This is negative Float.MAX_VALUE, the most negative finite float. Float.MIN_VALUE would
         * not work here because it is the smallest positive float.
         */
        const val UNSET_FLOAT = -Float.MAX_VALUE

        /**
         * There is one distinct key per property. The numbers do not follow the property order:
         * KEY_SIZE is "9" and KEY_TEXT_SIZE is "14".
         */
        const val KEY_TEXT = "0"
        const val KEY_TEXT_ALIGNMENT = "1"
        const val KEY_MULTI_ROW_ALIGNMENT = "2"
        const val KEY_BITMAP = "3"
        const val KEY_LINE = "4"
        const val KEY_LINE_TYPE = "5"
        const val KEY_LINE_ANCHOR = "6"
        const val KEY_POSITION = "7"
        const val KEY_POSITION_ANCHOR = "8"
        const val KEY_SIZE = "9"
        const val KEY_BITMAP_HEIGHT = "10"
        const val KEY_WINDOW_COLOR_SET = "11"
        const val KEY_WINDOW_COLOR = "12"
        const val KEY_TEXT_SIZE_TYPE = "13"
        const val KEY_TEXT_SIZE = "14"
        const val KEY_VERTICAL_TYPE = "15"
        const val KEY_SHEAR_DEGREES = "16"
    }
}
