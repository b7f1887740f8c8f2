/*
 * Holds one adjustment as a percent value alongside its actual value.
 */
package app.imagecrop

data class AdjustValue(
    val percentValue: Float,
    val actualValue: Float
)
