/*
 * Holds one guide entry: its view style, optional string and drawable resource ids, and one
 * string.
 */
package app.guide

import androidx.annotation.DrawableRes

data class GuideItemInfo(
    val style: Int,
    val title: Int?,
    val desc: Int?,
    @DrawableRes val imgRes: Int?,
    val analyticStr: String
)
