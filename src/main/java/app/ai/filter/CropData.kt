/*
 * Holds the source paths, normalized crop corners and optional rotation for one crop.
 */
package app.ai.filter

import java.util.ArrayList

data class CropData(
    val cropPath: String,
    val rawPath: String,
    val processPath: String,
    val cropPointList: ArrayList<Float>,
    val processRotate: Int?,
)
