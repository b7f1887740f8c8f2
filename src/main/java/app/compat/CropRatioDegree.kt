/*
 * Value pair of a crop ratio and a device rotation. equals compares ratio with Float.compareTo, so
 * NaN equals NaN and 0.0 differs from -0.0, which matches Float.hashCode.
 */
package app.compat

class CropRatioDegree(val ratio: Float, val deviceRotate: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CropRatioDegree) return false
        if (ratio.compareTo(other.ratio) != 0) return false
        return deviceRotate == other.deviceRotate
    }

    override fun hashCode(): Int {
        var result = ratio.hashCode()
        result = 31 * result + deviceRotate
        return result
    }

    override fun toString(): String {
        return "CropRatioDegree(ratio=$ratio, deviceRotate=$deviceRotate)"
    }
}
